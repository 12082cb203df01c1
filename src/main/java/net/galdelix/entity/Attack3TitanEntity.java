/*
 * Extends AttackTitanEntity with three companion entities, a nape, an eye and a grab part, which
 * it creates, tracks and removes as one set. spawnHitboxes runs only when field_9236 is clear. It
 * rebuilds the whole set whenever any one part is missing or not alive. Grab positions passed to
 * setGrabSyncedPosition are forwarded to the live grab part. method_5650 discards all three parts
 * before the superclass handles the titan.
 */
package net.galdelix.entity;

import daot.AttackTitanEntity;
import daot.DannysAot;

public class Attack3TitanEntity extends AttackTitanEntity {

	/**
	 * This field and the two below are assigned together in spawnHitboxes and nulled together in
	 * discardAttack3Hitboxes; between those calls any of them may be null or point to an entity
	 * that is no longer alive.
	 */
	private Attack3TitanNapeEntity attack3NapeEntity;

	private Attack3TitanEyeEntity attack3EyeEntity;

	private Attack3TitanGrabEntity attack3GrabHitboxEntity;

	public Attack3TitanEntity(net.minecraft.class_1299<? extends net.minecraft.class_1308> entityType, net.minecraft.class_1937 level) {
		super((net.minecraft.class_1299) entityType, level);
	}

	public static net.minecraft.class_5132.class_5133 createAttributes() {
		return AttackTitanEntity.createAttributes();
	}

	public Attack3TitanNapeEntity getAttack3NapeEntity() {
		return attack3NapeEntity;
	}

	public Attack3TitanEyeEntity getAttack3EyeEntity() {
		return attack3EyeEntity;
	}

	public Attack3TitanGrabEntity getAttack3GrabHitboxEntity() {
		return attack3GrabHitboxEntity;
	}

	public void spawnHitboxes() {
		// Returns at once when field_9236 is set, so parts are only spawned where that flag is
		// clear.
		if (this.method_37908().field_9236) return;

		// If any hitbox isn't alive, respawn all of them.
		if (this.hasLiveAttack3Hitboxes()) return;

		// Survivors are discarded first; otherwise a still-live part would stay in the world as a
		// duplicate that this titan no longer references once its field is overwritten.
		this.discardAttack3Hitboxes();

		Attack3TitanNapeEntity nape = new Attack3TitanNapeEntity(GaldeLixEntities.ATTACK_3_TITAN_NAPE,
				this.method_37908());
		nape.setParentTitan(this);
		// Each part starts at the titan's own coordinates and rotation; the eye and grab tick code
		// then move their parts to their offsets.
		nape.method_5808(this.method_23317(), this.method_23318(), this.method_23321(),
				this.method_36454(), this.method_36455());
		this.method_37908().method_8649(nape);
		this.attack3NapeEntity = nape;

		Attack3TitanEyeEntity eye = new Attack3TitanEyeEntity(GaldeLixEntities.ATTACK_3_TITAN_EYE,
				this.method_37908());
		eye.setParentTitan(this);
		eye.method_5808(this.method_23317(), this.method_23318(), this.method_23321(),
				this.method_36454(), this.method_36455());
		this.method_37908().method_8649(eye);
		this.attack3EyeEntity = eye;

		Attack3TitanGrabEntity grab = new Attack3TitanGrabEntity(GaldeLixEntities.ATTACK_3_TITAN_GRAB,
				this.method_37908());
		grab.setParentTitan(this);
		grab.method_5808(this.method_23317(), this.method_23318(), this.method_23321(),
				this.method_36454(), this.method_36455());
		this.method_37908().method_8649(grab);
		this.attack3GrabHitboxEntity = grab;
	}

	@Override
	public void triggerAbility(int abilityNumber) {
		super.triggerAbility(abilityNumber);
	}

	@Override
	public void onPlayerShift(net.minecraft.class_1657 player) {
		super.onPlayerShift(player);
		if (this.bossBar != null) {
			String bossBarName;
			if (player.method_5752().contains("titan_stealth")) {
				bossBarName = "Attack Titan 3";
			} else {
				bossBarName = "Attack Titan 3 - " + player.method_5477().getString();
			}
			this.bossBar.method_5413(net.minecraft.class_2561.method_43470(bossBarName));
		}
	}

	public void triggerBlindness() {
		super.triggerBlindness();
		DannysAot.LOGGER.info("Attack Titan 3 blinded for 6 seconds!");
	}

	@Override
	public void setGrabSyncedPosition(double x, double y, double z, int tick) {
		super.setGrabSyncedPosition(x, y, z, tick);

		// A sync that arrives while the grab part is null or not alive, for example between a
		// discard and a respawn, is dropped.
		if (this.attack3GrabHitboxEntity != null && this.attack3GrabHitboxEntity.method_5805()) {
			this.attack3GrabHitboxEntity.setSyncedPosition(x, y, z);
		}
	}

	@Override
	public void method_5650(net.minecraft.class_1297.class_5529 reason) {
		// Parts are discarded before the superclass call so they leave with the titan instead of
		// waiting for their own parent-missing check.
		this.discardAttack3Hitboxes();
		super.method_5650(reason);
	}

	private boolean hasLiveAttack3Hitboxes() {
		return this.attack3NapeEntity != null && this.attack3NapeEntity.method_5805()
				&& this.attack3EyeEntity != null && this.attack3EyeEntity.method_5805()
				&& this.attack3GrabHitboxEntity != null && this.attack3GrabHitboxEntity.method_5805();
	}

	private void discardAttack3Hitboxes() {
		// The method_31481() guard skips parts that are already removed; the fields are nulled
		// regardless, so hasLiveAttack3Hitboxes reports false afterwards.
		if (this.attack3NapeEntity != null && !this.attack3NapeEntity.method_31481())
			this.attack3NapeEntity.method_31472();

		if (this.attack3EyeEntity != null && !this.attack3EyeEntity.method_31481())
			this.attack3EyeEntity.method_31472();

		if (this.attack3GrabHitboxEntity != null && !this.attack3GrabHitboxEntity.method_31481())
			this.attack3GrabHitboxEntity.method_31472();

		this.attack3NapeEntity = null;
		this.attack3EyeEntity = null;
		this.attack3GrabHitboxEntity = null;
	}

}
