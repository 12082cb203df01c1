/*
 * Draws a translucent black frame on each HUD pass, six nested rings per edge that fade inward,
 * with opacity scaled by TitanFearClientSystem's fear value; it returns early when the client
 * switch is off, field_1724 is null, field_1690.field_1842 is set or fear is at most 0.01.
 */
package net.galdelix.gui;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.galdelix.GaldeLixConfig;
import net.galdelix.client.TitanFearClientSystem;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_9779;

/** Darkens the screen edges as the player's fear of nearby titans grows. */
public final class TitanFearHudRenderer implements HudRenderCallback {
    private static final int BORDER_STEPS = 6;

    @Override
    public void onHudRender(class_332 graphics, class_9779 deltaTracker) {
        class_310 minecraft = class_310.method_1551();
        float fear = TitanFearClientSystem.getFearIntensity();
        if (!GaldeLixConfig.client.titanFearSystemEnabled || minecraft.field_1724 == null
                || minecraft.field_1690.field_1842 || fear <= 0.01F) return;

        int width = minecraft.method_22683().method_4486();
        int height = minecraft.method_22683().method_4502();
        // A fifth of the smaller side, at least 12: a 480 by 270 screen gives 54.
        int depth = Math.max(12, Math.min(width, height) / 5);
        for (int step = 0; step < BORDER_STEPS; step++) {
            int inset = depth * step / BORDER_STEPS;
            // The +1 makes the rings meet despite integer rounding in inset: depth 54 gives insets
            // 0, 9, ..., 45 and bands 10 thick.
            int band = depth / BORDER_STEPS + 1;
            int alpha = Math.round(fear * 150.0F * (BORDER_STEPS - step) / BORDER_STEPS);
            int color = alpha << 24;
            graphics.method_25294(0, inset, width, inset + band, color);
            graphics.method_25294(0, height - inset - band, width, height - inset, color);
            graphics.method_25294(inset, 0, inset + band, height, color);
            graphics.method_25294(width - inset - band, 0, width - inset, height, color);
        }
    }
}
