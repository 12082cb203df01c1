// Stand-in for Minecraft's RenderLayer (class_1921): a named layer with an optional texture; nothing is drawn.
package net.minecraft;

public class class_1921 {
	public static final class_1921 field_21695 = new class_1921("lines", null);

	public final String name;
	public final class_2960 texture;

	protected class_1921(String name, class_2960 texture) { this.name = name; this.texture = texture; }

	public static class_1921 method_23578(class_2960 texture) { return new class_1921("entity_cutout_no_cull", texture); }
	public static class_1921 method_23580(class_2960 texture) { return new class_1921("entity_translucent", texture); }
	public static class_1921 method_24294(class_2960 texture, boolean affectsOutline) { return new class_1921("entity_translucent", texture); }
}
