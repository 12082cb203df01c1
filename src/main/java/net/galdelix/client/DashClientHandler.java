/*
 * Applies server-approved dash impulses on the client and then keeps the dash speed up for a few
 * ticks. handleApprovedDash runs on the client thread, writes the gas value the server sent back
 * onto the worn gear, calls beginDash and spawns a trail of particles behind the player. beginDash
 * records the dash in static fields that only preserveAfterOdm and reset read or clear.
 * preserveAfterOdm must be called on later ticks for the same player, and it tops velocity back up
 * along the dash direction toward a strength that falls linearly to zero. Once the window has
 * passed, or the player changes, preserveAfterOdm calls reset.
 */
package net.galdelix.client;

import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_746;
import net.galdelix.network.ApprovedDashPacket;
import net.galdelix.util.OdmGearAccess;

public final class DashClientHandler {
    /**
     * Length of the window during which preserveAfterOdm keeps topping up speed, counted from the
     * tick beginDash ran.
     */
    private static final int PRESERVE_TICKS = 5;

    private static UUID dashPlayerUuid;
    private static class_243 dashDirection = class_243.field_1353;
    private static double dashStrength;
    private static int dashStartTick;
    private static int dashExpirationTick;
    private static boolean upwardDash;
    private static boolean threeDimensionalDash;

    private DashClientHandler() {
    }

    public static void handleApprovedDash(ApprovedDashPacket packet, ClientPlayNetworking.Context context) {
        context.client().execute(() -> {
            if (context.player() == null || context.player().method_37908() == null) {
                return;
            }

            class_243 impulse = new class_243(packet.impulseX(), packet.impulseY(), packet.impulseZ());
            // An impulse whose squared length is below 1e-6 (shorter than 0.001) is treated as no
            // dash, so nothing changes, not even the gas.
            if (impulse.method_1027() < 1.0E-6D) {
                return;
            }

            // gasSlot is only read when chestSlot is true; otherwise the gear comes from
            // OdmGearAccess.getLegGear.
            class_1304 gasSlot = packet.chestSlot() ? class_1304.field_6174 : class_1304.field_6172;
            class_1799 gear = packet.chestSlot() ? context.player().method_6118(gasSlot) : OdmGearAccess.getLegGear(context.player());
            // Gas is written only when gear is present, so an empty slot leaves the server's
            // remaining-gas value unused.
            if (!gear.method_7960()) {
                OdmGearAccess.setGas(context.player(), gear, packet.remainingGas());
            }

            beginDash(context.player(), impulse, packet.lookDirectionDash());
            class_243 look = impulse.method_1029();
            // The particle origin sits 0.8 above the player's position and 0.5 behind it, opposite
            // the normalised dash direction.
            class_243 backPos = context.player().method_19538().method_1031(0, 0.8, 0).method_1020(look.method_1021(0.5));
            for (int i = 0; i < 15; i++) {
                // Each offset is (random in [0,1) minus 0.5) times 0.4, so each particle lands
                // within 0.2 of the origin on every axis, drifting backwards at 0.2 times the dash
                // direction.
                double offsetX = (context.player().method_59922().method_43058() - 0.5) * 0.4;
                double offsetY = (context.player().method_59922().method_43058() - 0.5) * 0.4;
                double offsetZ = (context.player().method_59922().method_43058() - 0.5) * 0.4;
                context.player().method_37908().method_8406(class_2398.field_11204,
                        backPos.field_1352 + offsetX,
                        backPos.field_1351 + offsetY,
                        backPos.field_1350 + offsetZ,
                        -look.field_1352 * 0.2,
                        -look.field_1351 * 0.2,
                        -look.field_1350 * 0.2);
            }
        });
    }

    public static void beginDash(class_746 player, class_243 impulse) {
        beginDash(player, impulse, false);
    }

    public static void beginDash(class_746 player, class_243 impulse, boolean lookDirectionDash) {
        // Uses the same near-zero threshold as handleApprovedDash, so a dash that starts here
        // always has a usable direction to normalise.
        if (player == null || impulse.method_1027() < 1.0E-6D) {
            return;
        }

        dashPlayerUuid = player.method_5667();
        dashDirection = impulse.method_1029();
        // The direction is stored normalised and the magnitude is stored separately, so
        // preserveAfterOdm can scale the direction to any target strength.
        dashStrength = impulse.method_1033();
        dashStartTick = player.field_6012;
        dashExpirationTick = player.field_6012 + PRESERVE_TICKS;
        threeDimensionalDash = lookDirectionDash;
        // A non-look dash counts as upward when more than half of its unit direction is vertical.
        // Because of Math.abs, a steep downward direction also takes this branch.
        upwardDash = !lookDirectionDash && Math.abs(dashDirection.field_1351) > 0.5;

        class_243 current = player.method_18798();
        // A look-direction dash adds the whole impulse. An upward dash only raises vertical speed
        // to the impulse's, keeping horizontal speed. Otherwise the horizontal parts are added and
        // any falling speed is cancelled to zero.
        if (threeDimensionalDash) {
            player.method_18799(current.method_1019(impulse));
        } else if (upwardDash) {
            player.method_18800(current.field_1352, Math.max(current.field_1351, impulse.field_1351), current.field_1350);
        } else {
            player.method_18800(
                    current.field_1352 + impulse.field_1352,
                    Math.max(0.0, current.field_1351),
                    current.field_1350 + impulse.field_1350);
        }
    }

    public static void preserveAfterOdm(class_746 player) {
        // A missing player, a different player than the one who dashed, or a tick at or past
        // dashStartTick + PRESERVE_TICKS ends the dash. The top-up therefore runs for elapsed
        // ticks 0 to 4 only.
        if (player == null || dashPlayerUuid == null || !dashPlayerUuid.equals(player.method_5667()) || player.field_6012 >= dashExpirationTick) {
            reset();
            return;
        }

        int elapsedTicks = Math.max(0, player.field_6012 - dashStartTick);
        // The target decays linearly. For example, with strength 2.0 after 2 ticks it is 2.0 × (1
        // − 2/5) = 1.2, and after 4 ticks it is 0.4.
        double targetStrength = dashStrength * (1.0 - (elapsedTicks / (double) PRESERVE_TICKS));
        class_243 current = player.method_18798();

        if (threeDimensionalDash) {
            // The speed is measured as the velocity's component along the full 3D direction, and
            // only the shortfall is added, so faster motion is never slowed.
            double currentDashSpeed = current.method_1026(dashDirection);
            if (currentDashSpeed < targetStrength) {
                player.method_18799(current.method_1019(dashDirection.method_1021(targetStrength - currentDashSpeed)));
            }
            return;
        } else if (upwardDash) {
            // For an upward dash, vertical speed is kept at least at the decaying target, and
            // horizontal speed is left untouched.
            player.method_18800(current.field_1352, Math.max(current.field_1351, targetStrength), current.field_1350);
            return;
        }

        // The ground case measures only the horizontal component. The added vector still carries
        // the direction's vertical part, and then vertical speed is floored at zero.
        double currentDashSpeed = current.field_1352 * dashDirection.field_1352 + current.field_1350 * dashDirection.field_1350;
        if (currentDashSpeed < targetStrength) {
            current = current.method_1019(dashDirection.method_1021(targetStrength - currentDashSpeed));
        }
        player.method_18800(current.field_1352, Math.max(0.0, current.field_1351), current.field_1350);
    }

    /**
     * Clears every dash field back to the values that make preserveAfterOdm bail out immediately.
     */
    public static void reset() {
        dashPlayerUuid = null;
        dashDirection = class_243.field_1353;
        dashStrength = 0.0;
        dashStartTick = 0;
        dashExpirationTick = 0;
        upwardDash = false;
        threeDimensionalDash = false;
    }
}
