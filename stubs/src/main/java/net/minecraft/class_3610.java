// Stand-in for Minecraft's FluidState (class_3610): the fluid in a block (water, lava, or none).
package net.minecraft;

public final class class_3610 {
    public static final class_3610 EMPTY = new class_3610(null);
    public static final class_3610 WATER = new class_3610(new class_3611());
    public static final class_3610 LAVA = new class_3610(new class_3611());

    static { class_3486.field_15517.add(WATER.fluid); }

    private final class_3611 fluid;

    private class_3610(class_3611 fluid) { this.fluid = fluid; }

    public class_3611 fluid() { return fluid; }
    public boolean method_15769() { return fluid == null; }
    public boolean method_15767(class_6862<class_3611> tag) { return fluid != null && tag.contains(fluid); }
}
