// Stand-in for Minecraft's LootTable (class_52): only named through its registry keys.
package net.minecraft;

public class class_52 {}
