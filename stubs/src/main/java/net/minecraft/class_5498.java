// Stand-in for Minecraft's Perspective (class_5498): camera modes (first person is the one the sources name).
package net.minecraft;

public enum class_5498 {
	field_26664, THIRD_PERSON
}
