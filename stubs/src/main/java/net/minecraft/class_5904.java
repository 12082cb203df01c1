// Stand-in for Minecraft's TitleS2CPacket (class_5904): carries a title text.
package net.minecraft;

public record class_5904(class_2561 text) implements class_2596 {}
