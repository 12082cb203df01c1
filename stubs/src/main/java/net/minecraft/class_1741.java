// Stand-in for Minecraft's ArmorMaterial (class_1741): a named material with its protection per armor piece.
package net.minecraft;

public record class_1741(String name, int[] defenseByType) {
    public int defense(class_1738.class_8051 type) { return defenseByType[type.ordinal()]; }
}
