// Stand-in for Minecraft's ParticleEffect (class_2394): a particle to show (open for other stand-ins).
package net.minecraft;

public interface class_2394 {
    class_2396<?> type();
}
