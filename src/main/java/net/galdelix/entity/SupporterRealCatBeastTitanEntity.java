/*
 * A supporter titan variant with a single movement animation controller and a fixed back anchor
 * 7.10 blocks above its feet in place of the nape lookup. The controller picks crouch, run, walk
 * or idle on each evaluation. On the server, each tick clears the crouch flag when the shifter is
 * no longer among its passengers.
 */
package net.galdelix.entity;

import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1937;
import net.minecraft.class_243;

import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;

public final class SupporterRealCatBeastTitanEntity extends SupporterBeastTitanEntity {
	private static final RawAnimation CROUCH = RawAnimation.begin().thenLoop("crouch");
	private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");
	private static final RawAnimation WALK = RawAnimation.begin().thenLoop("walk");
	private static final RawAnimation RUN = RawAnimation.begin().thenLoop("run");

	public SupporterRealCatBeastTitanEntity(class_1299<? extends class_1308> entityType, class_1937 level) {
		super(entityType, level);
	}

	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
		// The 6 is GeckoLib's transition time in ticks when the controller switches animations.
		controllers.add(new AnimationController<>(this, "real_cat_movement", 6, this::movementPredicate));
	}

	private PlayState movementPredicate(AnimationState<SupporterRealCatBeastTitanEntity> state) {
		// Speed is forced back to 1.0 on every evaluation, so all four loops play at normal rate.
		state.getController().setAnimationSpeed(1.0D);
		// Crouch takes priority over movement, and run is chosen only while moving with the sprint
		// flag set.
		if (this.method_5715()) {
			return state.setAndContinue(CROUCH);
		}
		if (this.isMoving()) {
			return state.setAndContinue(this.method_5624() ? RUN : WALK);
		}
		return state.setAndContinue(IDLE);
	}

	@Override
	public void method_5773() {
		super.method_5773();
		// Runs only on the server, so the cleared flag reaches clients through normal entity sync.
		if (!this.method_37908().method_8608() && this.method_5715() && this.method_5685().stream().noneMatch(this::isShifterPassenger)) {
			this.method_5660(false);
		}
	}

	@Override
	protected class_243 getBackAnchor() {
		// Guest seat offsets are measured from this point, so all five seats rise or fall with it.
		return this.method_19538().method_1031(0.0D, 7.10D, 0.0D);
	}
}
