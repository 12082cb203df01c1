/*
 * Acts as the grab hitbox of an Attack3TitanEntity and uses the same parent-tracking scheme as the
 * eye: a UUID in tracked data and NBT, a cached parent resolved lazily, and a per-tick position.
 * On the server that position comes from setSyncedPosition data under 10 ticks old; on the client
 * it comes from setRendererPosition for one tick. Otherwise the part sits 4 ahead of and 9 above
 * the parent. method_5643 rejects every hit, method_5818 accepts any passenger, and method_24829
 * places an entity relative to this part. The dismount flag is only stored here and read back
 * through isDismountAllowed.
 */
package net.galdelix.entity;

import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Attack3TitanGrabEntity extends net.minecraft.class_1308 {

	private static final net.minecraft.class_2940<Optional<UUID>> DATA_PARENT_UUID =
			net.minecraft.class_2945.method_12791(Attack3TitanGrabEntity.class, net.minecraft.class_2943.field_13313);

	private Attack3TitanEntity cachedParent;
	/**
	 * Defaults to false; this class only stores it and returns it.
	 */
	private boolean allowDismount = false;

	private static final double GRAB_HEIGHT_OFFSET = 9.0D;

	/**
	 * Keyed by the parent's method_5628() id; entries are cleared in method_5650, not pruned per
	 * tick.
	 */
	private static final java.util.Map<Integer, Attack3TitanGrabEntity> clientInstances = new ConcurrentHashMap<>();

	private boolean rendererPositionedThisTick = false;

	private double syncedX;
	private double syncedY;
	private double syncedZ;
	/**
	 * -1 means no sync yet, and hasFreshSync rejects it.
	 */
	private long lastSyncTick = -1L;
	private static final int SYNC_TIMEOUT_TICKS = 10;

	public static Attack3TitanGrabEntity getClientInstance(int parentEntityId) {
		return clientInstances.get(parentEntityId);
	}

	public void setRendererPosition(double x, double y, double z) {
		// y is lowered by half of method_17682(), matching the adjustment applied to syncedY in
		// method_5773.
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
		this.lastSyncTick = this.method_37908().method_8510();
	}

	private boolean hasFreshSync() {
		// Fresh for the 10 ticks after a sync: a sync at 200 is used through 209 and ignored from
		// 210.
		return this.lastSyncTick >= 0L
				&& (this.method_37908().method_8510() - this.lastSyncTick) < SYNC_TIMEOUT_TICKS;
	}

	private void positionFromStaticOffset(Attack3TitanEntity parent) {
		// Example: yaw 180 gives sin 0 and cos -1, so the grab part sits at offsets (0, -4) with
		// its y 9 above the parent.
		float yawRad = (float) Math.toRadians(parent.field_6283);
		double fwdX = -Math.sin(yawRad) * 4.0;
		double fwdZ =  Math.cos(yawRad) * 4.0;
		this.method_5814(parent.method_23317() + fwdX,
				parent.method_23318() + GRAB_HEIGHT_OFFSET,
				parent.method_23321() + fwdZ);
	}

	public Attack3TitanGrabEntity(net.minecraft.class_1299<? extends net.minecraft.class_1308> entityType, net.minecraft.class_1937 level) {
		super(entityType, level);
		this.field_5960 = true;
		this.method_5684(true);
		this.method_5648(true);
		this.method_18382();
	}

	@Override
	protected void method_5693(net.minecraft.class_2945.class_9222 builder) {
		super.method_5693(builder);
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

	public boolean isDismountAllowed() {
		return allowDismount;
	}

	public void setDismountAllowed(boolean allowed) {
		this.allowDismount = allowed;
	}

	public void setParentTitan(Attack3TitanEntity titan) {
		this.field_6011.method_12778(DATA_PARENT_UUID, Optional.of(titan.method_5667()));
		this.cachedParent = titan;
	}

	public Attack3TitanEntity getParentTitan() {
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

	@Override protected void method_5958() {}
	@Override public void method_6007() {}
	protected void ageBoundaryReached() {}
	public int getExperienceReward() { return 0; }
	@Override public int method_5850() { return 0; }
	@Override public int method_5978() { return 0; }
	@Override public void method_5759(double x, double y, double z, float yRot, float xRot, int steps) {}

	@Override protected boolean method_5818(net.minecraft.class_1297 passenger) { return true; }

	@Override
	public net.minecraft.class_243 method_24829(net.minecraft.class_1309 entity) {
		// Example: if this part's method_17682() is 4 and the entity's is 1.8, y becomes this y +
		// 2 - 0.9 = y + 1.1, which lines up their midpoints.
		return new net.minecraft.class_243(
				this.method_23317(),
				this.method_23318() + this.method_17682() / 2.0 - entity.method_17682() / 2.0,
				this.method_23321());
	}

	@Override
	public boolean method_5863() { return true; }

	@Override
	public boolean method_5643(net.minecraft.class_1282 source, float amount) {
		// Every hit returns false, so this part never takes damage and never passes hits on.
		return false;
	}

	@Override
	public void method_5773() {
		// Calls method_5670 instead of super.method_5773, unlike the eye, so only that part of the
		// inherited tick runs before positioning.
		this.method_5670();
		Attack3TitanEntity parent = this.getParentTitan();
		if (parent == null) {
			// Same orphan rule as the eye: only the server discards, and only after field_6012
			// exceeds 20.
			if (!this.method_37908().field_9236 && this.field_6012 > 20) this.method_31472();
			return;
		}

		if (this.method_37908().field_9236) {
			// The entry is overwritten each client tick without pruning; stale entries are cleared
			// only through method_5650.
			clientInstances.put(parent.method_5628(), this);
			if (this.rendererPositionedThisTick) {
				this.rendererPositionedThisTick = false;
			} else {
				this.positionFromStaticOffset(parent);
			}
		} else {
			if (this.hasFreshSync()) {
				this.method_5814(this.syncedX, this.syncedY - this.method_17682() / 2.0D, this.syncedZ);
			} else {
				this.positionFromStaticOffset(parent);
			}
		}
	}

	@Override
	public void method_5652(net.minecraft.class_2487 compound) {
		super.method_5652(compound);
		var parentUUID = (Optional<UUID>) this.field_6011.method_12789(DATA_PARENT_UUID);
		// Writes ParentTitan only when a UUID is present; method_5749 reads it back into tracked
		// data, and getParentTitan rebuilds the cached reference.
		parentUUID.ifPresent(uuid -> compound.method_25927("ParentTitan", uuid));
	}

	@Override
	public void method_5749(net.minecraft.class_2487 compound) {
		super.method_5749(compound);
		if (compound.method_25928("ParentTitan")) {
			this.field_6011.method_12778(DATA_PARENT_UUID, Optional.of(compound.method_25926("ParentTitan")));
		}
	}

	@Override
	public void method_5650(net.minecraft.class_1297.class_5529 reason) {
		// On the client the entry is removed both by the parent's id and by identity, so it is
		// cleared even when the parent can no longer be resolved.
		if (this.method_37908().field_9236) {
			Attack3TitanEntity parent = this.getParentTitan();
			if (parent != null) {
				clientInstances.remove(parent.method_5628());
			}
			clientInstances.values().removeIf(e -> e == this);
		}
		super.method_5650(reason);
	}
}
