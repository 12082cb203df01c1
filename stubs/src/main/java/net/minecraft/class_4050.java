// Stand-in for Minecraft's EntityPose (class_4050): the poses an entity can take.
package net.minecraft;

public enum class_4050 { field_18076, field_18078, field_18081 }
