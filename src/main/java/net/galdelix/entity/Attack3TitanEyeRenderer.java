/*
 * Client-only renderer for Attack3TitanEyeEntity, built on a class_572 model from layer
 * field_27577. Its method_4054 draws nothing, and method_3931 always returns the white.png path.
 */
package net.galdelix.entity;

@net.fabricmc.api.Environment(net.fabricmc.api.EnvType.CLIENT)
public class Attack3TitanEyeRenderer extends net.minecraft.class_927<Attack3TitanEyeEntity, net.minecraft.class_572<Attack3TitanEyeEntity>> {

	public Attack3TitanEyeRenderer(net.minecraft.class_5617.class_5618 context) {
		super(context, new net.minecraft.class_572<>(
				context.method_32167(net.minecraft.class_5602.field_27577)), 0.0f);
	}

	@Override
	public void method_4054(Attack3TitanEyeEntity entity, float entityYaw, float partialTicks,
							net.minecraft.class_4587 poseStack, net.minecraft.class_4597 buffer, int packedLight) {
		// Nothing is drawn; the eye is only a hitbox.
	}

	@Override
	public net.minecraft.class_2960 method_3931(Attack3TitanEyeEntity entity) {
		return net.minecraft.class_2960.method_60656("textures/misc/white.png");
	}
}
