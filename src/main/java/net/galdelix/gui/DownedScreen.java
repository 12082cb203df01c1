/*
 * Shows a screen for a downed player that keeps a text field for messages and a button that sends
 * a GiveUpDownedPacket. Escape is swallowed, and the inherited close hooks are overridden. Each
 * render first draws a tinted backdrop, a title, help text and a bleed-out countdown taken from
 * DownedClientHandler.localState(), then lets the base class draw on top.
 */
package net.galdelix.gui;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_408;
import net.minecraft.class_4185;
import net.galdelix.client.DownedClientHandler;
import net.galdelix.network.GiveUpDownedPacket;
import org.lwjgl.glfw.GLFW;

public final class DownedScreen extends class_408 {
    public DownedScreen() {
        super("");
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        this.field_2382.method_47404(class_2561.method_43471("screen.galdelix.downed.chat_hint"));
        // The button is 110 wide and starts at width/2 - 55, so it is centred horizontally. It
        // sits at height/2 + 44, below the overlay text, which starts at height/2 - 48.
        class_4185 giveUpButton = class_4185.method_46430(
                class_2561.method_43471("screen.galdelix.downed.give_up"),
                button -> ClientPlayNetworking.send(new GiveUpDownedPacket())
        ).method_46434(this.field_22789 / 2 - 55, this.field_22790 / 2 + 44, 110, 20).method_46431();
        this.method_37063(giveUpButton);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Returning true consumes Escape, so the base key handling never sees it.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            return true;
        }

        // Either Enter key passes the field's text to method_44056 and then sets the field to an
        // empty string. The screen itself stays open.
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            String message = this.field_2382.method_1882();
            this.method_44056(message, true);
            this.field_2382.method_1852("");
            return true;
        }

        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25422() {
        return false;
    }

    /**
     * The empty body keeps the inherited version from running.
     */
    @Override
    public void method_25419() {
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        // The overlay is drawn before super, so the base class's widgets end up on top of it.
        this.renderDownedOverlay(graphics);
        super.method_25394(graphics, mouseX, mouseY, partialTick);
    }

    private void renderDownedOverlay(class_332 graphics) {
        DownedClientHandler.ClientDownedState state = DownedClientHandler.localState();
        // With no local downed state, nothing from the overlay is drawn, but the base class still
        // renders.
        if (state == null) {
            return;
        }

        graphics.method_25294(0, 0, this.field_22789, this.field_22790, 0x4D2A0000);
        int centerY = this.field_22790 / 2 - 48;
        class_2561 title = class_2561.method_43471("screen.galdelix.downed.title");
        class_2561 help = class_2561.method_43471("screen.galdelix.downed.help");
        // The remaining ticks are divided by 20 and passed through method_15386 to give whole
        // seconds for the timer.
        int bleedSeconds = class_3532.method_15386(state.bleedOutTicksRemaining() / 20.0f);
        class_2561 timer = class_2561.method_43469("screen.galdelix.downed.timer", formatTime(bleedSeconds));
        class_2561 chatHelp = class_2561.method_43471("screen.galdelix.downed.chat_help");

        graphics.method_27534(this.field_22793, title, this.field_22789 / 2, centerY, 0xFFFF5A52);
        graphics.method_27534(this.field_22793, help, this.field_22789 / 2, centerY + 17, 0xFFFFFFFF);
        graphics.method_27534(this.field_22793, timer, this.field_22789 / 2, centerY + 32, 0xFFFFC6C1);
        graphics.method_27534(this.field_22793, chatHelp, this.field_22789 / 2, this.field_22790 - 28, 0xFFD8D8D8);
    }

    private static String formatTime(int totalSeconds) {
        // Negative input is clamped, so -3 shows as 0:00. An input of 125 gives 2:05.
        int safeSeconds = Math.max(0, totalSeconds);
        return String.format("%d:%02d", safeSeconds / 60, safeSeconds % 60);
    }
}
