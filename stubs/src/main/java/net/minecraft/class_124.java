// Stand-in for Minecraft's Formatting (class_124): the text colours and styles the sources use.
package net.minecraft;

public enum class_124 {
    field_1054("YELLOW", 'e', 0xFFFF55), field_1060("GREEN", 'a', 0x55FF55), field_1061("RED", 'c', 0xFF5555),
    field_1063("DARK_GRAY", '8', 0x555555), field_1065("GOLD", '6', 0xFFAA00), field_1067("BOLD", 'l', null),
    field_1068("WHITE", 'f', 0xFFFFFF), field_1075("AQUA", 'b', 0x55FFFF), field_1080("GRAY", '7', 0xAAAAAA);

    private final String name;
    private final char code;
    private final Integer color;

    class_124(String name, char code, Integer color) { this.name = name; this.code = code; this.color = color; }

    public Integer getColorValue() { return color; }
    @Override public String toString() { return "\u00a7" + code; }
}
