// Stand-in for Minecraft's BakedModelManager (class_1092): the loaded block/item models (none here).
package net.minecraft;

public class class_1092 {
}
