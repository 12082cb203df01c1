// Stand-in for Minecraft's PlayerEntityRenderer (class_1007): renders players (and their first-person arms, mixin
// targets) with the player model and their skin texture; rendering runs the player animation controllers.
package net.minecraft;

import com.zigythebird.playeranim.api.PlayerAnimationFactory;

public class class_1007 extends class_922<class_742, class_591<class_742>> {
	public class_1007(class_5617.class_5618 context, boolean slim) {
		super(context, new class_591<>(context.method_32167(class_5602.field_27577), slim), 0.5F);
	}

	@Override public class_2960 method_3931(class_742 player) { return player.method_52814().comp_1626(); }

	@Override
	public void method_4054(class_742 player, float yaw, float tickDelta, class_4587 matrices, class_4597 consumers, int light) {
		PlayerAnimationFactory.ANIMATION_DATA_FACTORY.animate(player, tickDelta);
		super.method_4054(player, yaw, tickDelta, matrices, consumers, light);
	}

	public void method_4220(class_4587 matrices, class_4597 consumers, int light, class_742 player) {
		renderArm(matrices, consumers, light, player, field_4737.field_3401, field_4737.field_3486);
	}

	public void method_4221(class_4587 matrices, class_4597 consumers, int light, class_742 player) {
		renderArm(matrices, consumers, light, player, field_4737.field_27433, field_4737.field_3484);
	}

	/**
	 * Only zeroes the arm and sleeve pitch and draws nothing, where Minecraft poses the model and
	 * renders the arm with the player's skin.
	 */
	private void renderArm(class_4587 matrices, class_4597 consumers, int light, class_742 player, class_630 arm, class_630 sleeve) {
		arm.field_3654 = 0.0F;
		sleeve.field_3654 = 0.0F;
	}
}
