// Stand-in for Minecraft's ParticleType (class_2396): a kind of particle (kept in Registries.PARTICLE_TYPE by id).
package net.minecraft;

public class class_2396<T extends class_2394> {
    public class_2396(boolean alwaysShow) {}
}
