// Stand-in for Minecraft's ParticleFactory (class_707): makes client particles for a particle effect type.
package net.minecraft;

public interface class_707<T extends class_2394> {
}
