/*
 * Draws the airship on the client with GeckoLib through MarleyAirshipModel, with shadow radius set
 * to 0. applyRotations replaces the base rotation with a single turn about the vertical axis,
 * based on the ship's yaw.
 */
package net.galdelix.entity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;
import net.minecraft.class_7833;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

@Environment(EnvType.CLIENT)
public final class MarleyAirshipRenderer extends GeoEntityRenderer<MarleyAirshipEntity> {
	public MarleyAirshipRenderer(class_5617.class_5618 context) {
		super(context, new MarleyAirshipModel());
		this.field_4673 = 0.0F;
	}

	@Override
	public class_1921 getRenderType(MarleyAirshipEntity animatable, class_2960 texture, class_4597 bufferSource, float partialTick) {
		return class_1921.method_23580(texture);
	}

	@Override
	protected void applyRotations(MarleyAirshipEntity entity, class_4587 poseStack, float ageInTicks, float rotationYaw, float partialTick, float scale) {
		// Interpolates between the previous and current yaw by partialTick, so the turn stays
		// smooth between ticks. For example, yaw 0 rotates 180° and yaw 90 rotates 90°.
		float shipYaw = class_3532.method_17821(partialTick, entity.field_5982, entity.method_36454());
		poseStack.method_22907(class_7833.field_40716.rotationDegrees(180.0F - shipYaw));
	}
}
