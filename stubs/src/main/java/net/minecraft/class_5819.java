// Stand-in for Minecraft's Random (class_5819): backed by java.util.Random.
package net.minecraft;

/**
 * Wraps java.util.Random, unlike Minecraft, whose Random is an interface.
 */
public class class_5819 {
    private final java.util.Random random;

    public class_5819() { random = new java.util.Random(); }
    public class_5819(long seed) { random = new java.util.Random(seed); }

    public int method_43048(int bound) { return random.nextInt(bound); }
    public float method_43057() { return random.nextFloat(); }
    public double method_43058() { return random.nextDouble(); }
}
