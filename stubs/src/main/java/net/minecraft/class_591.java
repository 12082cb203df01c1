// Stand-in for Minecraft's PlayerEntityModel (class_591): the biped model plus sleeves and pants layers.
package net.minecraft;

public class class_591<T extends class_1309> extends class_572<T> {
	public final class_630 field_3484, field_3486, field_3482, field_3479;

	public class_591(class_630 root, boolean thinArms) {
		super(root);
		field_3484 = root.getChild("left_sleeve");
		field_3486 = root.getChild("right_sleeve");
		field_3482 = root.getChild("left_pants");
		field_3479 = root.getChild("right_pants");
	}
}
