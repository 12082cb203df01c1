/*
 * Renders the story soldier as a mob with a player-shaped body model and a 0.42 shadow, picking
 * one of two vanilla wide player skins from the lowest bit of the entity's appearance value. Three
 * layers are added on top: a uniform drawn with its own copy of the body model, an armour layer
 * built from inner and outer model parts, and a held-item layer. After the normal body render, and
 * only while the entity reports its hooks active, two dark line segments are drawn from either
 * side of the body to the left and right hook positions. The hook positions are first converted
 * into offsets from the entity's interpolated position for the frame.
 */
package net.galdelix.entity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3883;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_5602;
import net.minecraft.class_5617;
import net.minecraft.class_572;
import net.minecraft.class_591;
import net.minecraft.class_909;
import net.minecraft.class_970;
import net.minecraft.class_989;

@Environment(EnvType.CLIENT)
public final class StorySoldierRenderer extends class_909<StorySoldierEntity, class_591<StorySoldierEntity>> {
	private static final class_2960 STEVE = class_2960.method_60656("textures/entity/player/wide/steve.png");
	private static final class_2960 ALEX = class_2960.method_60656("textures/entity/player/wide/alex.png");

	public StorySoldierRenderer(class_5617.class_5618 context) {
		// The uniform layer below bakes this same model layer, so the uniform overlay lines up
		// part for part with the body it covers.
		super(context, new class_591<>(context.method_32167(class_5602.field_27577), false), 0.42F);
		// Layers draw in the order they are added, so the uniform goes on before armour and held
		// items.
		this.method_4046(new GarrisonUniformLayer(this, context));
		this.method_4046(new class_970<>(
				this,
				new class_572<>(context.method_32167(class_5602.field_27579)),
				new class_572<>(context.method_32167(class_5602.field_27580)),
				context.method_48481()
		));
		this.method_4046(new class_989<>(this, context.method_43338()));
	}

	@Override
	public class_2960 method_3931(StorySoldierEntity entity) {
		// Only bit 0 matters: appearance 6 gives 6 & 1 = 0 and the first skin, 7 gives 1 and the
		// second, and negative values split the same way.
		return (entity.appearance() & 1) == 0 ? STEVE : ALEX;
	}

	@Override
	public void method_4054(StorySoldierEntity entity, float entityYaw, float partialTicks, class_4587 poseStack, class_4597 buffer, int packedLight) {
		// The body is drawn first, so the wires are simply skipped when hooks are inactive without
		// touching the body render.
		super.method_4054(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
		if (!entity.hooksActive()) {
			return;
		}

		// Subtracting the interpolated position turns world hook positions into offsets from where
		// the pose stack stands, e.g. entity at (10, 64, 10) and hook at (14, 70, 10) give (4, 6,
		// 0).
		class_243 origin = entity.method_30950(partialTicks);
		// The ±0.20 side offsets and the 1.05 height are applied in unrotated axes, so the start
		// points do not turn with the body's yaw.
		renderWire(poseStack, buffer, -0.20F, 1.05F, entity.leftHookPosition().method_1020(origin));
		renderWire(poseStack, buffer, 0.20F, 1.05F, entity.rightHookPosition().method_1020(origin));
	}

	/**
	 * Emits one line segment of two vertices into the line buffer, both with the same dark opaque
	 * colour and the same normal.
	 */
	private static void renderWire(class_4587 poseStack, class_4597 buffer, float startX, float startY, class_243 delta) {
		class_4588 consumer = buffer.getBuffer(class_1921.field_21695);
		class_4587.class_4665 pose = poseStack.method_23760();
		float dx = (float) delta.field_1352;
		float dy = (float) delta.field_1351;
		float dz = (float) delta.field_1350;
		// The 0.001 floor stops a division by zero when a hook sits exactly on the origin; then
		// the normal becomes (0, 0, 0). A delta of (3, 4, 0) gives length 5 and normal (0.6, 0.8,
		// 0).
		float length = Math.max(0.001F, (float) Math.sqrt(dx * dx + dy * dy + dz * dz));
		float nx = dx / length;
		float ny = dy / length;
		float nz = dz / length;
		// The normal comes from the origin-to-hook vector, not from the start point at (startX,
		// startY, 0).
		consumer.method_56824(pose, startX, startY, 0.0F).method_22915(0.12F, 0.11F, 0.10F, 1.0F).method_60831(pose, nx, ny, nz);
		consumer.method_56824(pose, dx, dy, dz).method_22915(0.12F, 0.11F, 0.10F, 1.0F).method_60831(pose, nx, ny, nz);
	}

	/**
	 * Draws a single uniform texture from the "dannys-aot" namespace over the soldier. It uses the
	 * parent's current model pose on a separate model copy.
	 */
	private static final class GarrisonUniformLayer extends class_3887<StorySoldierEntity, class_591<StorySoldierEntity>> {
		private static final class_2960 UNIFORM = class_2960.method_60655("dannys-aot", "textures/armor/garrisonuniform.png");
		private final class_591<StorySoldierEntity> uniformModel;

		private GarrisonUniformLayer(class_3883<StorySoldierEntity, class_591<StorySoldierEntity>> parent, class_5617.class_5618 context) {
			super(parent);
			this.uniformModel = new class_591<>(context.method_32167(class_5602.field_27577), false);
		}

		@Override
		public void method_4199(class_4587 poseStack, class_4597 buffer, int packedLight, StorySoldierEntity entity, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
			method_23196(method_17165(), uniformModel, UNIFORM, poseStack, buffer, packedLight, entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, partialTick, -1);
		}
	}
}
