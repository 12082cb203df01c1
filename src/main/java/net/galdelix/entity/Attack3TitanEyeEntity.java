/*
 * Acts as the eye hitbox of an Attack3TitanEntity: it draws nothing and re-places itself every
 * tick. On the server it uses coordinates pushed through setSyncedPosition while they are under 10
 * ticks old, and otherwise a fixed point ahead of and above the parent. On the client it keeps a
 * position from setRendererPosition for one tick, then falls back to the same point. The parent
 * link is a UUID held in tracked data and in NBT, with a cached reference resolved lazily by
 * getParentTitan. Hits never go to the superclass; a hit that passes every check blinds the
 * parent.
 */
package net.galdelix.entity;

import daot.ModSounds;
import daot.ShifterDodgeManager;
import daot.network.EffectPayload;

import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;

public class Attack3TitanEyeEntity extends net.minecraft.class_1308 {

	/**
	 * Tracked so the client copy can find its parent too; it starts empty (see method_5693) until
	 * setParentTitan or method_5749 fills it.
	 */
	private static final net.minecraft.class_2940<Optional<UUID>> DATA_PARENT_UUID =
			net.minecraft.class_2945.method_12791(Attack3TitanEyeEntity.class, net.minecraft.class_2943.field_13313);

	/**
	 * Shortcut for getParentTitan; dropped once the titan is no longer alive or is removed, then
	 * looked up again from the UUID.
	 */
	private Attack3TitanEntity cachedParent;

	/**
	 * Fallback placement: 2 units ahead along the parent's field_6283 yaw and 13.5 above its base
	 * y.
	 */
	private static final double EYE_OFFSET_FORWARD = 2.0D;
	private static final double EYE_HEIGHT_OFFSET  = 13.5D;

	/**
	 * Keyed by the parent's method_5628() id so client code can reach an eye from its titan; the
	 * map is static and shared, so method_5773 prunes removed eyes and eyes from other levels.
	 */
	private static final java.util.Map<Integer, Attack3TitanEyeEntity> clientInstances = new ConcurrentHashMap<>();

	private boolean rendererPositionedThisTick = false;

	private double syncedX;
	private double syncedY;
	private double syncedZ;
	/**
	 * -1 means no sync has arrived yet, and hasFreshSync rejects it.
	 */
	private long lastSyncTick = -1L;
	private static final int SYNC_TIMEOUT_TICKS = 10;

	/**
	 * Returns null until an eye has ticked on the client with a parent of that id.
	 */
	public static Attack3TitanEyeEntity getClientInstance(int parentEntityId) {
		return clientInstances.get(parentEntityId);
	}

	public void setRendererPosition(double x, double y, double z) {
		// The given y is lowered by half of method_17682(), the same adjustment method_5773
		// applies to syncedY, so both paths treat an incoming y alike.
		double cy = y - this.method_17682() / 2.0D;
		this.method_5814(x, cy, z);
		this.field_6014 = x;
		this.field_6036 = cy;
		this.field_5969 = z;
		this.rendererPositionedThisTick = true;
	}

	public void setSyncedPosition(double x, double y, double z) {
		this.syncedX = x;
		this.syncedY = y;
		this.syncedZ = z;
		// Stamped with the level's method_8510() value so hasFreshSync can age it out.
		this.lastSyncTick = this.method_37908().method_8510();
	}

	private boolean hasFreshSync() {
		// Example: a sync at 100 is fresh through 109 (difference 9) and stale from 110, because a
		// difference of 10 is not below SYNC_TIMEOUT_TICKS.
		return this.lastSyncTick >= 0L
				&& (this.method_37908().method_8510() - this.lastSyncTick) < SYNC_TIMEOUT_TICKS;
	}

	private void positionFromStaticOffset(Attack3TitanEntity parent) {
		// Example: yaw 0 gives x/z offsets (0, 2); yaw 90 gives sin 1 and cos 0, so the offsets
		// are (-2, 0).
		float yawRad = (float) Math.toRadians(parent.field_6283);
		double offsetX = -Math.sin(yawRad) * EYE_OFFSET_FORWARD;
		double offsetZ =  Math.cos(yawRad) * EYE_OFFSET_FORWARD;
		this.method_5814(parent.method_23317() + offsetX,
				parent.method_23318() + EYE_HEIGHT_OFFSET,
				parent.method_23321() + offsetZ);
	}

	public Attack3TitanEyeEntity(net.minecraft.class_1299<? extends net.minecraft.class_1308> entityType, net.minecraft.class_1937 level) {
		super(entityType, level);
		this.field_5960 = true;
		this.method_5684(true);
		this.method_5648(true);
		this.method_18382();
	}

	@Override
	protected void method_5693(net.minecraft.class_2945.class_9222 builder) {
		super.method_5693(builder);
		// An empty default lets getParentTitan return null for an unlinked eye, which method_5773
		// then discards on the server.
		builder.method_56912(DATA_PARENT_UUID, Optional.empty());
	}

	@Override
	public boolean method_5974(double distanceToClosestPlayer) {
		return false;
	}

	public static net.minecraft.class_5132.class_5133 createAttributes() {
		return net.minecraft.class_1308.method_26828()
				.method_26868(net.minecraft.class_5134.field_23716, 1.0)
				.method_26868(net.minecraft.class_5134.field_23719, 0.0);
	}

	public void setParentTitan(Attack3TitanEntity titan) {
		// The UUID survives saving and is synced through tracked data; the direct reference only
		// speeds up lookups.
		this.field_6011.method_12778(DATA_PARENT_UUID, Optional.of(titan.method_5667()));
		this.cachedParent = titan;
	}

	public Attack3TitanEntity getParentTitan() {
		// Lookup order: a cached titan that is alive and not removed, then a UUID lookup through
		// the server level, then the client scan below; null means an empty UUID or no match, for
		// example a client-side titan more than 50 from the eye's box.
		if (this.cachedParent != null) {
			if (this.cachedParent.method_5805() && !this.cachedParent.method_31481()) {
				return this.cachedParent;
			}
			this.cachedParent = null;
		}
		var parentUUID = (Optional<UUID>) this.field_6011.method_12789(DATA_PARENT_UUID);
		if (parentUUID.isEmpty()) return null;
		UUID uuid = parentUUID.get();
		net.minecraft.class_1937 level = this.method_37908();
		if (level instanceof net.minecraft.class_3218 serverLevel) {
			net.minecraft.class_1297 entity = serverLevel.method_14190(uuid);
			// A titan found by UUID must also pass method_5805(), so a dead titan counts as
			// missing.
			if (entity instanceof Attack3TitanEntity titan && titan.method_5805()) {
				this.cachedParent = titan;
				return titan;
			}
		}
		// Clients can't look entities up by UUID, so search nearby titans instead.
		if (this.method_37908().field_9236) {
			for (net.minecraft.class_1297 entity : this.method_37908().method_18467(Attack3TitanEntity.class,
					this.method_5829().method_1014(50.0))) {
				if (entity instanceof Attack3TitanEntity titan && titan.method_5667().equals(uuid)) {
					this.cachedParent = titan;
					return titan;
				}
			}
		}
		return null;
	}

	/**
	 * These empty bodies and zero returns replace the inherited behaviour, so this hitbox runs
	 * none of it.
	 */
	@Override protected void method_5958() {}
	@Override public void method_6007() {}
	protected void ageBoundaryReached() {}
	public int getExperienceReward() { return 0; }
	@Override public int method_5850() { return 0; }
	@Override public int method_5978() { return 0; }
	/**
	 * Calls carrying coordinates and rotation are ignored, leaving method_5773 and
	 * setRendererPosition as the only code that moves the eye.
	 */
	@Override public void method_5759(double x, double y, double z, float yRot, float xRot, int steps) {}

	@Override
	public void method_5773() {
		super.method_5773();
		Attack3TitanEntity parent = this.getParentTitan();
		if (parent == null) {
			// Only the server discards an orphan, and only once field_6012 exceeds 20, which gives
			// a new eye a grace period before removal.
			if (!this.method_37908().field_9236 && this.field_6012 > 20) this.method_31472();
			return;
		}

		if (this.method_37908().field_9236) {
			// Pruning before registering keeps the static map from holding removed eyes or eyes
			// from a level the client has left.
			clientInstances.values().removeIf(e -> e.method_31481() || e.method_37908() != this.method_37908());
			clientInstances.put(parent.method_5628(), this);

			if (this.rendererPositionedThisTick) {
				this.rendererPositionedThisTick = false;
			} else {
				this.positionFromStaticOffset(parent);
			}
		} else {
			if (this.hasFreshSync()) {
				// Synced y gets the same half-method_17682() lowering as setRendererPosition's y.
				this.method_5814(this.syncedX, this.syncedY - this.method_17682() / 2.0D, this.syncedZ);
			} else {
				this.positionFromStaticOffset(parent);
			}
		}
		// Rotation values are copied from the parent after either position branch, and two are
		// forced to 0, so the eye always matches the titan's facing.
		this.method_36456(parent.field_6283);
		this.field_5982 = parent.field_6220;
		this.field_6283 = parent.field_6283;
		this.field_6220 = parent.field_6220;
		this.method_36457(0.0f);
		this.field_6004 = 0.0f;
		this.field_6241 = parent.field_6283;
		this.field_6259 = parent.field_6220;
	}

	@Override
	public boolean method_5947() {
		return true;
	}

	@Override
	public boolean method_5643(net.minecraft.class_1282 source, float amount) {
		// Returns false on the client with no side effects; all hit handling happens on the
		// server.
		if (this.method_37908().field_9236) return false;

		if (source.method_48789(net.minecraft.class_8103.field_42242)) return false;

		// Sources tagged field_42249 skip the attacker and weapon-strength checks below; they
		// blind the parent whenever it exists, is not transforming and is not already blinded,
		// after spawning 40 particles and sending the blood effect.
		if (source.method_48789(net.minecraft.class_8103.field_42249)) {
			Attack3TitanEntity parent = this.getParentTitan();
			if (parent == null) return false;
			if (parent.isTransforming()) return false;
			if (parent.isBlinded()) return false;

			net.minecraft.class_1937 level = this.method_37908();
			if (level instanceof net.minecraft.class_3218 serverLevel) {
				serverLevel.method_14199(new net.minecraft.class_2388(net.minecraft.class_2398.field_11217,
								net.minecraft.class_2246.field_10002.method_9564()),
						this.method_23317(), this.method_23318(), this.method_23321(),
						40, 0.4, 0.4, 0.4, 0.1);
				EffectPayload bloodPayload = new EffectPayload("blood",
						this.method_23317(), this.method_23318(), this.method_23321(), 1.0f);
				// Casting to int truncates toward zero, so for x = -0.5 the lookup uses block 0,
				// not -1.
				for (net.minecraft.class_3222 player : PlayerLookup.tracking(serverLevel,
						new net.minecraft.class_2338((int) this.method_23317(),
								(int) this.method_23318(), (int) this.method_23321()))) {
					ServerPlayNetworking.send(player, bloodPayload);
				}
			}

			parent.triggerBlindness();
			return true;
		}

		net.minecraft.class_1297 attacker = source.method_5529();
		// Damage whose method_5529() is not a class_1309 never affects the eye.
		if (!(attacker instanceof net.minecraft.class_1309 livingAttacker)) return false;

		Attack3TitanEntity parentCheck = this.getParentTitan();
		// These checks run only when a parent exists. They drop hits during the parent's dodge
		// i-frames or its transformation, hits from its shifter, and attackers that match the
		// parent through method_5626, method_5854 or method_5642.
		if (parentCheck != null) {
			if (ShifterDodgeManager.isTitanInDodgeIFrames(parentCheck)) return false;
			if (parentCheck.isTransforming()) return false;
			UUID shifterUUID = parentCheck.getShifterUUID();
			if (shifterUUID != null && livingAttacker.method_5667().equals(shifterUUID)) return false;
			if (parentCheck.method_5626(attacker)) return false;
			if (attacker.method_5854() == parentCheck) return false;
			if (parentCheck.method_5642() == attacker) return false;
		}

		Attack3TitanEntity parent = this.getParentTitan();
		if (parent == null) return false;
		if (parent.isBlinded()) return false;

		// A class_1665 direct source (isArrow) bypasses the 6.0 threshold: a 5.5 hit from any
		// other source is rejected, with a message if the attacker is a player, while a 5.5 arrow
		// passes.
		boolean isArrow = source.method_5526() instanceof net.minecraft.class_1665;
		if (!isArrow && amount < 6.0f) {
			if (livingAttacker instanceof net.minecraft.class_1657 player) {
				player.method_7353(net.minecraft.class_2561.method_43470("You need a stronger weapon to hit the eyes!"), true);
			}
			return false;
		}

		net.minecraft.class_3414[] slashSounds = {
				ModSounds.SLASH1, ModSounds.SLASH2, ModSounds.SLASH3
		};
		net.minecraft.class_3414 slash = slashSounds[this.field_5974.method_43048(3)];
		float pitch = 0.9f + this.field_5974.method_43057() * 0.1f;
		this.method_37908().method_43128(null, this.method_23317(), this.method_23318(), this.method_23321(),
				slash, net.minecraft.class_3419.field_15251, 8.0f, pitch);

		net.minecraft.class_1937 level = this.method_37908();
		if (level instanceof net.minecraft.class_3218 serverLevel) {
			EffectPayload bloodPayload = new EffectPayload("blood", this.method_23317(), this.method_23318(), this.method_23321(), 1.0f);
			for (net.minecraft.class_3222 player : PlayerLookup.tracking(serverLevel,
					new net.minecraft.class_2338((int) this.method_23317(), (int) this.method_23318(), (int) this.method_23321()))) {
				ServerPlayNetworking.send(player, bloodPayload);
			}
		}

		// Blindness and the hit reaction fire only after every check above has passed; returning
		// true marks the hit as handled.
		parent.triggerBlindness();
		parent.triggerHitReaction(attacker, true, false);

		if (livingAttacker instanceof net.minecraft.class_1657 player) {
			player.method_7353(net.minecraft.class_2561.method_43470("Critical hit! Attack Titan 3 blinded for 6 seconds!"), true);
		}

		return true;
	}

	@Override
	public void method_5652(net.minecraft.class_2487 tag) {
		super.method_5652(tag);
		var parentUUID = (Optional<UUID>) this.field_6011.method_12789(DATA_PARENT_UUID);
		if (parentUUID.isPresent()) {
			tag.method_25927("ParentTitan", parentUUID.get());
		}
	}

	@Override
	public void method_5749(net.minecraft.class_2487 tag) {
		super.method_5749(tag);
		// With no ParentTitan key the empty default stays, so the loaded eye is discarded as an
		// orphan after its grace ticks.
		if (tag.method_25928("ParentTitan")) {
			this.field_6011.method_12778(DATA_PARENT_UUID, Optional.of(tag.method_25926("ParentTitan")));
		}
	}



	public boolean method_5931() {
		return false;
	}

	@Override
	protected void method_6087(net.minecraft.class_1297 entity) {}

	@Override
	public boolean method_30949(net.minecraft.class_1297 entity) {
		if (entity instanceof Attack3TitanEntity titan) {
			return titan != this.getParentTitan();
		}
		return super.method_30949(entity);
	}

	@Override
	public boolean method_5810() {
		return true;
	}
}
