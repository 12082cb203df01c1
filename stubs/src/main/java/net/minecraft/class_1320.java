// Stand-in for Minecraft's EntityAttribute (class_1320): name, default value and allowed range of an attribute.
package net.minecraft;

public class class_1320 {
    public final String name;
    public final double fallback, min, max;

    public class_1320(String name, double fallback, double min, double max) { this.name = name; this.fallback = fallback; this.min = min; this.max = max; }

    public double clamp(double v) { return Math.max(min, Math.min(max, v)); }
}
