// Stand-in for Danny's AoT ODMTickHandler: client ODM physics each tick — hooks fly out, latch, and pull/orbit the local player
// (the pull is a force added each tick, lifting when the hook is above; the swing across the line to the hook is held to the
// orbit speed), burning gas every getGasTickInterval() ticks; the hook state is sent to the server (ODMHookUpdatePayload).
package daot;

import daot.network.ODMHookUpdatePayload;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_746;

public class ODMTickHandler {
    private static final Map<UUID, HookPoint> leftHooks = new HashMap<>();
    private static final Map<UUID, HookPoint> rightHooks = new HashMap<>();
    private static final Map<UUID, Double> boostLevels = new HashMap<>();
    private static boolean currentlyBoosting;
    private static int gasTicks;
    private static ODMHookUpdatePayload lastSent;
    private static boolean leftWasDown;
    private static boolean rightWasDown;

    public static void tick(class_310 client) {
        class_746 player = client.field_1724;
        if (player == null) return;
        HookPoint left = hook(leftHooks, player.method_5667());
        HookPoint right = hook(rightHooks, player.method_5667());
        if (!isWearingODMGear(player)) {
            left.release();
            right.release();
        }
        class_243 anchor = player.method_19538().method_1031(0.0, 0.8, 0.0);
        boolean leftDown = CombatModeState.isLeftHookDown(), rightDown = CombatModeState.isRightHookDown();
        if (leftDown != leftWasDown) keyChanged(client, left, leftDown, anchor);
        if (rightDown != rightWasDown) keyChanged(client, right, rightDown, anchor);
        leftWasDown = leftDown;
        rightWasDown = rightDown;
        if (left.active && left.position != null && left.position.method_1022(anchor) > getMaxHookDistance()) left.startRetract(anchor);
        if (right.active && right.position != null && right.position.method_1022(anchor) > getMaxHookDistance()) right.startRetract(anchor);
        left.tick(anchor);
        right.tick(anchor);
        if (left.active || right.active) applyHookMovement(player, left, right);
        ODMHookUpdatePayload payload = new ODMHookUpdatePayload(left.active, left.isExtending, left.isRetracting, x(left), y(left), z(left), -1,
                right.active, right.isExtending, right.isRetracting, x(right), y(right), z(right), -1);
        if (!payload.equals(lastSent) && ClientPlayNetworking.canSend(ODMHookUpdatePayload.TYPE)) {
            ClientPlayNetworking.send(payload);
            lastSent = payload;
        }
    }

    private static void keyChanged(class_310 client, HookPoint hook, boolean down, class_243 anchor) {
        if (!down) {
            hook.startRetract(anchor);
            return;
        }
        class_239 hit = client.field_1765;
        if (hit != null && hit.method_17783() != class_239.class_240.field_1333 && hit.method_17784().method_1022(anchor) <= getMaxHookDistance()) {
            hook.fire(anchor, hit.method_17784());
            ODMSoundManager.playLocalOneShot(ModSounds.HOOK_SHOOT_1, 1.0F, 1.0F);
        }
    }

    private static double x(HookPoint h) { return h.position == null ? 0.0 : h.position.field_1352; }
    private static double y(HookPoint h) { return h.position == null ? 0.0 : h.position.field_1351; }
    private static double z(HookPoint h) { return h.position == null ? 0.0 : h.position.field_1350; }

    private static HookPoint hook(Map<UUID, HookPoint> hooks, UUID player) {
        HookPoint h = hooks.get(player);
        if (h == null) hooks.put(player, h = new HookPoint());
        return h;
    }

    public static HookPoint getLeftHook() {
        class_746 player = class_310.method_1551().field_1724;
        return player == null ? null : hook(leftHooks, player.method_5667());
    }

    public static HookPoint getRightHook() {
        class_746 player = class_310.method_1551().field_1724;
        return player == null ? null : hook(rightHooks, player.method_5667());
    }

    public static void setBoosting(boolean boosting) { currentlyBoosting = boosting; }

    private static boolean isWearingODMGear(class_746 player) {
        return DannysAot.isODMGear(player.method_6118(class_1304.field_6174).method_7909())
                || DannysAot.isODMGear(player.method_6118(class_1304.field_6172).method_7909())
                || player.method_6118(class_1304.field_6172).method_7909() instanceof ODMHarnessItem;
    }

    private static class_1799 gearStack(class_746 player) {
        class_1799 chest = player.method_6118(class_1304.field_6174);
        if (DannysAot.isODMGear(chest.method_7909())) return chest;
        return player.method_6118(class_1304.field_6172);
    }

    private static int getGasTickInterval() { return ODMConfig.get().gasTickInterval; }
    private static double getBasePullSpeed() { return ModConfig.get().basePullSpeed; }
    private static double getDualHookPullMultiplier() { return ModConfig.get().dualHookPullMultiplier; }
    private static double getDualHookBoostPullMultiplier() { return ModConfig.get().dualHookBoostPullMultiplier; }
    private static double getBaseOrbitSpeed() { return ModConfig.get().baseOrbitSpeed; }
    private static double getBoostOrbitMultiplier() { return ModConfig.get().boostOrbitMultiplier; }
    private static double getUpwardLift() { return ModConfig.get().upwardLift; }
    private static double getMaxHookDistance() { return ModConfig.get().maxHookDistance; }

    private static void applyHookMovement(class_746 player, HookPoint leftHand, HookPoint rightHand) {
        boolean left = leftHand.active && !leftHand.isExtending && !leftHand.isRetracting && leftHand.position != null;
        boolean right = rightHand.active && !rightHand.isExtending && !rightHand.isRetracting && rightHand.position != null;
        if (!left && !right) return;
        UUID id = player.method_5667();
        if (++gasTicks >= getGasTickInterval()) {
            gasTicks = 0;
            int cost = currentlyBoosting ? ODMConfig.get().gasConsumptionBoost : ODMConfig.get().gasConsumption;
            if (!DannysAot.consumeGasFromGear(gearStack(player), cost, player)) return;
        }
        class_243 target = left && right ? leftHand.position.method_1019(rightHand.position).method_1021(0.5)
                : left ? leftHand.position : rightHand.position;
        class_243 toward = target.method_1020(player.method_19538()).method_1029();
        double boost = boostLevels.getOrDefault(id, 0.0);
        double pull = getBasePullSpeed() * (left && right ? getDualHookPullMultiplier() : 1.0) * (1.0 + boost);
        if (left && right && currentlyBoosting) pull *= getDualHookBoostPullMultiplier();
        class_243 velocity = player.method_18798().method_1021(0.98).method_1019(toward.method_1021(pull));
        if (player.method_23318() < target.field_1351) velocity = velocity.method_1031(0.0, getUpwardLift(), 0.0);
        // the swing around the hook (across the line to it) is held to the orbit speed; the pull itself is not
        double maxOrbit = getBaseOrbitSpeed() * 1.5 * (currentlyBoosting ? getBoostOrbitMultiplier() : 1.0);
        class_243 along = toward.method_1021(velocity.method_1026(toward)), across = velocity.method_1020(along);
        if (across.method_1033() > maxOrbit) velocity = along.method_1019(across.method_1029().method_1021(maxOrbit));
        player.method_18799(velocity);
        ModConfig c = ModConfig.get();
        boostLevels.put(id, currentlyBoosting ? Math.min(1.0, boost + c.boostRampRate) : Math.max(0.0, boost - c.boostDecayRate));
    }
}
