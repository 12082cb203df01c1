// Stand-in for Minecraft's ChunkRegion (class_3233): the world area a chunk generator writes into; delegates to its world.
package net.minecraft;

public class class_3233 implements class_1922 {
    private final class_3218 world;

    public class_3233(class_3218 world) { this.world = world; }

    public class_3218 method_8410() { return world; }
    @Override public class_2680 method_8320(class_2338 pos) { return world.method_8320(pos); }
    @Override public class_3610 method_8316(class_2338 pos) { return world.method_8316(pos); }
    @Override public class_2586 method_8321(class_2338 pos) { return world.method_8321(pos); }
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) { return world.method_8652(pos, state, flags); }
    public class_5819 method_8409() { return world.method_8409(); }
}
