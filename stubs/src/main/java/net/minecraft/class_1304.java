// Stand-in for Minecraft's EquipmentSlot (class_1304): hand and armor slots.
package net.minecraft;

public enum class_1304 {
    field_6173(false), field_6171(false), field_6166(true), field_6172(true), field_6174(true), field_6169(true);

    public final boolean armor;

    class_1304(boolean armor) { this.armor = armor; }
}
