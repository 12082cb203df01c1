// Stand-in for Minecraft's DustParticleEffect (class_2390): coloured dust of a size.
package net.minecraft;

import org.joml.Vector3f;

public record class_2390(Vector3f color, float scale) implements class_2394 {
    @Override public class_2396<?> type() { return class_2398.DUST; }
}
