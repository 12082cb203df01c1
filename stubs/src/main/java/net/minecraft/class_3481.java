// Stand-in for Minecraft's BlockTags (class_3481): the block tags the sources test (members added by the block owner).
package net.minecraft;

public final class class_3481 {
    private class_3481() {}

    public static final class_6862<class_2248> field_15503 = of("leaves");
    public static final class_6862<class_2248> field_16443 = of("beds");
    public static final class_6862<class_2248> field_17754 = of("wither_immune");
    public static final class_6862<class_2248> field_21952 = of("field_21952");

    private static class_6862<class_2248> of(String path) { return class_6862.of(class_7924.BLOCK, class_2960.method_60656(path)); }
}
