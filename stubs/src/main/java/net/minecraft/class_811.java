// Stand-in for Minecraft's ModelTransformationMode (class_811): item display contexts (the two hand ones the sources use).
package net.minecraft;

public enum class_811 {
	field_4320, field_4323
}
