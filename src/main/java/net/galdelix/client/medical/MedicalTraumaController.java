/*
 * Drives client-side trauma feedback from the local patient's medical view. tick runs once per
 * client tick, easing static smoothed levels toward targets taken from that view, decaying impact
 * kicks, emitting blood particles for each loaded player and scheduling heartbeat and breathing
 * sounds. onImpact adds a sudden blood splash and camera kick from a trauma packet. render and the
 * two camera offset methods only read this shared static state, scaled by client config, and reset
 * zeroes it all.
 */
package net.galdelix.client.medical;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1109;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_3532;
import net.minecraft.class_746;
import net.minecraft.class_9779;
import net.galdelix.GaldeLixConfig;
import net.galdelix.client.consciousness.ConsciousnessViewClient;
import net.galdelix.medical.BodyPart;
import net.galdelix.medical.MedicalState;
import net.galdelix.network.MedicalTraumaPacket;
import net.galdelix.util.TitanUtil;

public final class MedicalTraumaController {
    private static final class_2960 VIGNETTE = class_2960.method_60656("textures/misc/vignette.png");
    private static final class_2960 BLOOD_OVERLAY =
            class_2960.method_60655("galdelix", "textures/gui/medical/blood_overlay.png");
    /**
     * Leftover fractional particle count per player, pruned each tick to players still in the
     * world list.
     */
    private static final Map<UUID, Float> PARTICLE_ACCUMULATORS = new HashMap<>();

    /**
     * Smoothed 0..1 levels eased toward their targets in tick; render, audio and camera read these
     * rather than raw values, so effects fade in and out instead of snapping.
     */
    private static float externalBleeding;
    private static float internalBleeding;
    private static float bloodLoss;
    private static float pain;
    private static float critical;
    private static float concussion;
    /**
     * Screen blood that outlasts active bleeding: raised to the bleeding level, then decayed
     * slowly.
     */
    private static float bloodResidue;

    /**
     * Set by onImpact and decayed every tick; impactTicks counts down how long the pain edge shows
     * the hit part.
     */
    private static float impactBlood;
    private static float impactYaw;
    private static float impactPitch;
    private static int impactTicks;
    private static int heartbeatTicks;
    private static int breathingTicks;
    /**
     * Ever-increasing tick counter that drives the sine-based pulse and sway phases.
     */
    private static long visualTicks;
    private static BodyPart impactPart = BodyPart.TORSO;

    private MedicalTraumaController() {
    }

    public static void tick(class_310 client) {
        // Outside a world nothing updates, so the smoothed values stay frozen until one is loaded.
        if (client.field_1724 == null || client.field_1687 == null) {
            return;
        }
        visualTicks++;
        MedicalClientState.PatientView view = MedicalClientState.patient();
        // Each target is normalised to 0..1 against a saturation point, e.g. external bleeding
        // 0.55 gives 0.5 and anything at or above 1.1 gives 1; a blood level of 45 or lower gives
        // full loss.
        float externalTarget = class_3532.method_15363(view.externalBleeding() / 1.1F, 0.0F, 1.0F);
        float internalTarget = class_3532.method_15363(view.internalBleeding() / 0.8F, 0.0F, 1.0F);
        float lossTarget = class_3532.method_15363((100.0F - view.bloodLevel()) / 55.0F, 0.0F, 1.0F);
        float painTarget = class_3532.method_15363(view.highestPain() / 100.0F, 0.0F, 1.0F);
        float criticalTarget = switch (view.state()) {
            case UNCONSCIOUS -> 1.0F;
            case CRITICAL -> 0.86F;
            case UNSTABLE -> 0.46F;
            default -> 0.0F;
        };
        // Each speed is the fraction of the remaining gap closed per tick; at 0.035, blood loss
        // covers about 30% of a step change in ten ticks.
        externalBleeding = approach(externalBleeding, externalTarget, 0.12F);
        internalBleeding = approach(internalBleeding, internalTarget, 0.055F);
        bloodLoss = approach(bloodLoss, lossTarget, 0.035F);
        pain = approach(pain, painTarget, 0.1F);
        critical = approach(critical, criticalTarget, 0.06F);
        concussion = approach(concussion, view.concussion() ? 1.0F : 0.0F, 0.045F);
        // Blood on screen lingers and fades slowly once the bleeding stops
        if (externalTarget > 0.0F) {
            // Residue only ratchets up while bleeding, e.g. a target of 0.5 lifts it to at least
            // 0.36.
            bloodResidue = Math.max(bloodResidue, externalTarget * 0.72F);
        } else {
            // At 0.994 per tick the residue halves in roughly 115 ticks.
            bloodResidue *= 0.994F;
        }

        // Impact kicks decay geometrically every tick, whether or not new data arrives.
        impactBlood *= 0.955F;
        impactYaw *= 0.8F;
        impactPitch *= 0.78F;
        if (impactTicks > 0) {
            impactTicks--;
        }
        tickBloodParticles(client);
        tickAudio(client);
    }

    public static void onImpact(MedicalTraumaPacket packet) {
        // Strength is clamped to 0..1, so the impact window is 12 to 30 ticks, and max keeps a
        // longer window that is already running.
        float strength = class_3532.method_15363(packet.intensity(), 0.0F, 1.0F);
        impactPart = BodyPart.byId(packet.bodyPart()).orElse(BodyPart.TORSO);
        impactTicks = Math.max(impactTicks, 12 + Math.round(strength * 18.0F));
        if (packet.externalBlood() > 0.001F) {
            // Any external blood gives a splash of at least 0.3, reaching 1.0 at 1.1 external
            // blood, e.g. 0.55 gives 0.65.
            impactBlood = Math.max(impactBlood, class_3532.method_15363(0.3F + (packet.externalBlood() / 1.1F) * 0.7F, 0.0F, 1.0F));
            bloodResidue = Math.max(bloodResidue, impactBlood * 0.72F);
        }
        // Direction is in degrees; its sine gives the sideways yaw kick, so a hit from 90 degrees
        // at full strength adds 2.4.
        double direction = Math.toRadians(packet.relativeDirection());
        impactYaw += (float) Math.sin(direction) * strength * 2.4F;
        // Pitch always moves negative by at least 0.35 times strength times 1.75; at 0 degrees the
        // factor is 1.35, and at 180 it is floored at 0.35.
        impactPitch -= Math.max(0.35F, (float) Math.cos(direction) * 0.7F + 0.65F) * strength * 1.75F;
    }

    public static void render(class_332 graphics, class_9779 deltaTracker) {
        class_310 client = class_310.method_1551();
        class_746 player = client.field_1724;
        if (player == null || client.field_1687 == null || suppressForTitan(player)) {
            return;
        }
        int width = graphics.method_51421();
        int height = graphics.method_51443();
        float effects = class_3532.method_15363(GaldeLixConfig.client.medicalEffectIntensity, 0.0F, 1.0F);
        if (effects <= 0.001F) {
            return;
        }
        // Collapse takes the worst of internal bleeding, scaled blood loss and critical state.
        float collapse = Math.max(internalBleeding, Math.max(bloodLoss * 0.82F, critical));

        if (GaldeLixConfig.client.medicalScreenDistortion && collapse > 0.015F) {
            // Grey wash alpha runs from 12 to 54 at full intensity, e.g. a collapse of 0.5 gives
            // 33; it is shifted into the top byte of an ARGB colour.
            int washAlpha = Math.round((12.0F + 42.0F * collapse) * effects);
            graphics.method_25294(0, 0, width, height, (washAlpha << 24) | 0x706D69);
            drawVignette(graphics, width, height, collapse * effects, 0.035F, 0.025F, 0.025F, 0.80F);
        }
        // Unconscious players get a near-black overlay of alpha 190 at full intensity, drawn over
        // the wash.
        if (MedicalClientState.patient().state() == MedicalState.UNCONSCIOUS) {
            int alpha = Math.round(190.0F * effects);
            graphics.method_25294(0, 0, width, height, alpha << 24);
        }

        if (GaldeLixConfig.client.medicalBloodEffects) {
            // Fresh impacts dominate, then active bleeding, then residue at a lower weight.
            float visibleBlood = Math.max(impactBlood, Math.max(externalBleeding * 0.55F, bloodResidue * 0.46F));
            if (visibleBlood > 0.01F) {
                RenderSystem.enableBlend();
                RenderSystem.defaultBlendFunc();
                // Overlay alpha is capped at 0.82, and the shader colour is restored right after
                // so later draws are not tinted.
                RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, class_3532.method_15363(visibleBlood * effects, 0.0F, 0.82F));
                graphics.method_25293(BLOOD_OVERLAY, 0, 0, width, height, 0.0F, 0.0F, 1254, 1254, 1254, 1254);
                RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
            }
        }

        // Pulse frequency and depth both grow with pain; because the pulse peaks at pain times
        // effects and must exceed 0.16 to draw, a product at or below 0.16 never shows an edge.
        float pulse = (0.5F + 0.5F * (float) Math.sin(visualTicks * (0.16F + pain * 0.16F))) * pain * effects;
        if (pulse > 0.16F) {
            // A recent impact overrides the most painful part as the edge location.
            drawPainEdge(graphics, width, height, impactTicks > 0 ? impactPart : MedicalClientState.patient().highestPainPart(), pulse);
        }
        // Leaves render state at defaults for whatever draws next.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.defaultBlendFunc();
    }

    public static float cameraYawOffset() {
        if (!cameraEnabled()) {
            return 0.0F;
        }
        // Motion-sensitive mode scales camera effects down to 28 percent.
        float motionScale = GaldeLixConfig.client.medicalMotionSensitive ? 0.28F : 1.0F;
        float sway = (float) Math.sin(visualTicks * 0.105D) * concussion * 0.62F;
        // The impact kick plus concussion sway, multiplied by the configured intensity.
        return (impactYaw + sway) * motionScale * GaldeLixConfig.client.medicalEffectIntensity;
    }

    public static float cameraPitchOffset() {
        if (!cameraEnabled()) {
            return 0.0F;
        }
        float motionScale = GaldeLixConfig.client.medicalMotionSensitive ? 0.28F : 1.0F;
        // Uses a cosine at a different rate from yaw, so pitch and yaw sway out of step.
        float sway = (float) Math.cos(visualTicks * 0.073D) * concussion * 0.45F;
        return (impactPitch + sway) * motionScale * GaldeLixConfig.client.medicalEffectIntensity;
    }

    public static boolean cameraEnabled() {
        class_310 client = class_310.method_1551();
        return GaldeLixConfig.client.medicalCameraTrauma && client.field_1724 != null
                && !suppressForTitan(client.field_1724);
    }

    public static void reset() {
        externalBleeding = 0.0F;
        internalBleeding = 0.0F;
        bloodLoss = 0.0F;
        pain = 0.0F;
        critical = 0.0F;
        concussion = 0.0F;
        bloodResidue = 0.0F;
        impactBlood = 0.0F;
        impactYaw = 0.0F;
        impactPitch = 0.0F;
        impactTicks = 0;
        heartbeatTicks = 0;
        breathingTicks = 0;
        visualTicks = 0L;
        PARTICLE_ACCUMULATORS.clear();
    }

    private static void tickBloodParticles(class_310 client) {
        // Turning blood effects off drops all carry-over, so turning them back on starts fresh.
        if (!GaldeLixConfig.client.medicalBloodEffects) {
            PARTICLE_ACCUMULATORS.clear();
            return;
        }
        float particleScale = class_3532.method_15363(GaldeLixConfig.client.medicalParticleIntensity, 0.0F, 2.0F);
        Set<UUID> visible = new HashSet<>();
        for (class_1657 player : client.field_1687.method_18456()) {
            visible.add(player.method_5667());
            // The local player uses the larger of the synced rate and its own patient view.
            float rate = MedicalBleedingState.rate(player.method_5667());
            if (player == client.field_1724) {
                rate = Math.max(rate, MedicalClientState.patient().externalBleeding());
            }
            if (rate <= 0.001F || particleScale <= 0.001F) {
                PARTICLE_ACCUMULATORS.remove(player.method_5667());
                continue;
            }
            // Fractional emission carried over between ticks, at most three particles per tick
            float accumulator = PARTICLE_ACCUMULATORS.getOrDefault(player.method_5667(), 0.0F)
                    + Math.min(0.68F, rate * 0.24F * particleScale);
            // Per-tick gain is capped at 0.68, e.g. a rate of 1 at scale 1 adds 0.24, so about one
            // particle every four to five ticks.
            int emitted = 0;
            while (accumulator >= 1.0F && emitted < 3) {
                MedicalBloodParticleEmitter.spawnLeak(player, rate);
                accumulator -= 1.0F;
                emitted++;
            }
            PARTICLE_ACCUMULATORS.put(player.method_5667(), accumulator);
        }
        // Drops carry-over for players no longer in the world's player list.
        PARTICLE_ACCUMULATORS.keySet().retainAll(visible);
    }

    private static void tickAudio(class_310 client) {
        if (!GaldeLixConfig.client.medicalAudioEnabled || suppressForTitan(client.field_1724)) {
            return;
        }
        // Danger is the worst of internal bleeding, blood loss and critical state.
        float danger = Math.max(internalBleeding, Math.max(bloodLoss, critical));
        float volumeScale = class_3532.method_15363(GaldeLixConfig.client.medicalAudioVolume, 0.0F, 1.5F);
        // The pre-decrement sits after the short-circuit, so the countdown only advances while
        // danger is above 0.14; after reset the counter is 0, so the first beat plays at once.
        if (danger > 0.14F && --heartbeatTicks <= 0) {
            client.method_1483().method_4873(class_1109.method_24877(
                    class_3417.field_38068, (0.18F + danger * 0.52F) * volumeScale,
                    class_3532.method_16439(danger, 0.91F, 0.67F)));
            // The interval shrinks linearly from 34 toward 12 ticks as danger rises, floored at
            // 10, e.g. a danger of 0.5 gives 23; volume and pitch also follow danger.
            heartbeatTicks = Math.max(10, Math.round(class_3532.method_16439(danger, 34.0F, 12.0F)));
        }
        if ((danger > 0.58F || pain > 0.72F) && --breathingTicks <= 0) {
            client.method_1483().method_4873(class_1109.method_24877(
                    class_3417.field_14726, (0.10F + danger * 0.18F) * volumeScale,
                    class_3532.method_16439(danger, 1.05F, 0.78F)));
            // Breathing repeats every 48 to 71 ticks, randomised by the world's random source.
            breathingTicks = 48 + client.field_1687.field_9229.method_43048(24);
        }
    }

    private static void drawVignette(class_332 graphics, int width, int height, float intensity,
                                     float red, float green, float blue, float maxAlpha) {
        // Depth test and depth writes are turned off so the full-screen vignette is not occluded,
        // and both are restored after drawing.
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(red, green, blue, class_3532.method_15363(intensity * maxAlpha, 0.0F, maxAlpha));
        graphics.method_25291(VIGNETTE, 0, 0, -90, 0.0F, 0.0F, width, height, width, height);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
    }

    private static void drawPainEdge(class_332 graphics, int width, int height, BodyPart part, float amount) {
        // Pain edge alpha tops out at 42 of 255, so edges stay faint even at full pain.
        int alpha = Math.round(class_3532.method_15363(amount, 0.0F, 1.0F) * 42.0F);
        int color = (alpha << 24) | 0x8B1818;
        // Edge thickness is 1/26 of the shorter screen side, at least 7 pixels; e.g. a height of
        // 1080 gives 41.
        int edge = Math.max(7, Math.min(width, height) / 26);
        switch (part) {
            case HEAD -> graphics.method_25294(0, 0, width, edge, color);
            case LEFT_ARM -> graphics.method_25294(0, height / 5, edge, height * 4 / 5, color);
            case RIGHT_ARM -> graphics.method_25294(width - edge, height / 5, width, height * 4 / 5, color);
            // Torso pain marks both side edges.
            case TORSO -> {
                graphics.method_25294(0, height / 5, edge, height * 4 / 5, color);
                graphics.method_25294(width - edge, height / 5, width, height * 4 / 5, color);
            }
            case LEFT_LEG -> graphics.method_25294(0, height - edge, width / 2, height, color);
            case RIGHT_LEG -> graphics.method_25294(width / 2, height - edge, width, height, color);
            // Any other part draws no edge.
            default -> {
            }
        }
    }

    // Moves current a fixed fraction of the way towards target each call
    private static float approach(float current, float target, float speed) {
        return current + (target - current) * speed;
    }

    /**
     * True while a consciousness view is active for the player, or while they ride a vehicle that
     * TitanUtil reports as a titan; render, audio and camera effects are then skipped.
     */
    private static boolean suppressForTitan(class_746 player) {
        return ConsciousnessViewClient.isActiveFor(player)
                || player.method_5854() instanceof class_1309 vehicle && TitanUtil.isTitan(vehicle);
    }
}
