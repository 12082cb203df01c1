// Stand-in for Minecraft's BossBar (class_1259): a named bar with a colour, a style and a fill percentage.
package net.minecraft;

import java.util.UUID;

public abstract class class_1259 {
    /**
     * The UUID is drawn here, unlike Minecraft's BossBar, which takes it as a constructor
     * argument.
     */
    private final UUID uuid = UUID.randomUUID();
    protected class_2561 name;
    protected float percent = 1.0f;
    protected class_1260 color;
    protected class_1261 style;

    protected class_1259(class_2561 name, class_1260 color, class_1261 style) { this.name = name; this.color = color; this.style = style; }

    public UUID getUuid() { return uuid; }
    public class_2561 getName() { return name; }
    public void method_5413(class_2561 name) { this.name = name; }
    public float getPercent() { return percent; }
    public void method_5408(float percent) { this.percent = percent; }
    public class_1260 getColor() { return color; }
    public class_1261 getStyle() { return style; }

    /** BossBar.Color */
    public enum class_1260 { field_5782, field_5784, field_5785, field_5786, field_5788 }
    /** BossBar.Style */
    public enum class_1261 { field_5795 }
}
