// Stand-in for Minecraft's MovementType (class_1313): who caused a move.
package net.minecraft;

public enum class_1313 { field_6308, field_6306 }
