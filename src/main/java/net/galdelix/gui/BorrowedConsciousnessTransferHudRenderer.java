/*
 * Draws a pulsing full-screen tint with centred text while a static flag is on. setActive and
 * reset switch the flag from elsewhere, and the time stored when it switches on drives the pulse.
 */
package net.galdelix.gui;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_9779;

/** Shown while the player's consciousness is being transferred into a borrowed titan. */
public final class BorrowedConsciousnessTransferHudRenderer implements HudRenderCallback {
    private static boolean active;
    private static long activatedAtMillis;

    public static void setActive(boolean active) {
        // The start time is taken only on an off-to-on change, so repeated setActive(true) calls
        // do not restart the pulse.
        if (active && !BorrowedConsciousnessTransferHudRenderer.active) activatedAtMillis = System.currentTimeMillis();
        BorrowedConsciousnessTransferHudRenderer.active = active;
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
        // The sine is mapped to 0..1 with a period of about 2.1 s; alpha then runs from 70 to 130,
        // e.g. 100 at the moment of activation.
        float pulse = (float) ((Math.sin(seconds * 3.0D) + 1.0D) * 0.5D);
        int alpha = 70 + Math.round(pulse * 60.0F);
        graphics.method_25294(0, 0, width, height, alpha << 24 | 0x102040);
        graphics.method_27534(minecraft.field_1772, class_2561.method_43471("hud.galdelix.borrowed_consciousness.transfer"),
                width / 2, height / 2 - 4, 0xFFB8D8FF);
    }
}
