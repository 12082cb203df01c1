/*
 * Runs a client-side mode that, while the local player rides a living shifter titan, moves the
 * camera, plays heartbeat, tension and steam cues, and draws flesh visuals. toggle binds the mode
 * to the ridden titan's entity id. tick, positionConsciousnessCamera and renderWorld each recheck
 * that the player still controls that same titan and do nothing otherwise; tick also ends the mode
 * when the check fails, and the HUD overlay checks only that a titan is ridden. Outside first
 * person, the camera orbits inside a textured sphere around a scaled copy of the player, placed
 * where the titan seats its rider. That seat is found by running the titan's rider positioning
 * with a capturing callback, while static flags report that a dismount is being simulated or
 * drawn. In first person a translucent full-screen flesh tile is drawn instead.
 */
package net.galdelix.client.consciousness;

import com.mojang.blaze3d.systems.RenderSystem;

import daot.ShifterHeadCameraAnchor;
import daot.ShifterMarkTracker;
import daot.ShifterTitan;
import daot.TestShifterCameraAnchor;
import daot.TestShifterTitanEntity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_1109;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1921;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3532;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5498;
import net.minecraft.class_746;
import net.minecraft.class_9779;
import net.galdelix.mixin.client.CameraPositionInvoker;
import net.galdelix.mixin.client.EntityPositionRiderInvoker;

import org.joml.Vector3f;
import org.lwjgl.opengl.GL11;

/**
 * Client-side state and drawing for the consciousness view.
 * <p>
 * While riding a shifter titan, the local camera is redirected and a fullbright flesh shell is drawn
 * around a copy of the shifter at its seat; first person gets a screen-space flesh overlay instead.
 */
@Environment(EnvType.CLIENT)
public final class ConsciousnessViewClient {
    /**
     * Shared by the sphere, the tendrils and the HUD overlay, each of which samples only the tile
     * bounded below.
     */
    private static final class_2960 FLESH_TEXTURE = class_2960.method_60655("galdelix", "textures/entity/consciousness.png");
    /**
     * The sphere is a 32 by 16 grid, so one sphere is 512 quads.
     */
    private static final int SPHERE_LONGITUDE_SEGMENTS = 32;
    private static final int SPHERE_LATITUDE_SEGMENTS = 16;
    /**
     * Each tendril is 9 segments of 6-sided sleeves, giving 54 quads per tendril and 810 for the
     * 15 tendrils.
     */
    private static final int TENDRIL_SEGMENTS = 9;
    private static final int TENDRIL_SIDES = 6;
    /**
     * Shell radius in blocks around the sphere centre. Tendrils end at 0.98 of it, just inside the
     * shell.
     */
    private static final float PLAYER_SPHERE_RADIUS = 4.0F;
    /**
     * Alpha out of 255 for sphere vertices; the HUD overlay uses it as 176 / 255, about 0.69.
     */
    private static final int FLESH_ALPHA = 176;
    /**
     * Used both as the copy's scale and as the height of the sphere centre and camera focus above
     * the seat position.
     */
    private static final float SHIFTER_RENDER_SCALE = 1.35F;
    /**
     * True only inside renderLocalShifter's try block, and cleared in its finally block even if
     * drawing throws.
     */
    private static boolean renderingDismountCopy;
    // Bounds of the flesh tile within the 2048x2048 texture.
    private static final float TEXTURE_U_MIN = 0.0F;
    /**
     * About 0.114. V runs from about 0.101 to about 0.202, matching the 234 by 206 pixel region at
     * (0, 207) that the HUD overlay draws.
     */
    private static final float TEXTURE_U_MAX = 234.0F / 2048.0F;
    private static final float TEXTURE_V_MIN = 207.0F / 2048.0F;
    private static final float TEXTURE_V_MAX = (207.0F + 206.0F) / 2048.0F;

    /**
     * Set only by toggle; cleared by tick's validity check, reset and deactivate.
     */
    private static boolean active;
    /**
     * Integer.MIN_VALUE while inactive. Compared with the ridden titan's id, so moving to another
     * titan ends the session.
     */
    private static int activeVehicleId = Integer.MIN_VALUE;
    /**
     * Countdowns in client ticks; each action fires when its counter is decremented to zero or
     * below.
     */
    private static int heartbeatTicks;
    private static int tensionTicks;
    private static int steamSoundTicks;
    private static int regenerationTicks;
    /**
     * NaN means no baseline yet, which makes detectRegeneration skip the titan-health comparison
     * once.
     */
    private static float previousTitanHealth = Float.NaN;
    /**
     * True only while dismountShifterPosition runs the titan's rider positioning.
     */
    private static boolean calculatingDismountPosition;

    /**
     * Only static members exist, so the class is never instantiated.
     */
    private ConsciousnessViewClient() {
    }

    /**
     * Call once during client initialisation; each call adds another world-render and HUD
     * listener.
     */
    public static void register() {
        WorldRenderEvents.LAST.register(ConsciousnessViewClient::renderWorld);
        HudRenderCallback.EVENT.register(ConsciousnessViewClient::renderFirstPersonFleshOverlay);
    }

    /**
     * Turns the mode off if it is on, otherwise turns it on for the currently controlled titan.
     * Both outcomes and the refusal post a translated action-bar message.
     */
    public static void toggle(class_310 client) {
        class_746 player = client.field_1724;
        if (player == null) {
            return;
        }
        if (active) {
            deactivate(player, "message.galdelix.consciousness.disabled");
            return;
        }
        class_1309 titan = controlledTitan(player);
        if (titan == null) {
            player.method_7353(class_2561.method_43471("message.galdelix.consciousness.requires_titan"), true);
            return;
        }
        active = true;
        activeVehicleId = titan.method_5628();
        // The first heartbeat plays on the second tick and the first tension sound on the
        // eighteenth.
        heartbeatTicks = 2;
        tensionTicks = 18;
        steamSoundTicks = 0;
        regenerationTicks = 0;
        // Seeds the health baseline so the first tick compares against a real value rather than
        // NaN.
        previousTitanHealth = titan.method_6032();
        player.method_7353(class_2561.method_43471("message.galdelix.consciousness.enabled"), true);
    }

    /**
     * Expected once per client tick. Dismounting, the titan or player dying, the titan starting to
     * dismount, or switching vehicles ends the session here without a chat message.
     */
    public static void tick(class_310 client) {
        if (!active) {
            return;
        }
        class_746 player = client.field_1724;
        class_1309 titan = player == null ? null : controlledTitan(player);
        if (player == null || client.field_1687 == null || titan == null || titan.method_5628() != activeVehicleId) {
            active = false;
            resetTransientState();
            return;
        }
        // Runs before the sound timers so a regeneration detected this tick already spawns steam
        // below.
        detectRegeneration(player, titan);
        if (--heartbeatTicks <= 0) {
            // Max with 1 avoids dividing by zero. For example, 50 of 200 gives 0.25: pitch 0.68 +
            // 0.25 * 0.16 = 0.72, and the next beat comes after 19 ticks instead of 27.
            float healthRatio = titan.method_6032() / Math.max(1.0F, titan.method_6063());
            float pitch = class_3532.method_16439(healthRatio, 0.68F, 0.84F);
            playLocal(client, class_3417.field_38068, 0.58F, pitch);
            heartbeatTicks = healthRatio < 0.30F ? 19 : 27;
        }
        if (--tensionTicks <= 0) {
            // Pitch is randomised between 0.48 and 0.64. The next delay is 42 plus a random 0 to
            // 44, so 42 to 86 ticks.
            playLocal(client, class_3417.field_15180, 0.20F, 0.48F + client.field_1687.field_9229.method_43057() * 0.16F);
            tensionTicks = 42 + client.field_1687.field_9229.method_43048(45);
        }
        if (regenerationTicks > 0) {
            regenerationTicks--;
            spawnInteriorSteam(client);
            // steamSoundTicks starts at 0, so the first hiss of a window plays at once and then
            // every 34 ticks while the window lasts.
            if (--steamSoundTicks <= 0) {
                playLocal(client, class_3417.field_15102, 0.16F, 1.65F);
                steamSoundTicks = 34;
            }
        }
    }

    /**
     * Same as deactivate but silent. Heartbeat and tension counters are left as they are, because
     * toggle reseeds them on activation.
     */
    public static void reset() {
        active = false;
        resetTransientState();
    }

    /**
     * Only true for the client's own player while riding a valid titan. Unlike the other checks,
     * it does not compare the titan with activeVehicleId.
     */
    public static boolean isActiveFor(class_746 player) {
        return active && player == class_310.method_1551().field_1724 && controlledTitan(player) != null;
    }

    public static boolean isRenderingDismountCopy() {
        return renderingDismountCopy;
    }

    /**
     * Lets callers treat the seat capture and the copy's draw the same way.
     */
    public static boolean isSimulatingDismount() {
        return calculatingDismountPosition || renderingDismountCopy;
    }

    /**
     * Overrides the camera position through the CameraPositionInvoker interface on the camera,
     * leaving rotation alone. When the mode is not valid, nothing changes.
     */
    public static void positionConsciousnessCamera(class_4184 camera, float tickDelta) {
        class_310 client = class_310.method_1551();
        class_746 player = client.field_1724;
        class_1309 titan = player == null ? null : controlledTitan(player);
        if (!active || player == null || titan == null || titan.method_5628() != activeVehicleId) {
            return;
        }

        CameraPositionInvoker positionInvoker = (CameraPositionInvoker) camera;
        if (client.field_1690.method_31044() != class_5498.field_26664) {
            // Orbit the camera around the dismounted shifter copy instead of the titan, using the
            // camera's current yaw and pitch as the orbit direction.
            class_243 shifterPosition = dismountShifterPosition(player, titan, tickDelta);
            class_243 focus = shifterPosition.method_1031(0.0, SHIFTER_RENDER_SCALE, 0.0);
            double yawRadians = Math.toRadians(camera.method_19330());
            double pitchRadians = Math.toRadians(camera.method_19329());
            double horizontal = Math.cos(pitchRadians);
            // Forward vector from yaw and pitch in degrees. Yaw 0 and pitch 0 gives (0, 0, 1), so
            // the camera ends up 1.85 blocks toward negative Z from the focus, looking back at it.
            double forwardX = -Math.sin(yawRadians) * horizontal;
            double forwardY = -Math.sin(pitchRadians);
            double forwardZ = Math.cos(yawRadians) * horizontal;

            // The focus is the sphere centre, so a distance of 1.85 keeps the camera well inside
            // the 4-block shell.
            double cameraDistance = 1.85;
            positionInvoker.galdelix$setPosition(
                focus.field_1352 - forwardX * cameraDistance,
                focus.field_1351 - forwardY * cameraDistance,
                focus.field_1350 - forwardZ * cameraDistance
            );
            return;
        }

        // In first person the camera sits at the titan's head-top point.
        class_243 cockpitPosition = titanHeadTopPosition(titan, tickDelta);
        positionInvoker.galdelix$setPosition(cockpitPosition.field_1352, cockpitPosition.field_1351, cockpitPosition.field_1350);
    }

    /**
     * Returns the vehicle only if it is both living and a ShifterTitan, is not dismounting, and
     * both it and the player pass method_5805; otherwise null.
     */
    private static class_1309 controlledTitan(class_746 player) {
        class_1297 vehicle = player.method_5854();
        return vehicle instanceof class_1309 living && vehicle instanceof ShifterTitan shifter
            && !shifter.isDismounting() && living.method_5805() && player.method_5805() ? living : null;
    }

    /**
     * Opens or refreshes a 30-tick regeneration window. This happens when the titan's health rose
     * since the last tick by more than 0.001, which filters float noise. It also happens when the
     * player has status effect class_1294.field_5924 and is below full health.
     */
    private static void detectRegeneration(class_746 player, class_1309 titan) {
        float health = titan.method_6032();
        boolean titanHealing = !Float.isNaN(previousTitanHealth) && health > previousTitanHealth + 0.001F;
        boolean shifterHealing = player.method_6059(class_1294.field_5924)
            && player.method_6032() < player.method_6063();
        if (titanHealing || shifterHealing) {
            // Assigned rather than added, so continuous healing keeps the window at 30 without
            // growing it.
            regenerationTicks = 30;
        }
        // Stored every tick, so healing is measured tick to tick.
        previousTitanHealth = health;
    }

    /**
     * Spawns one particle on about 42% of calls, since the call returns when the random float
     * exceeds 0.42.
     */
    private static void spawnInteriorSteam(class_310 client) {
        if (client.field_1687 == null || client.field_1687.field_9229.method_43057() > 0.42F) {
            return;
        }
        class_243 camera = client.field_1773.method_19418().method_19326();
        Vector3f lookVector = client.field_1773.method_19418().method_19335();
        class_243 look = new class_243(lookVector.x(), lookVector.y(), lookVector.z());
        // Random offsets: sideways within ±1.2, vertically within ±0.8, and 1.2 to 3.0 blocks
        // ahead along the view direction.
        double side = (client.field_1687.field_9229.method_43058() - 0.5) * 2.4;
        double height = (client.field_1687.field_9229.method_43058() - 0.5) * 1.6;
        double distance = 1.2 + client.field_1687.field_9229.method_43058() * 1.8;
        // A horizontal perpendicular to the view. For a look of (0, 0, 1), atan2 gives π/2, plus
        // π/2 gives π, so the side offset lies along X.
        double yaw = Math.atan2(look.field_1350, look.field_1352) + Math.PI * 0.5;
        client.field_1687.method_8406(
            class_2398.field_11204,
            camera.field_1352 + look.field_1352 * distance + Math.cos(yaw) * side,
            camera.field_1351 + look.field_1351 * distance + height,
            camera.field_1350 + look.field_1350 * distance + Math.sin(yaw) * side,
            -look.field_1352 * 0.008,
            0.018,
            -look.field_1350 * 0.008
        );
    }

    /**
     * Plays the sound on this client's sound manager only.
     */
    private static void playLocal(class_310 client, class_3414 sound, float volume, float pitch) {
        client.method_1483().method_4873(class_1109.method_24877(sound, volume, pitch));
    }

    /**
     * Draws the shell, the tendrils and the scaled copy after the world. It returns early when the
     * mode is invalid, in first person, or when the consumer provider cannot be flushed on demand.
     */
    private static void renderWorld(WorldRenderContext context) {
        class_310 client = class_310.method_1551();
        class_746 player = client.field_1724;
        class_1309 titan = player == null ? null : controlledTitan(player);
        class_4587 poseStack = context.matrixStack();
        if (!active || titan == null || titan.method_5628() != activeVehicleId || poseStack == null || context.consumers() == null) {
            return;
        }
        float partialTick = context.tickCounter().method_60637(false);
        class_243 cameraPosition = context.camera().method_19326();
        boolean firstPerson = client.field_1690.method_31044() == class_5498.field_26664;
        if (firstPerson) {
            // First person shows the screen-space flesh overlay instead of the shell.
            return;
        }
        class_243 playerPosition = dismountShifterPosition(player, titan, partialTick);
        // Explicit per-layer flushing is needed below, so only an immediate provider is supported.
        if (!(context.consumers() instanceof class_4597.class_4598 consumers)) {
            return;
        }
        // Pending world geometry is flushed before depth is cleared, so the shell and copy draw
        // over everything already rendered.
        consumers.method_22993();
        RenderSystem.clear(GL11.GL_DEPTH_BUFFER_BIT, class_310.field_1703);

        // The pose stack is translated to the sphere centre relative to the camera, since world
        // rendering works in camera-relative coordinates.
        poseStack.method_22903();
        poseStack.method_22904(
            playerPosition.field_1352 - cameraPosition.field_1352,
            playerPosition.field_1351 + SHIFTER_RENDER_SCALE - cameraPosition.field_1351,
            playerPosition.field_1350 - cameraPosition.field_1350
        );
        class_1921 opaqueFlesh = class_1921.method_23578(FLESH_TEXTURE);
        renderFleshSphere(poseStack, consumers.getBuffer(opaqueFlesh), PLAYER_SPHERE_RADIUS);
        poseStack.method_22909();
        // The sphere layer is flushed before the tendrils and copy are drawn, fixing their draw
        // order.
        consumers.method_22994(opaqueFlesh);
        // The earlier translation was popped, so it is pushed and applied again for the tendrils.
        poseStack.method_22903();
        poseStack.method_22904(
            playerPosition.field_1352 - cameraPosition.field_1352,
            playerPosition.field_1351 + SHIFTER_RENDER_SCALE - cameraPosition.field_1351,
            playerPosition.field_1350 - cameraPosition.field_1350
        );
        class_1921 tendrilType = class_1921.method_24294(FLESH_TEXTURE, false);
        // Body yaw is interpolated by partialTick between player.field_6220 and player.field_6283,
        // so the tendrils follow the body's turn.
        renderFleshTendrils(poseStack, consumers.getBuffer(tendrilType), class_3532.method_17821(partialTick, player.field_6220, player.field_6283));
        poseStack.method_22909();
        consumers.method_22994(tendrilType);
        renderLocalShifter(player, titan, context, partialTick, cameraPosition, playerPosition);
        // Flushes whatever the copy's render added before later listeners run.
        consumers.method_22993();
    }

    /**
     * Emits one quad per latitude/longitude cell, from the south pole (phi -π/2) to the north
     * pole. The texture tile repeats every 8 cells, so it appears 4 times around and twice from
     * pole to pole. For example, latitude 9 has latitudeInTile 1 and takes V from 1/8 to 2/8 of
     * the tile.
     */
    private static void renderFleshSphere(class_4587 poseStack, class_4588 buffer, float radius) {
        class_4587.class_4665 pose = poseStack.method_23760();
        for (int latitude = 0; latitude < SPHERE_LATITUDE_SEGMENTS; latitude++) {
            double phi0 = -Math.PI * 0.5 + Math.PI * latitude / SPHERE_LATITUDE_SEGMENTS;
            double phi1 = -Math.PI * 0.5 + Math.PI * (latitude + 1) / SPHERE_LATITUDE_SEGMENTS;
            int latitudeInTile = latitude % 8;
            float v0 = class_3532.method_16439(latitudeInTile / 8.0F, TEXTURE_V_MIN, TEXTURE_V_MAX);
            float v1 = class_3532.method_16439((latitudeInTile + 1) / 8.0F, TEXTURE_V_MIN, TEXTURE_V_MAX);
            for (int longitude = 0; longitude < SPHERE_LONGITUDE_SEGMENTS; longitude++) {
                double theta0 = Math.PI * 2.0 * longitude / SPHERE_LONGITUDE_SEGMENTS;
                double theta1 = Math.PI * 2.0 * (longitude + 1) / SPHERE_LONGITUDE_SEGMENTS;
                int longitudeInTile = longitude % 8;
                float u0 = class_3532.method_16439(longitudeInTile / 8.0F, TEXTURE_U_MIN, TEXTURE_U_MAX);
                float u1 = class_3532.method_16439((longitudeInTile + 1) / 8.0F, TEXTURE_U_MIN, TEXTURE_U_MAX);
                addSphereVertex(buffer, pose, theta0, phi0, u0, v0, radius);
                addSphereVertex(buffer, pose, theta0, phi1, u0, v1, radius);
                addSphereVertex(buffer, pose, theta1, phi1, u1, v1, radius);
                addSphereVertex(buffer, pose, theta1, phi0, u1, v0, radius);
            }
        }
    }

    /**
     * Converts the angles to a unit direction and scales it by the radius. With theta 0 and phi 0
     * the vertex is (0, 0, radius).
     */
    private static void addSphereVertex(class_4588 buffer, class_4587.class_4665 pose,
                                        double theta, double phi, float u, float v, float radius) {
        float cosPhi = (float) Math.cos(phi);
        float unitX = cosPhi * (float) Math.sin(theta);
        float unitY = (float) Math.sin(phi);
        float unitZ = cosPhi * (float) Math.cos(theta);
        buffer.method_56824(pose, unitX * radius, unitY * radius, unitZ * radius)
            .method_1336(255, 255, 255, FLESH_ALPHA)
            .method_22913(u, v)
            .method_22922(class_4608.field_21444)
            .method_60803(15728880)
            .method_60831(pose, -unitX, -unitY, -unitZ);
    }

    /**
     * The 15 specs are written in body space (right, up, forward) relative to the sphere centre
     * and turned by body yaw. The table is a centre line plus mirrored left/right pairs with
     * opposite curl and twist signs. The array index doubles as each tendril's wave and texture
     * seed.
     */
    private static void renderFleshTendrils(class_4587 poseStack, class_4588 buffer, float bodyYaw) {
        TendrilSpec[] tendrils = {
            new TendrilSpec(0.00, 1.03, -0.20,  0.00, 0.86, -0.52, 0.085F, 0.24, 0.00),
            new TendrilSpec(-0.23, 0.86, -0.19, -0.56, 0.63, -0.54, 0.070F, -0.18, 0.12),
            new TendrilSpec(0.23, 0.86, -0.19,  0.56, 0.63, -0.54, 0.070F, 0.18, -0.12),
            new TendrilSpec(0.00, 0.42, -0.27,  0.00, 0.16, -0.99, 0.105F, 0.22, 0.00),
            new TendrilSpec(-0.29, 0.35, -0.08, -0.91, 0.25, -0.32, 0.080F, -0.16, 0.10),
            new TendrilSpec(0.29, 0.35, -0.08,   0.91, 0.25, -0.32, 0.080F, 0.16, -0.10),
            new TendrilSpec(0.00, -0.05, -0.24,  0.00, -0.20, -0.98, 0.090F, -0.20, 0.08),
            new TendrilSpec(-0.54, 0.34, 0.00, -0.97, 0.17, -0.18, 0.080F, 0.16, -0.10),
            new TendrilSpec(0.54, 0.34, 0.00,   0.97, 0.17, -0.18, 0.080F, -0.16, 0.10),
            new TendrilSpec(-0.57, 0.02, -0.02, -0.96, -0.18, -0.21, 0.055F, -0.12, 0.12),
            new TendrilSpec(0.57, 0.02, -0.02,  0.96, -0.18, -0.21, 0.055F, 0.12, -0.12),
            new TendrilSpec(-0.20, -0.48, -0.03, -0.49, -0.84, -0.24, 0.080F, 0.18, 0.06),
            new TendrilSpec(0.20, -0.48, -0.03,  0.49, -0.84, -0.24, 0.080F, -0.18, -0.06),
            new TendrilSpec(-0.20, -0.91, -0.02, -0.34, -0.92, -0.20, 0.055F, -0.12, 0.10),
            new TendrilSpec(0.20, -0.91, -0.02,  0.34, -0.92, -0.20, 0.055F, 0.12, -0.10)
        };
        for (int i = 0; i < tendrils.length; i++) {
            TendrilSpec spec = tendrils[i];
            class_243 bodyAnchor = rotatePlayerLocal(bodyYaw, spec.anchorRight, spec.anchorUp, spec.anchorForward);
            // Normalised, so the shell values in a spec need not be unit length.
            class_243 shellDirection = rotatePlayerLocal(bodyYaw, spec.shellRight, spec.shellUp, spec.shellForward).method_1029();
            // Tendrils run from points on the body to just inside the sphere shell.
            class_243 shellAnchor = shellDirection.method_1021(PLAYER_SPHERE_RADIUS * 0.98);
            renderTendril(buffer, poseStack.method_23760(), bodyAnchor, shellAnchor, spec.radius, spec.curl, spec.twist, i);
        }
    }

    /**
     * Yaw 0 maps right to (1, 0, 0) and forward to (0, 0, 1). For example, (0.29, 0.35, -0.08)
     * stays as it is. At yaw 90, right becomes (0, 0, 1) and forward becomes (-1, 0, 0).
     */
    private static class_243 rotatePlayerLocal(float bodyYaw, double right, double up, double forward) {
        double yaw = Math.toRadians(bodyYaw);
        class_243 rightVector = new class_243(Math.cos(yaw), 0.0, Math.sin(yaw));
        class_243 forwardVector = new class_243(-Math.sin(yaw), 0.0, Math.cos(yaw));
        return rightVector.method_1021(right).method_1031(0.0, up, 0.0).method_1019(forwardVector.method_1021(forward));
    }

    /**
     * Builds a frame around the straight body-to-shell axis, then offsets sampled points sideways
     * and upward. The helper is switched when the axis is close to vertical (|y| at least 0.86),
     * keeping the cross product from collapsing.
     */
    private static void renderTendril(class_4588 buffer, class_4587.class_4665 pose,
                                      class_243 bodyAnchor, class_243 shellAnchor, float baseRadius,
                                      double curl, double twist, int seed) {
        class_243 mainAxis = shellAnchor.method_1020(bodyAnchor).method_1029();
        class_243 reference = Math.abs(mainAxis.field_1351) < 0.86 ? new class_243(0.0, 1.0, 0.0) : new class_243(1.0, 0.0, 0.0);
        class_243 curveSide = mainAxis.method_1036(reference).method_1029();
        class_243 curveUp = curveSide.method_1036(mainAxis).method_1029();
        class_243[] points = new class_243[TENDRIL_SEGMENTS + 1];
        for (int segment = 0; segment <= TENDRIL_SEGMENTS; segment++) {
            double t = segment / (double) TENDRIL_SEGMENTS;
            // sin(πt) is zero at both ends, so the curve still meets both anchors. The seeded
            // secondary wave gives each tendril a different wiggle.
            double wave = Math.sin(Math.PI * t);
            double secondaryWave = Math.sin(Math.PI * 2.0 * t + seed * 0.73);
            points[segment] = bodyAnchor.method_35590(shellAnchor, t)
                .method_1019(curveSide.method_1021(wave * curl))
                .method_1019(curveUp.method_1021(wave * secondaryWave * (0.10 + Math.abs(twist))));
        }

        for (int segment = 0; segment < TENDRIL_SEGMENTS; segment++) {
            double t0 = segment / (double) TENDRIL_SEGMENTS;
            double t1 = (segment + 1) / (double) TENDRIL_SEGMENTS;
            // Thickness grows from 0.62 times the base at the body to 1.30 times at the shell; a
            // base of 0.08 gives about 0.050 up to 0.104.
            float radius0 = (float) (baseRadius * class_3532.method_16436(t0, 0.62, 1.30));
            float radius1 = (float) (baseRadius * class_3532.method_16436(t1, 0.62, 1.30));
            addTendrilSegment(buffer, pose, points[segment], points[segment + 1], radius0, radius1, (float) t0, (float) t1, seed);
        }
    }

    /**
     * Wraps one segment in a six-sided sleeve whose ring frame is built from that segment's own
     * direction. The switch to the X helper at |y| of 0.9 or more avoids a degenerate cross
     * product.
     */
    private static void addTendrilSegment(class_4588 buffer, class_4587.class_4665 pose,
                                          class_243 start, class_243 end, float startRadius, float endRadius,
                                          float v0Progress, float v1Progress, int seed) {
        class_243 axis = end.method_1020(start).method_1029();
        class_243 reference = Math.abs(axis.field_1351) < 0.9 ? new class_243(0.0, 1.0, 0.0) : new class_243(1.0, 0.0, 0.0);
        class_243 ringX = axis.method_1036(reference).method_1029();
        class_243 ringY = ringX.method_1036(axis).method_1029();
        for (int side = 0; side < TENDRIL_SIDES; side++) {
            double angle0 = Math.PI * 2.0 * side / TENDRIL_SIDES;
            double angle1 = Math.PI * 2.0 * (side + 1) / TENDRIL_SIDES;
            class_243 normal0 = ringX.method_1021(Math.cos(angle0)).method_1019(ringY.method_1021(Math.sin(angle0)));
            class_243 normal1 = ringX.method_1021(Math.cos(angle1)).method_1019(ringY.method_1021(Math.sin(angle1)));
            class_243 start0 = start.method_1019(normal0.method_1021(startRadius));
            class_243 start1 = start.method_1019(normal1.method_1021(startRadius));
            class_243 end0 = end.method_1019(normal0.method_1021(endRadius));
            class_243 end1 = end.method_1019(normal1.method_1021(endRadius));
            float u0 = class_3532.method_16439(side / (float) TENDRIL_SIDES, TEXTURE_U_MIN, TEXTURE_U_MAX);
            float u1 = class_3532.method_16439((side + 1) / (float) TENDRIL_SIDES, TEXTURE_U_MIN, TEXTURE_U_MAX);
            // V repeats the tile three times along a tendril. It is offset by 0.17 per seed so
            // neighbouring tendrils do not show the same pattern at the same spot.
            float v0 = class_3532.method_16439((v0Progress * 3.0F + seed * 0.17F) % 1.0F, TEXTURE_V_MIN, TEXTURE_V_MAX);
            float v1 = class_3532.method_16439((v1Progress * 3.0F + seed * 0.17F) % 1.0F, TEXTURE_V_MIN, TEXTURE_V_MAX);
            addTendrilVertex(buffer, pose, start0, normal0, u0, v0);
            addTendrilVertex(buffer, pose, end0, normal0, u0, v1);
            addTendrilVertex(buffer, pose, end1, normal1, u1, v1);
            addTendrilVertex(buffer, pose, start1, normal1, u1, v0);
        }
    }

    /**
     * Tinted 255/225/225 with alpha 238. Its normals point outward from the sleeve, unlike the
     * inward sphere normals.
     */
    private static void addTendrilVertex(class_4588 buffer, class_4587.class_4665 pose,
                                         class_243 position, class_243 normal, float u, float v) {
        buffer.method_56824(pose, (float) position.field_1352, (float) position.field_1351, (float) position.field_1350)
            .method_1336(255, 225, 225, 238)
            .method_22913(u, v)
            .method_22922(class_4608.field_21444)
            .method_60803(15728880)
            .method_60831(pose, (float) normal.field_1352, (float) normal.field_1351, (float) normal.field_1350);
    }

    /**
     * Anchor is a body-space point relative to the sphere centre, shell is a direction toward the
     * shell, radius is the base thickness, and curl and twist set the sideways and upward bulge.
     */
    private record TendrilSpec(double anchorRight, double anchorUp, double anchorForward,
                               double shellRight, double shellUp, double shellForward,
                               float radius, double curl, double twist) {
    }

    /**
     * Draws a scaled, fullbright copy of the local player at its dismount seat. The player is made
     * visible for the duration of the draw and its previous visibility is restored afterwards.
     */
    private static void renderLocalShifter(class_746 player, class_1309 titan,
                                           WorldRenderContext context, float partialTick,
                                           class_243 cameraPosition, class_243 playerPosition) {
        // Visibility and mark state are captured before anything changes, so the finally block can
        // restore them.
        boolean wasInvisible = player.method_5767();
        ShifterMarkTracker.MarkState previousMarkState =
            ShifterMarkTracker.getClientState(player.method_5667());
        String visualMarkType = ShifterMarkTracker.getMarkType(titan);
        boolean hasVisualMark = visualMarkType != null && !visualMarkType.isEmpty();
        if (hasVisualMark) {
            // Show the titan's mark on the copy while it is drawn; the previous state is restored below.
            ShifterMarkTracker.setClientState(player.method_5667(), visualMarkType, -1L, -1L);
        }
        player.method_5648(false);
        class_4587 poseStack = context.matrixStack();
        poseStack.method_22903();
        renderingDismountCopy = true;
        try {
            poseStack.method_22904(
                playerPosition.field_1352 - cameraPosition.field_1352,
                playerPosition.field_1351 - cameraPosition.field_1351,
                playerPosition.field_1350 - cameraPosition.field_1350
            );
            poseStack.method_22905(SHIFTER_RENDER_SCALE, SHIFTER_RENDER_SCALE, SHIFTER_RENDER_SCALE);
            // Drawn at the translated origin with the pose's scale. Yaw is interpolated between
            // player.field_5982 and method_36454.
            class_310.method_1551().method_1561().method_3954(
                player,
                0.0,
                0.0,
                0.0,
                class_3532.method_17821(partialTick, player.field_5982, player.method_36454()),
                partialTick,
                poseStack,
                context.consumers(),
                15728880
            );
        } finally {
            renderingDismountCopy = false;
            poseStack.method_22909();
            player.method_5648(wasInvisible);
            if (hasVisualMark) {
                // With no earlier state, an empty mark type with -1 times is written back rather
                // than leaving the titan's mark on the player.
                if (previousMarkState == null) {
                    ShifterMarkTracker.setClientState(player.method_5667(), "", -1L, -1L);
                } else {
                    ShifterMarkTracker.setClientState(
                        player.method_5667(),
                        previousMarkState.markType(),
                        previousMarkState.dismountedAtGameTime(),
                        previousMarkState.fadeStartedAtGameTime()
                    );
                }
            }
        }
    }

    /**
     * Runs the titan's rider positioning for the player with a callback that only records the
     * coordinates instead of moving anyone. If the callback fires more than once, the last value
     * wins. partialTick is used only by the fallback: 1.2 blocks below the head-top point when
     * nothing was captured.
     */
    public static class_243 dismountShifterPosition(class_746 player, class_1309 titan,
                                                    float partialTick) {
        class_243[] capturedPosition = new class_243[1];
        calculatingDismountPosition = true;
        try {
            ((EntityPositionRiderInvoker) titan).galdelix$positionRider(player, (passenger, x, y, z) ->
                capturedPosition[0] = new class_243(x, y, z));
        } finally {
            // Cleared in finally so a throwing positioning call cannot leave the flag stuck on.
            calculatingDismountPosition = false;
        }
        return capturedPosition[0] != null
            ? capturedPosition[0]
            : titanHeadTopPosition(titan, partialTick).method_1031(0.0, -1.2, 0.0);
    }

    /**
     * Takes the head point from the first available source. For TestShifterTitanEntity it uses the
     * absolute position from TestShifterCameraAnchor. Next it tries ShifterHeadCameraAnchor's
     * offset added to the titan's interpolated position. Otherwise it uses the interpolated feet
     * plus method_17682. Clearance is then added on top.
     */
    public static class_243 titanHeadTopPosition(class_1309 titan, float partialTick) {
        class_243 animatedHead = null;
        if (titan instanceof TestShifterTitanEntity) {
            animatedHead = TestShifterCameraAnchor.get(titan.method_5628());
        }
        if (animatedHead == null) {
            class_243 headOffset = ShifterHeadCameraAnchor.get(titan.method_5628());
            if (headOffset != null) {
                animatedHead = titan.method_30950(partialTick).method_1019(headOffset);
            }
        }
        if (animatedHead == null) {
            animatedHead = new class_243(
                class_3532.method_16436(partialTick, titan.field_6014, titan.method_23317()),
                class_3532.method_16436(partialTick, titan.field_6036, titan.method_23318()) + titan.method_17682(),
                class_3532.method_16436(partialTick, titan.field_5969, titan.method_23321())
            );
        }
        // Clamped to 1.75 through 4.5. Height 10 gives 1.3, raised to 1.75. Height 20 gives 2.6.
        // Height 40 gives 5.2, capped at 4.5.
        double headClearance = class_3532.method_15350(titan.method_17682() * 0.13, 1.75, 4.5);
        return animatedHead.method_1031(0.0, headClearance, 0.0);
    }

    /**
     * HUD hook that draws only in first person while isActiveFor holds.
     */
    private static void renderFirstPersonFleshOverlay(class_332 context, class_9779 tickCounter) {
        class_310 client = class_310.method_1551();
        class_746 player = client.field_1724;
        if (player == null || !isActiveFor(player) || client.field_1690.method_31044() != class_5498.field_26664) {
            return;
        }
        int width = context.method_51421();
        int height = context.method_51443();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Stretch the flesh tile over the whole screen at the shell's alpha.
        context.method_51422(1.0F, 1.0F, 1.0F, FLESH_ALPHA / 255.0F);
        // Stretches the 234 by 206 pixel region at (0, 207) of the 2048-square texture over the
        // full screen, the same tile the shell samples.
        context.method_25293(FLESH_TEXTURE, 0, 0, width, height, 0.0F, 207.0F, 234, 206, 2048, 2048);
        context.method_51452();
        // The colour and blend state are reset so later HUD elements are not tinted or blended.
        context.method_51422(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.disableBlend();
    }

    /**
     * Ends the mode and reports it with the given translation key on the action bar.
     */
    private static void deactivate(class_746 player, String messageKey) {
        active = false;
        resetTransientState();
        player.method_7353(class_2561.method_43471(messageKey), true);
    }

    /**
     * Heartbeat and tension counters are not touched here, because toggle sets them when the mode
     * starts.
     */
    private static void resetTransientState() {
        activeVehicleId = Integer.MIN_VALUE;
        previousTitanHealth = Float.NaN;
        regenerationTicks = 0;
        steamSoundTicks = 0;
    }
}
