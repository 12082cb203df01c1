// Stand-in for Minecraft's BipedEntityModel (class_572): a humanoid model over a part tree (head, body, arms, legs);
// setAngles (method_17087, a mixin target) poses arms and legs from the limb swing; nothing is drawn.
package net.minecraft;

public class class_572<T extends class_1309> extends class_583<T> {
	public final class_630 head, body, field_3401, field_27433, field_3392, field_3397;

	public class_572(class_630 root) {
		super(class_1921::method_23578);
		head = root.getChild("head");
		body = root.getChild("body");
		field_3401 = root.getChild("right_arm");
		field_27433 = root.getChild("left_arm");
		field_3392 = root.getChild("right_leg");
		field_3397 = root.getChild("left_leg");
	}

	@Override
	public void method_2819(T entity, float limbAngle, float limbDistance, float animationProgress, float headYaw, float headPitch) {
		method_17087(entity, limbAngle, limbDistance, animationProgress, headYaw, headPitch);
	}

	public void method_17087(T entity, float limbAngle, float limbDistance, float animationProgress, float headYaw, float headPitch) {
		head.field_3675 = headYaw * ((float) Math.PI / 180F);
		head.field_3654 = headPitch * ((float) Math.PI / 180F);
		float swing = (float) Math.cos(limbAngle * 0.6662F) * limbDistance;
		field_3401.field_3654 = swing;
		field_27433.field_3654 = -swing;
		field_3392.field_3654 = -swing * 1.4F;
		field_3397.field_3654 = swing * 1.4F;
	}

	protected class_630 method_2808(class_1306 arm) {
		return arm == class_1306.field_6182 ? field_27433 : field_3401;
	}

	@Override
	public void method_2828(class_4587 matrices, class_4588 vertices, int light, int overlay, int color) {}
}
