// Stand-in for Minecraft's MapColor (class_3620): a map color id and RGB value.
package net.minecraft;

public record class_3620(int id, int color) {
    public static final class_3620 field_16023 = new class_3620(11, 0x707070);
    public static final class_3620 field_15996 = new class_3620(13, 0x8F7748);
}
