// Stand-in for Minecraft's Heightmap (class_2902): only its Type names are used (World.getTopY answers them).
package net.minecraft;

public class class_2902 {
    /** Heightmap.Type */
    public enum class_2903 { field_13197, field_13203 }
}
