/*
 * Draws the Levi titan on the client. It uses the parent titan renderer with its own model, puts
 * held blade items on the hand bones, and extends culling so hook cables stay visible. After
 * drawing the body, it draws each hook cable with an arrowhead, using hand and tip positions from
 * LeviTitanHooks.
 */
package net.galdelix.entity;

import daot.TitanBoneCache;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4604;
import net.minecraft.class_5617;
import net.minecraft.class_7833;
import net.minecraft.class_811;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.layer.BlockAndItemGeoLayer;

@Environment(EnvType.CLIENT)
public final class LeviTitanRenderer extends Attack2TitanRenderer {
	/**
	 * Returned by getGeoModel and also queried in method_3936 for the animated hand bones.
	 */
	private final LeviTitanModel leviModel = new LeviTitanModel();

	public LeviTitanRenderer(class_5617.class_5618 context) {
		super(context);
		addRenderLayer(new BlockAndItemGeoLayer<>(this) {
			@Override protected class_1799 getStackForBone(GeoBone bone, Attack2TitanEntity entity) {
				// Only a Levi titan with blades shows items: the right hand bone takes
				// method_6047's stack and the left takes method_6079's.
				if (!(entity instanceof LeviTitanEntity levi) || !levi.hasOdmBlades()) return null;
				return switch (bone.getName()) {
					case "hand_r" -> entity.method_6047();
					case "hand_l" -> entity.method_6079();
					default -> null;
				};
			}
			@Override protected class_811 getTransformTypeForStack(GeoBone bone, class_1799 stack, Attack2TitanEntity entity) {
				return "hand_l".equals(bone.getName()) ? class_811.field_4323 : class_811.field_4320;
			}
			@Override protected void renderStackForBone(class_4587 poseStack, GeoBone bone, class_1799 stack,
				Attack2TitanEntity entity, class_4597 bufferSource, float partialTick, int packedLight, int packedOverlay) {
				// The push and pop keep this transform local: it moves down by 0.65, the same drop
				// used for cable starts, rotates -90 degrees and scales the item 6 times.
				poseStack.method_22903();
				poseStack.method_22904(0, -0.65, 0);
				poseStack.method_22907(class_7833.field_40714.rotationDegrees(-90f));
				poseStack.method_22905(6f, 6f, 6f);
				class_310.method_1551().method_1480().method_23177(entity, stack, getTransformTypeForStack(bone, stack, entity),
					"hand_l".equals(bone.getName()), poseStack, bufferSource, entity.method_37908(), packedLight, packedOverlay, entity.method_5628());
				poseStack.method_22909();
			}
		});
	}

	@Override public GeoModel<Attack2TitanEntity> getGeoModel() { return leviModel; }

	/**
	 * The titan is also drawn when a box around either cable, grown by 1, is in view, so a cable
	 * to a far anchor still draws when the body is off screen.
	 */
	@Override public boolean method_3933(Attack2TitanEntity entity, class_4604 frustum, double x, double y, double z) {
		if (super.method_3933(entity, frustum, x, y, z)) return true;
		if (!(entity instanceof LeviTitanEntity levi)) return false;
		for (boolean left : new boolean[] {true, false}) {
			class_243 hand = levi.hooks().handPosition(left, 1);
			class_243 tip = levi.hooks().visualTip(left, hand, 1);
			if (tip != null && frustum.method_23093(new class_238(hand, tip).method_1014(1))) return true;
		}
		return false;
	}

	@Override public void method_3936(Attack2TitanEntity entity, float entityYaw, float partialTick,
		class_4587 poseStack, class_4597 bufferSource, int packedLight) {
		super.method_3936(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
		// Draw each hook's cable from the hand bone to its tip, with an arrowhead at the tip.
		if (!(entity instanceof LeviTitanEntity levi) || !levi.hooks().usable()) return;
		// Cable points are made relative to this interpolated position before drawing.
		class_243 origin = entity.method_30950(partialTick);
		float bodyYaw = class_3532.method_17821(partialTick, entity.field_6220, entity.field_6283);
		for (boolean left : new boolean[] {true, false}) {
			GeoBone bone = leviModel.getAnimationProcessor().getBone(left ? "hand_l" : "hand_r");
			// Uses the computed hand position when the bone is missing; otherwise it takes the
			// animated bone position lowered by 0.65, matching the blade offset.
			class_243 hand = bone == null ? levi.hooks().handPosition(left, partialTick)
				: TitanBoneCache.getAnimatedBoneWorldPos(bone, origin, bodyYaw).method_1031(0, -0.65, 0);
			class_243 tip = levi.hooks().visualTip(left, hand, partialTick);
			if (tip == null) continue;
			class_4588 lines = bufferSource.getBuffer(class_1921.field_21695);
			class_243 start = hand.method_1020(origin);
			class_243 end = tip.method_1020(origin);
			line(lines, poseStack.method_23760(), start, end, 0.22f);
			// The arrowhead has a centre barb 0.65 back toward the hand and two barbs 0.35 back
			// and 0.25 to each side. A vertical cable makes the cross product with up nearly zero,
			// so x is used as the side axis instead.
			class_243 back = start.method_1020(end).method_1029();
			class_243 side = back.method_1036(new class_243(0, 1, 0));
			if (side.method_1027() < 1.0e-8) side = new class_243(1, 0, 0);
			side = side.method_1029().method_1021(0.25);
			line(lines, poseStack.method_23760(), end, end.method_1019(back.method_1021(0.65)), 0.75f);
			line(lines, poseStack.method_23760(), end, end.method_1019(back.method_1021(0.35)).method_1019(side), 0.75f);
			line(lines, poseStack.method_23760(), end, end.method_1019(back.method_1021(0.35)).method_1020(side), 0.75f);
		}
	}

	/**
	 * Adds one line segment with its direction as the normal; a zero-length segment normalizes to
	 * zero and is skipped.
	 */
	private static void line(class_4588 lines, class_4587.class_4665 pose,
		class_243 a, class_243 b, float color) {
		class_243 normal = b.method_1020(a).method_1029();
		if (normal.method_1027() < 1.0e-8) return;
		lines.method_56824(pose, (float) a.field_1352, (float) a.field_1351, (float) a.field_1350)
			.method_22915(color, color, color, 1f).method_60831(pose, (float) normal.field_1352, (float) normal.field_1351, (float) normal.field_1350);
		lines.method_56824(pose, (float) b.field_1352, (float) b.field_1351, (float) b.field_1350)
			.method_22915(color, color, color, 1f).method_60831(pose, (float) normal.field_1352, (float) normal.field_1351, (float) normal.field_1350);
	}
}
