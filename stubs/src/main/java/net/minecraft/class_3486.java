// Stand-in for Minecraft's FluidTags (class_3486): the water tag (members added by the fluid owner).
package net.minecraft;

public final class class_3486 {
    private class_3486() {}

    public static final class_6862<class_3611> field_15517 = class_6862.of(class_5321.ofRegistry(class_2960.method_60656("fluid")), class_2960.method_60656("water"));
}
