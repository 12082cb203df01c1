/*
 * Paints a pulsing red screen overlay, animated veins along all four edges and a glowing warning
 * text while a static active flag is set. setActive and reset are the only writers of the shared
 * static state. Each frame, onHudRender turns the time since activation into a pulse between 0 and
 * 1 that drives every alpha and scale. It draws in a fixed order: dark wash, red wash, tinted
 * vignette, veins, then the warning. Around that it switches depth testing off and blending on,
 * and afterwards restores both so later HUD drawing is unaffected.
 */
package net.galdelix.gui;

import com.mojang.blaze3d.systems.RenderSystem;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_9779;

public final class UncontrolledTransformationHudRenderer implements HudRenderCallback {
    private static final class_2960 VIGNETTE = class_2960.method_60656("textures/misc/vignette.png");
    /**
     * Percentages of screen width where the top veins start; the bottom veins mirror them.
     */
    private static final int[] TOP_VEIN_POSITIONS = {9, 27, 51, 73, 91};
    /**
     * Percentages of screen height for the left veins; the right veins mirror them.
     */
    private static final int[] SIDE_VEIN_POSITIONS = {16, 39, 67, 88};

    private static boolean active;
    private static long activatedAtMillis;

    public static void setActive(boolean active) {
        // The timestamp is taken only on a false-to-true change, so repeated setActive(true) calls
        // do not restart the animation.
        if (active && !UncontrolledTransformationHudRenderer.active) activatedAtMillis = System.currentTimeMillis();
        UncontrolledTransformationHudRenderer.active = active;
    }

    public static void reset() {
        active = false;
        activatedAtMillis = 0L;
    }

    @Override
    public void onHudRender(class_332 graphics, class_9779 deltaTracker) {
        class_310 minecraft = class_310.method_1551();
        if (!active || minecraft.field_1724 == null || minecraft.field_1690.field_1842) return;

        int width = minecraft.method_22683().method_4486();
        int height = minecraft.method_22683().method_4502();
        double seconds = (System.currentTimeMillis() - activatedAtMillis) / 1000.0D;
        // Maps sine from -1..1 to 0..1 with a period of about 1.21 seconds (2π / 5.2). The
        // secondary pulse runs at double frequency with a phase lag.
        float heartbeat = (float) ((Math.sin(seconds * 5.2D) + 1.0D) * 0.5D);
        float secondaryPulse = (float) ((Math.sin(seconds * 10.4D - 0.8D) + 1.0D) * 0.5D);
        // The 0.78 and 0.22 weights sum to 1, so the mix already lies in 0..1; the clamp only
        // absorbs float rounding.
        float pulse = class_3532.method_15363(heartbeat * 0.78F + secondaryPulse * 0.22F, 0.0F, 1.0F);

        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        // Alpha ranges over a pulse: shadow from 42 to 66, red wash from 88 to 126.
        int shadowAlpha = 42 + Math.round(pulse * 24.0F);
        int centerWashAlpha = 88 + Math.round(pulse * 38.0F);
        graphics.method_25294(0, 0, width, height, argb(shadowAlpha, 10, 0, 0));
        graphics.method_25294(0, 0, width, height, argb(centerWashAlpha, 112, 0, 0));

        // Tints the vignette red with alpha between 0.42 and 0.68. The colour is reset to white
        // right after; otherwise the veins and text would also be tinted.
        RenderSystem.setShaderColor(0.78F, 0.015F, 0.015F, 0.42F + pulse * 0.26F);
        graphics.method_25291(VIGNETTE, 0, 0, -90, 0.0F, 0.0F, width, height, width, height);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);

        drawEdgeVeins(graphics, width, height, seconds, pulse);
        drawWarning(graphics, minecraft.field_1772, width, height, pulse);

        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
    }

    private static void drawEdgeVeins(class_332 graphics, int width, int height, double seconds, float pulse) {
        // Vein length is a quarter of the smaller screen side, but at least 34. For example,
        // 480x270 gives 67.
        int depth = Math.max(34, Math.min(width, height) / 4);
        int darkAlpha = 105 + Math.round(pulse * 65.0F);
        int brightAlpha = 135 + Math.round(pulse * 95.0F);

        for (int index = 0; index < TOP_VEIN_POSITIONS.length; index++) {
            // The end point sways sideways by up to 13 pixels. The seed offsets (+1, +19, +37,
            // +53) give each vein its own meander pattern.
            int x = width * TOP_VEIN_POSITIONS[index] / 100;
            int sway = oscillation(seconds, index * 1.71D, 13);
            drawVein(graphics, x, 0, x + sway, depth, index + 1, seconds, darkAlpha, brightAlpha);
            drawVein(graphics, width - x, height - 1, width - x - sway, height - 1 - depth, index + 19, seconds, darkAlpha, brightAlpha);
        }

        for (int index = 0; index < SIDE_VEIN_POSITIONS.length; index++) {
            int y = height * SIDE_VEIN_POSITIONS[index] / 100;
            int sway = oscillation(seconds, index * 1.43D + 0.7D, 11);
            // Left veins run inward from x = 0. Right veins start at height - y so they sit
            // opposite the left ones.
            drawVein(graphics, 0, y, depth, y + sway, index + 37, seconds, darkAlpha, brightAlpha);
            drawVein(graphics, width - 1, height - y, width - 1 - depth, height - y - sway, index + 53, seconds, darkAlpha, brightAlpha);
        }
    }

    /**
     * Builds an 11-segment polyline from start to end, pushing each node along the unit normal by
     * a sine meander. The meander amplitude tapers from 5.5 to 3.575 at the end. Each segment gets
     * a 3x3 dark stroke with a 1-pixel bright stroke on top.
     */
    private static void drawVein(class_332 graphics, int startX, int startY, int endX, int endY, int seed,
                                 double seconds, int darkAlpha, int brightAlpha) {
        int nodes = 11;
        int previousX = startX;
        int previousY = startY;
        double deltaX = endX - startX;
        double deltaY = endY - startY;
        // Flooring length at 1 keeps the normal finite when start and end coincide.
        double length = Math.max(1.0D, Math.sqrt(deltaX * deltaX + deltaY * deltaY));
        double normalX = -deltaY / length;
        double normalY = deltaX / length;

        for (int node = 1; node <= nodes; node++) {
            double progress = node / (double) nodes;
            double meander = Math.sin(progress * 13.0D + seed * 2.37D + seconds * 0.9D)
                    * (5.5D * (1.0D - progress * 0.35D));
            int x = (int) Math.round(startX + deltaX * progress + normalX * meander);
            int y = (int) Math.round(startY + deltaY * progress + normalY * meander);

            drawLine(graphics, previousX, previousY, x, y, argb(darkAlpha, 0x3F, 0x00, 0x04), 1);
            drawLine(graphics, previousX, previousY, x, y, argb(brightAlpha, 0xB2, 0x09, 0x13), 0);

            if (node == 4 || node == 7) {
                // The branch side alternates with the parity of seed + node. Each branch is 13
                // pixels at node 4 or 9 at node 7, and leans 4 pixels forward along the vein.
                double branchSign = ((seed + node) & 1) == 0 ? 1.0D : -1.0D;
                int branchLength = node == 4 ? 13 : 9;
                int branchX = x + (int) Math.round(normalX * branchLength * branchSign + deltaX / length * 4.0D);
                int branchY = y + (int) Math.round(normalY * branchLength * branchSign + deltaY / length * 4.0D);
                // Lowered alphas never go below zero, because argb clamps each channel.
                drawLine(graphics, x, y, branchX, branchY, argb(darkAlpha - 20, 0x3C, 0x00, 0x04), 1);
                drawLine(graphics, x, y, branchX, branchY, argb(brightAlpha - 30, 0x91, 0x06, 0x0E), 0);
            }

            previousX = x;
            previousY = y;
        }
    }

    /**
     * Steps once per pixel of the longer axis and fills a square of side 2 * radius + 1 at each
     * point. A zero-length line draws a single square.
     */
    private static void drawLine(class_332 graphics, int startX, int startY, int endX, int endY, int color, int radius) {
        int steps = Math.max(Math.abs(endX - startX), Math.abs(endY - startY));
        if (steps == 0) {
            graphics.method_25294(startX - radius, startY - radius, startX + radius + 1, startY + radius + 1, color);
            return;
        }

        for (int step = 0; step <= steps; step++) {
            float progress = step / (float) steps;
            int x = Math.round(class_3532.method_16439(progress, startX, endX));
            int y = Math.round(class_3532.method_16439(progress, startY, endY));
            graphics.method_25294(x - radius, y - radius, x + radius + 1, y + radius + 1, color);
        }
    }

    /**
     * Text scale runs from 1.25 to 1.49 with the pulse. The origin is moved to the screen centre
     * at 31% of the height, with a z of 100.
     */
    private static void drawWarning(class_332 graphics, class_327 font, int width, int height, float pulse) {
        class_2561 warning = class_2561.method_43471("hud.galdelix.out_of_control");
        float scale = 1.25F + pulse * 0.24F;
        int alpha = 190 + Math.round(pulse * 65.0F);
        int glowAlpha = 70 + Math.round(pulse * 75.0F);

        graphics.method_51448().method_22903();
        graphics.method_51448().method_46416(width / 2.0F, height * 0.31F, 100.0F);
        graphics.method_51448().method_22905(scale, scale, 1.0F);
        // Four red copies offset by one pixel form a glow that the final lighter copy is drawn
        // over.
        graphics.method_27534(font, warning, -1, 0, argb(glowAlpha, 255, 0, 0));
        graphics.method_27534(font, warning, 1, 0, argb(glowAlpha, 255, 0, 0));
        graphics.method_27534(font, warning, 0, -1, argb(glowAlpha, 255, 0, 0));
        graphics.method_27534(font, warning, 0, 1, argb(glowAlpha, 255, 0, 0));
        graphics.method_27534(font, warning, 0, 0, argb(alpha, 255, 92, 92));
        graphics.method_51448().method_22909();
    }

    /**
     * Returns a whole number between -amplitude and amplitude, cycling at 1.7 radians per second.
     */
    private static int oscillation(double seconds, double phase, int amplitude) {
        return (int) Math.round(Math.sin(seconds * 1.7D + phase) * amplitude);
    }

    /**
     * Each channel is clamped to 0..255 before shifting, so out-of-range values cannot spill into
     * neighbouring bytes. For example, argb(88, 112, 0, 0) = 0x58700000.
     */
    private static int argb(int alpha, int red, int green, int blue) {
        return class_3532.method_15340(alpha, 0, 255) << 24
                | class_3532.method_15340(red, 0, 255) << 16
                | class_3532.method_15340(green, 0, 255) << 8
                | class_3532.method_15340(blue, 0, 255);
    }
}
