// Stand-in for Minecraft's ItemGroup (class_1761): a creative tab, only named through its registry keys (class_7706).
package net.minecraft;

public class class_1761 {}
