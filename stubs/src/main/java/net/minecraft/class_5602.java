// Stand-in for Minecraft's EntityModelLayers (class_5602): the player model layers the sources use.
package net.minecraft;

public class class_5602 {
	public static final class_5601 field_27577 = new class_5601(class_2960.method_60656("player"), "main");
	public static final class_5601 field_27579 = new class_5601(class_2960.method_60656("player"), "inner_armor");
	public static final class_5601 field_27580 = new class_5601(class_2960.method_60656("player"), "outer_armor");
}
