/*
 * Defines a rideable marker that records two block positions, called hooks, plus an owner id and a
 * fixed facing angle, and starts a hook test when right-clicked. Each hook and the owner are kept
 * both in a plain field and in entries registered on field_6011. Setters write both copies, and
 * getters rebuild the field from the entries when the field is null. Readiness is judged from the
 * two boolean entries alone. Saving writes from the fields, and loading refills both copies. A
 * successful click hands the marker to VMETestHandler, seats the player on it, then calls
 * method_5768 on the marker.
 */
package net.galdelix.entity;

import java.util.Collections;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1306;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3222;
import net.minecraft.class_5131;
import net.minecraft.class_5135;
import net.galdelix.handler.VMETestHandler;
import net.galdelix.item.VMEHookSelectorDefectiveItem;
import net.galdelix.item.VMEHookSelectorItem;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animatable.instance.SingletonAnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;

/**
 * Marker entity for the VME hook test.
 * Gravity is disabled and rotation is locked; the player rides it during a test run.
 */
public class VMEMarkerEntity extends class_1309 implements GeoAnimatable {

    /**
     * One animation cache per marker, handed back by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = new SingletonAnimatableInstanceCache(this);

    /**
     * Each hook side is split into three int entries, one per coordinate; their default of 0 means
     * nothing unless the matching HAS_ flag is true.
     */
    private static final class_2940<Integer> LEFT_HOOK_X = class_2945.method_12791(VMEMarkerEntity.class, class_2943.field_13327);
    private static final class_2940<Integer> LEFT_HOOK_Y = class_2945.method_12791(VMEMarkerEntity.class, class_2943.field_13327);
    private static final class_2940<Integer> LEFT_HOOK_Z = class_2945.method_12791(VMEMarkerEntity.class, class_2943.field_13327);
    private static final class_2940<Integer> RIGHT_HOOK_X = class_2945.method_12791(VMEMarkerEntity.class, class_2943.field_13327);
    private static final class_2940<Integer> RIGHT_HOOK_Y = class_2945.method_12791(VMEMarkerEntity.class, class_2943.field_13327);
    private static final class_2940<Integer> RIGHT_HOOK_Z = class_2945.method_12791(VMEMarkerEntity.class, class_2943.field_13327);
    /**
     * These flags, not the coordinate entries or the fields, decide hasLeftHook, hasRightHook and
     * isReady.
     */
    private static final class_2940<Boolean> HAS_LEFT_HOOK = class_2945.method_12791(VMEMarkerEntity.class, class_2943.field_13323);
    private static final class_2940<Boolean> HAS_RIGHT_HOOK = class_2945.method_12791(VMEMarkerEntity.class, class_2943.field_13323);
    /**
     * Stays empty until setOwnerUuid runs or a saved OwnerUuid is loaded.
     */
    private static final class_2940<Optional<UUID>> OWNER_UUID = class_2945.method_12791(VMEMarkerEntity.class, class_2943.field_13313);

    /**
     * Local copies of the hook positions; null means either unset or not yet rebuilt from the
     * entries, which the getters resolve.
     */
    private class_2338 leftHookPos = null;
    private class_2338 rightHookPos = null;
    private UUID ownerUuid = null;
    /**
     * Reapplied on every method_5773 call, so the marker keeps facing this way whatever else
     * rotates it.
     */
    private float lockedYaw = 0.0F;

    /**
     * Every instance passes through here, including those built by the positional constructor via
     * this(...).
     */
    public VMEMarkerEntity(class_1299<? extends VMEMarkerEntity> type, class_1937 level) {
        super(type, level);
        method_5875(true);
        method_5684(true);
        method_5803(true);
        method_6033(1.0F);
    }

    public boolean method_5810() {
        return false;
    }

    public boolean method_30948() {
        return true;
    }

    @Override
    public boolean method_5863() {
        return true; // Allow right-clicking
    }

    public boolean method_5732() {
        return true;
    }

    public boolean method_5733() {
        return false;
    }

    @Override
    public void method_5773() {
        super.method_5773();
        // Velocity is zeroed after the superclass update, so nothing gathered during that update
        // carries into the next call.
        method_18800(0.0, 0.0, 0.0);
        // Lock rotation to prevent spinning
        method_36457(0.0F);
        // Yaw, field_6241 and field_6283 all receive lockedYaw; e.g. after setLockedYaw(90) only
        // yaw changes at once, and this call brings the other two to 90 as well.
        method_36456(lockedYaw);
        field_6241 = lockedYaw;
        field_6283 = lockedYaw;
    }

    public boolean method_5807() {
        return false;
    }

    public void method_6078(class_1282 damageSource) {
        // Dying simply removes the marker
        method_5650(class_1297.class_5529.field_26998);
    }

    @Override
    public class_1799 method_6047() {
        // Equipment reads always return field_8037 and the slot setter ignores its input, so the
        // marker never holds items.
        return class_1799.field_8037;
    }

    public class_1799 method_6079() {
        return class_1799.field_8037;
    }

    @Override
    public class_1799 method_6118(class_1304 slot) {
        return class_1799.field_8037;
    }

    public void method_5673(class_1304 slot, class_1799 stack) {
        // Do nothing
    }

    /**
     * A new container is built from the defaults on every call, so changes made through one
     * returned object do not show in the next.
     */
    public class_5131 method_6127() {
        // Uses the armor stand's default attributes
        return new class_5131(class_5135.method_26873(class_1299.field_6131));
    }

    public class_1306 method_6068() {
        return class_1306.field_6183;
    }

    public Iterable<class_1799> method_5661() {
        return Collections.emptyList();
    }

    /**
     * Constructor with position and locked rotation.
     */
    public VMEMarkerEntity(class_1937 level, double x, double y, double z, float yaw) {
        // Chains to the main constructor with the VME_MARKER type, then places the marker and
        // locks its yaw.
        this(GaldeLixEntities.VME_MARKER, level);
        method_5814(x, y, z);
        setFacingYaw(yaw);
    }

    /**
     * Sets the facing direction and locks it.
     */
    public void setFacingYaw(float yaw) {
        // Unlike setLockedYaw, this also writes field_6241 and field_6283 at once, so the new
        // angle holds before the next method_5773 call.
        this.lockedYaw = yaw;
        method_36456(yaw);
        this.field_6241 = yaw;
        this.field_6283 = yaw;
    }

    /**
     * Returns the locked yaw.
     */
    public float getFacingYaw() {
        return lockedYaw;
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        // The superclass entries are defined first; each entry here starts at 0, false or empty,
        // which hasLeftHook and hasRightHook read as no hook.
        super.method_5693(builder);
        builder.method_56912(LEFT_HOOK_X, 0);
        builder.method_56912(LEFT_HOOK_Y, 0);
        builder.method_56912(LEFT_HOOK_Z, 0);
        builder.method_56912(RIGHT_HOOK_X, 0);
        builder.method_56912(RIGHT_HOOK_Y, 0);
        builder.method_56912(RIGHT_HOOK_Z, 0);
        builder.method_56912(HAS_LEFT_HOOK, false);
        builder.method_56912(HAS_RIGHT_HOOK, false);
        builder.method_56912(OWNER_UUID, Optional.empty());
    }

    public void method_5749(class_2487 tag) {
        // Going through setFacingYaw keeps lockedYaw and all three angle fields in step on load.
        if (tag.method_10545("LockedYaw")) {
            setFacingYaw(tag.method_10583("LockedYaw"));
        }
        // Only the X key is checked; Y and Z are read without their own check, so all three are
        // expected to be present together, as method_5652 writes them.
        if (tag.method_10545("LeftHookX")) {
            leftHookPos = new class_2338(
                    tag.method_10550("LeftHookX"),
                    tag.method_10550("LeftHookY"),
                    tag.method_10550("LeftHookZ")
            );
            // Both the field and the entries are refilled, matching setLeftHookPos, so hasLeftHook
            // and isReady hold after loading.
            this.field_6011.method_12778(HAS_LEFT_HOOK, true);
            this.field_6011.method_12778(LEFT_HOOK_X, leftHookPos.method_10263());
            this.field_6011.method_12778(LEFT_HOOK_Y, leftHookPos.method_10264());
            this.field_6011.method_12778(LEFT_HOOK_Z, leftHookPos.method_10260());
        }
        if (tag.method_10545("RightHookX")) {
            rightHookPos = new class_2338(
                    tag.method_10550("RightHookX"),
                    tag.method_10550("RightHookY"),
                    tag.method_10550("RightHookZ")
            );
            this.field_6011.method_12778(HAS_RIGHT_HOOK, true);
            this.field_6011.method_12778(RIGHT_HOOK_X, rightHookPos.method_10263());
            this.field_6011.method_12778(RIGHT_HOOK_Y, rightHookPos.method_10264());
            this.field_6011.method_12778(RIGHT_HOOK_Z, rightHookPos.method_10260());
        }
        // A missing OwnerUuid leaves the field and the entry untouched rather than clearing them.
        if (tag.method_25928("OwnerUuid")) {
            ownerUuid = tag.method_25926("OwnerUuid");
            this.field_6011.method_12778(OWNER_UUID, Optional.of(ownerUuid));
        }
    }

    public void method_5652(class_2487 tag) {
        // The yaw is always written; hooks and owner only when their fields are non-null, so an
        // unset hook leaves no keys and loads back as unset.
        tag.method_10548("LockedYaw", lockedYaw);
        if (leftHookPos != null) {
            tag.method_10569("LeftHookX", leftHookPos.method_10263());
            tag.method_10569("LeftHookY", leftHookPos.method_10264());
            tag.method_10569("LeftHookZ", leftHookPos.method_10260());
        }
        if (rightHookPos != null) {
            tag.method_10569("RightHookX", rightHookPos.method_10263());
            tag.method_10569("RightHookY", rightHookPos.method_10264());
            tag.method_10569("RightHookZ", rightHookPos.method_10260());
        }
        if (ownerUuid != null) {
            tag.method_25927("OwnerUuid", ownerUuid);
        }
    }

    /**
     * Writes the field and all four entries together; pos must be non-null because its coordinates
     * are read straight away.
     */
    public void setLeftHookPos(class_2338 pos) {
        this.leftHookPos = pos;
        this.field_6011.method_12778(HAS_LEFT_HOOK, true);
        this.field_6011.method_12778(LEFT_HOOK_X, pos.method_10263());
        this.field_6011.method_12778(LEFT_HOOK_Y, pos.method_10264());
        this.field_6011.method_12778(LEFT_HOOK_Z, pos.method_10260());
    }

    public void setRightHookPos(class_2338 pos) {
        this.rightHookPos = pos;
        this.field_6011.method_12778(HAS_RIGHT_HOOK, true);
        this.field_6011.method_12778(RIGHT_HOOK_X, pos.method_10263());
        this.field_6011.method_12778(RIGHT_HOOK_Y, pos.method_10264());
        this.field_6011.method_12778(RIGHT_HOOK_Z, pos.method_10260());
    }

    public class_2338 getLeftHookPos() {
        // Rebuilds the field from the entries only when it is null and the flag is set, e.g.
        // entries 4, 70, -2 give a position at (4, 70, -2), which is then kept for later calls;
        // with the flag false it returns null.
        if (leftHookPos == null && this.field_6011.method_12789(HAS_LEFT_HOOK)) {
            leftHookPos = new class_2338(
                    this.field_6011.method_12789(LEFT_HOOK_X),
                    this.field_6011.method_12789(LEFT_HOOK_Y),
                    this.field_6011.method_12789(LEFT_HOOK_Z)
            );
        }
        return leftHookPos;
    }

    /**
     * Same lazy rebuild as getLeftHookPos, from the right-side entries.
     */
    public class_2338 getRightHookPos() {
        if (rightHookPos == null && this.field_6011.method_12789(HAS_RIGHT_HOOK)) {
            rightHookPos = new class_2338(
                    this.field_6011.method_12789(RIGHT_HOOK_X),
                    this.field_6011.method_12789(RIGHT_HOOK_Y),
                    this.field_6011.method_12789(RIGHT_HOOK_Z)
            );
        }
        return rightHookPos;
    }

    public boolean hasLeftHook() {
        return this.field_6011.method_12789(HAS_LEFT_HOOK);
    }

    public boolean hasRightHook() {
        return this.field_6011.method_12789(HAS_RIGHT_HOOK);
    }

    /**
     * Checks if the marker is ready for testing.
     * Only checks if both hooks are set.
     */
    public boolean isReady() {
        // Both flags must be true; the stored positions themselves are not checked.
        return hasLeftHook() && hasRightHook();
    }

    public void setOwnerUuid(UUID uuid) {
        this.ownerUuid = uuid;
        // ofNullable lets a null argument empty the entry, after which getOwnerUuid returns null.
        this.field_6011.method_12778(OWNER_UUID, Optional.ofNullable(uuid));
    }

    public UUID getOwnerUuid() {
        // A null field falls back to the entry and keeps what it finds; an empty entry keeps
        // returning null.
        if (ownerUuid == null) {
            ownerUuid = this.field_6011.method_12789(OWNER_UUID).orElse(null);
        }
        return ownerUuid;
    }

    public class_243 getMarkerPosition() {
        // Position of the marker itself, unlike getHookOrigin, which uses the rider when there is
        // one.
        return method_19538();
    }

    // Right-clicking the marker with an empty hand starts the hook test.
    public class_1269 method_5664(class_1657 player, class_243 hitVec, class_1268 hand) {
        // Branch order matters: the defective selector is checked first, then the normal selector,
        // then any other item, and only an empty hand reaches the normal test.
        class_1799 heldItem = player.method_5998(hand);

        // Check if player is holding a defective hook selector
        if (!heldItem.method_7960() && heldItem.method_7909() instanceof VMEHookSelectorDefectiveItem) {
            // Handle as defective hook selector - check readiness here
            if (!isReady()) {
                // Unlike the empty-hand path, an unready marker clicked with a defective selector
                // sends no message and returns field_5811 instead of field_5814.
                return class_1269.field_5811;
            }

            // The test starts only on the server with a class_3222 player; the handler receives
            // the marker before the player is seated and before method_5768 runs on it, while the
            // client just returns field_5812.
            if (!method_37908().method_8608() && player instanceof class_3222 serverPlayer) {
                // Start the defective test
                VMETestHandler.startDefectiveHookTest(serverPlayer, this);

                // Mount the player to the marker (same as normal test)
                player.method_5804(this);
                player.method_5728(false);
                player.method_5660(true);

                // Remove the marker (same as normal test)
                method_5768();

                // Consume the item
                if (!player.method_7337()) {
                    // Exactly one item is used up, unless method_7337 is true for the player.
                    heldItem.method_7934(1);
                }
            }
            return class_1269.field_5812;
        }

        // Check if player is holding a normal hook selector
        if (!heldItem.method_7960() && heldItem.method_7909() instanceof VMEHookSelectorItem) {
            // Let the item handle this - pass so the item click goes through
            return class_1269.field_5811;
        }

        // Any non-empty item -> pass to item
        if (!heldItem.method_7960()) {
            // Any other held item returns field_5811, so the marker does not take over that item's
            // own use.
            return class_1269.field_5811;
        }

        // Reached only with an empty hand.
        if (!isReady()) {
            if (!method_37908().method_8608()) {
                player.method_43496(class_2561.method_43471("message.galdelix.vme_test.marker_not_ready"));
            }
            // The message is sent from the server side only; both sides return field_5814.
            return class_1269.field_5814;
        }

        if (!method_37908().method_8608() && player instanceof class_3222 serverPlayer) {
            // Same sequence as the defective branch; the method_5660(true) applied to the player
            // is undone by method_5793 when the player stops riding.
            VMETestHandler.startTest(serverPlayer, this);

            player.method_5804(this);
            player.method_5728(false);
            player.method_5660(true);

            method_5768();
        }

        return class_1269.field_5812;
    }

    @Override
    protected void method_5793(class_1297 passenger) {
        // Reverses the method_5660(true) that method_5664 applied when seating the player.
        super.method_5793(passenger);
        if (passenger instanceof class_1657 player) {
            player.method_5660(false);
        }
    }

    /**
     * Sets the locked yaw (facing direction).
     */
    public void setLockedYaw(float yaw) {
        // Sets only lockedYaw and yaw; the next method_5773 call copies the angle into field_6241
        // and field_6283.
        this.lockedYaw = yaw;
        method_36456(yaw);
    }

    /**
     * Gets the locked yaw (facing direction).
     */
    public float getLockedYaw() {
        return lockedYaw;
    }

    public class_243 getHookOrigin() {
        // With a player rider the origin is one block above that rider, e.g. a rider at (10, 64,
        // 5) gives (10, 65, 5); with no rider or a non-player rider it is 0.5 above the marker.
        if (method_31483() instanceof class_1657 player) {
            // One block above the rider's position
            return player.method_19538().method_1031(0.0, 1.0, 0.0);
        }
        // Fallback: mount height 0.5
        return method_19538().method_1031(0.0, 0.5, 0.0);
    }

    /**
     * Registers nothing, so GeckoLib has no controllers to run for this entity.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // No animation controllers
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    @Override
    public double getTick(Object object) {
        // Ignores the argument and returns this entity's field_6012.
        return this.field_6012;
    }

}
