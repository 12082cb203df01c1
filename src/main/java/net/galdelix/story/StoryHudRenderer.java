/*
 * Draws timed story overlays on the HUD: a new-objective banner, a persistent objective panel, an
 * on-screen direction arrow with distance, a completion banner, cutscene letterbox bars, a reveal
 * flash, a fade to black and a centered time card. The static setters only record text and a
 * System.currentTimeMillis() timestamp. onHudRender then derives each overlay's alpha every frame
 * from the elapsed wall-clock time, eased by smooth(). A zero timestamp, an empty string or a null
 * quest means that overlay is inactive, and several renderers zero their own timestamp once it
 * expires. All state is static, so every instance draws the same overlays, and reset() returns
 * them all to inactive.
 */
package net.galdelix.story;

import com.mojang.blaze3d.systems.RenderSystem;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_9779;

/** Lightweight cinematic overlays for story beats. */
public final class StoryHudRenderer implements HudRenderCallback {
    /**
     * The 271x98 size is passed both as the UV region and as the texture size, so the whole image
     * is stretched onto each panel; panelHeight keeps that aspect ratio.
     */
    private static final class_2960 SMALL_PANEL = class_2960.method_60655("galdelix", "textures/gui/small_panel.png");
    private static final int PANEL_TEXTURE_WIDTH = 271;
    private static final int PANEL_TEXTURE_HEIGHT = 98;
    /**
     * The color constants hold RGB only; argb() adds the alpha byte when drawing.
     */
    private static final int PARCHMENT = 0xE8E0D1;
    private static final int INK = 0x2B1B15;
    private static final int MUTED_INK = 0x735A49;
    private static final int BRONZE = 0x884A31;
    private static final int SUCCESS = 0x3F6548;
    /**
     * A zero timestamp in the fields below means that overlay is not running.
     */
    private static Quest activeQuest;
    private static long questStartedAtMs;
    private static String completedQuest = "";
    private static long questCompletedAtMs;
    private static String timeCardText = "";
    private static long timeCardStartedAtMs;
    private static long timeCardDurationMs;
    private static long fadeStartedAtMs;
    private static long fadeDurationMs;
    private static long colossalRevealAtMs;
    private static boolean cutsceneActive;

    private record Quest(String title, String objective, int x, int y, int z) {
    }

    /**
     * Clears every field to the value its renderer treats as inactive, so nothing is drawn until a
     * setter is called again.
     */
    public static void reset() {
        activeQuest = null;
        questStartedAtMs = 0L;
        completedQuest = "";
        questCompletedAtMs = 0L;
        timeCardText = "";
        timeCardStartedAtMs = 0L;
        timeCardDurationMs = 0L;
        fadeStartedAtMs = 0L;
        fadeDurationMs = 0L;
        colossalRevealAtMs = 0L;
        cutsceneActive = false;
    }

    /**
     * Restarting the clock replays the start banner, which runs 0–3500 ms, and the fade-in of the
     * persistent panel, which runs 2100–2700 ms.
     */
    public static void startQuest(String title, String objective, int x, int y, int z) {
        activeQuest = new Quest(title, objective, x, y, z);
        questStartedAtMs = System.currentTimeMillis();

        // A new quest replaces any pending completion card.
        completedQuest = "";
    }

    /**
     * Clearing activeQuest removes the panel and the direction marker at once, while the
     * completion banner plays for 3200 ms.
     */
    public static void completeQuest(String title) {
        activeQuest = null;
        completedQuest = title;
        questCompletedAtMs = System.currentTimeMillis();
    }

    /**
     * The duration has an 1800 ms floor, so showTimeCard(text, 500) still lasts 1800 ms, enough
     * for the 650 ms fade-in and the 700 ms fade-out.
     */
    public static void showTimeCard(String text, long durationMs) {
        timeCardText = text;
        timeCardDurationMs = Math.max(1800L, durationMs);
        timeCardStartedAtMs = System.currentTimeMillis();
    }

    /**
     * The duration has a 400 ms floor; calling fade again while a fade is running restarts it from
     * zero.
     */
    public static void fade(long durationMs) {
        fadeDurationMs = Math.max(400L, durationMs);
        fadeStartedAtMs = System.currentTimeMillis();
    }

    public static void revealColossal() {
        colossalRevealAtMs = System.currentTimeMillis();
    }

    public static void setCutsceneActive(boolean active) {
        cutsceneActive = active;
    }

    /**
     * Returns null when no quest is active and builds a new position object on each call.
     */
    static class_2338 activeQuestPosition() {
        return activeQuest == null ? null : new class_2338(activeQuest.x(), activeQuest.y(), activeQuest.z());
    }

    @Override
    public void onHudRender(class_332 graphics, class_9779 deltaTracker) {
        class_310 minecraft = class_310.method_1551();
        // With field_1724 null nothing is drawn, not even the story overlays, but their wall-clock
        // timers keep running, so an overlay can expire unseen.
        if (minecraft.field_1724 == null) {
            return;
        }

        int width = graphics.method_51421();
        int height = graphics.method_51443();
        // One timestamp per frame keeps all overlays in step.
        long now = System.currentTimeMillis();

        // Hide only quest UI while F1 is active; story overlays still render.
        if (!minecraft.field_1690.field_1842) {
            renderQuestStart(graphics, minecraft.field_1772, width, now);
            renderActiveQuest(graphics, minecraft.field_1772, width, now);
            renderQuestDirectionMarker(graphics, minecraft, minecraft.field_1772, width, height, now);
            renderQuestComplete(graphics, minecraft.field_1772, width, now);
        }

        // Later draws cover earlier ones, so the fade and then the time card are drawn last and
        // sit above the quest UI and the letterbox.
        if (cutsceneActive) {
            renderLetterbox(graphics, width, height);
        }
        renderColossalReveal(graphics, width, height, now);
        renderFade(graphics, width, height, now);
        renderTimeCard(graphics, minecraft.field_1772, width, height, now);
    }

    private void renderQuestStart(class_332 graphics, class_327 font, int screenWidth, long now) {
        if (activeQuest == null || questStartedAtMs == 0L) {
            return;
        }

        // Elapsed milliseconds are held as a float, so the ramp arithmetic below stays in float.
        float elapsed = now - questStartedAtMs;
        if (elapsed > 3500.0F) {
            return;
        }

        // enter reaches 1 at 360 ms, and leave falls from 1 to 0 between 2850 and 3500 ms. At 180
        // ms, clamp gives 0.5, smooth(0.5) = 0.5, and alpha is 0.5.
        float enter = smooth(class_3532.method_15363(elapsed / 360.0F, 0.0F, 1.0F));
        float leave = 1.0F - smooth(class_3532.method_15363((elapsed - 2850.0F) / 650.0F, 0.0F, 1.0F));
        float alpha = enter * leave;
        // The mask keeps the top six bits of the alpha byte, so the panel is skipped while the
        // rounded alpha is below 4 of 255.
        if ((argb(alpha, 0) & 0xFC000000) == 0) {
            return;
        }
        // The width is a third of the screen, held between 205 and 250 pixels; a 480-pixel screen
        // gives 160, which is raised to 205.
        int panelWidth = Math.min(250, Math.max(205, screenWidth / 3));
        int panelHeight = panelHeight(panelWidth);
        int x = (screenWidth - panelWidth) / 2;
        // The banner slides down 16 pixels as enter rises, from y = -7 to y = 9.
        int y = 9 - Math.round((1.0F - enter) * 16.0F);
        drawPanel(graphics, x, y, panelWidth, panelHeight, alpha);
        drawCentered(graphics, font, "NEW OBJECTIVE", screenWidth / 2, y + 19, argb(alpha, BRONZE));
        graphics.method_25294(x + 21, y + 34, x + panelWidth - 21, y + 35, argb(alpha * 0.34F, MUTED_INK));
        drawCentered(graphics, font, activeQuest.title(), screenWidth / 2, y + 43, argb(alpha, INK));
    }

    private void renderActiveQuest(class_332 graphics, class_327 font, int screenWidth, long now) {
        if (activeQuest == null) {
            return;
        }

        // The panel fades in from 2100 to 2700 ms after the quest started, overlapping the
        // banner's tail, and stays at full alpha after that.
        float alpha = smooth(class_3532.method_15363((now - questStartedAtMs - 2100.0F) / 600.0F, 0.0F, 1.0F));
        if ((argb(alpha, 0) & 0xFC000000) == 0) {
            return;
        }
        int panelWidth = Math.min(226, Math.max(202, screenWidth / 3));
        int panelHeight = panelHeight(panelWidth);
        // The panel is right-aligned with a 12-pixel margin, and its width is held between 202 and
        // 226 pixels.
        int x = screenWidth - panelWidth - 12;
        int y = 12;
        drawPanel(graphics, x, y, panelWidth, panelHeight, alpha);

        int textX = x + 16;
        graphics.method_51433(font, "CURRENT OBJECTIVE", textX, y + 14, argb(alpha, BRONZE), false);
        // The width limit panelWidth - 32 matches the 16-pixel text inset on both sides.
        graphics.method_51433(font, font.method_27523(activeQuest.title(), panelWidth - 32), textX, y + 28, argb(alpha, INK), false);
        graphics.method_51433(font, font.method_27523(activeQuest.objective(), panelWidth - 32), textX, y + 43, argb(alpha, MUTED_INK), false);
        String coordinates = "X " + activeQuest.x() + "   Y " + activeQuest.y() + "   Z " + activeQuest.z();
        graphics.method_51433(font, coordinates, textX, y + 58, argb(alpha, MUTED_INK), false);
    }

    private void renderQuestDirectionMarker(class_332 graphics, class_310 minecraft, class_327 font, int screenWidth, int screenHeight, long now) {
        // The marker is drawn only in the world whose dimension identifier equals the one fixed
        // identifier here; anywhere else the function returns early.
        if (activeQuest == null || minecraft.field_1724 == null || minecraft.field_1687 == null
                || !minecraft.field_1687.method_27983().method_29177().equals(class_2960.method_60655("dannys-aot", "paradis"))) {
            return;
        }

        // Height is ignored. dx and dz run to the block center (+0.5), so distance is a horizontal
        // number of blocks.
        double dx = activeQuest.x() + 0.5 - minecraft.field_1724.method_23317();
        double dz = activeQuest.z() + 0.5 - minecraft.field_1724.method_23321();
        double distance = Math.sqrt(dx * dx + dz * dz);
        // atan2(-dx, dz) yields 0 for a target straight along +Z and 90 for one along -X, in the
        // same convention as the player yaw it is subtracted from.
        float targetYaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        // method_15393 wraps the difference into the short way around, so a target behind the
        // player is reached by the nearer turn.
        float relativeYaw = class_3532.method_15393(targetYaw - minecraft.field_1724.method_36454());
        float horizontal = class_3532.method_15363(relativeYaw / 82.0F, -1.0F, 1.0F);
        // Angles of ±82° map to the screen edges less a 34-pixel margin. On a 400-pixel screen,
        // relativeYaw 41 gives horizontal 0.5 and markerX = 200 + 0.5·166 = 283.
        int markerX = Math.round(screenWidth / 2.0F + horizontal * (screenWidth / 2.0F - 34.0F));
        // The marker bobs ±3 pixels, with a period of 2π·180 ≈ 1131 ms.
        int markerY = screenHeight / 2 - 58 + Math.round((float) Math.sin(now / 180.0) * 3.0F);

        String arrow = "\u25bc";
        int arrowWidth = font.method_1727(arrow);
        // Push, translate and scale let the arrow be drawn at 1.8x around the marker. Two offset
        // dark copies give it an outline, and the pop keeps the scale from reaching later draws.
        graphics.method_51448().method_22903();
        graphics.method_51448().method_46416(markerX, markerY, 0.0F);
        graphics.method_51448().method_22905(1.8F, 1.8F, 1.0F);
        graphics.method_51433(font, arrow, -arrowWidth / 2 - 1, -1, 0xEE160E0A, false);
        graphics.method_51433(font, arrow, -arrowWidth / 2 + 1, -1, 0xEE160E0A, false);
        graphics.method_51433(font, arrow, -arrowWidth / 2, 0, 0xFFF0C878, false);
        graphics.method_51448().method_22909();

        String distanceText = Math.round(distance) + "m";
        int textWidth = font.method_1727(distanceText);
        graphics.method_25294(markerX - textWidth / 2 - 3, markerY + 18, markerX + textWidth / 2 + 3, markerY + 29, 0xB8140D09);
        graphics.method_51433(font, distanceText, markerX - textWidth / 2, markerY + 20, 0xFFF0C878, false);

        // Beyond 82° the marker is pinned at an edge, so a chevron shows which way to turn: › for
        // positive relativeYaw and ‹ for negative.
        if (Math.abs(relativeYaw) > 82.0F) {
            String turn = relativeYaw > 0.0F ? "\u203a" : "\u2039";
            graphics.method_51433(font, turn, markerX - font.method_1727(turn) / 2, markerY - 10, 0xFFF0C878, false);
        }
    }

    private void renderQuestComplete(class_332 graphics, class_327 font, int screenWidth, long now) {
        if (completedQuest.isEmpty()) {
            return;
        }

        float elapsed = now - questCompletedAtMs;
        // Clearing completedQuest after 3200 ms lets later frames return at the isEmpty check.
        if (elapsed > 3200.0F) {
            completedQuest = "";
            return;
        }

        // The banner fades in over 330 ms and fades out between 2550 and 3200 ms.
        float enter = smooth(class_3532.method_15363(elapsed / 330.0F, 0.0F, 1.0F));
        float leave = 1.0F - smooth(class_3532.method_15363((elapsed - 2550.0F) / 650.0F, 0.0F, 1.0F));
        float alpha = enter * leave;
        int panelWidth = Math.min(250, Math.max(205, screenWidth / 3));
        int panelHeight = panelHeight(panelWidth);
        int x = (screenWidth - panelWidth) / 2;
        int y = 10;
        drawPanel(graphics, x, y, panelWidth, panelHeight, alpha);
        drawCentered(graphics, font, "OBJECTIVE COMPLETE", screenWidth / 2, y + 19, argb(alpha, SUCCESS));
        graphics.method_25294(x + 21, y + 34, x + panelWidth - 21, y + 35, argb(alpha * 0.34F, MUTED_INK));
        drawCentered(graphics, font, completedQuest, screenWidth / 2, y + 43, argb(alpha, INK));
    }

    private void renderLetterbox(class_332 graphics, int width, int height) {
        // Each bar is a twelfth of the screen height but at least 14 pixels; a 240-pixel height
        // gives 20.
        int bar = Math.max(14, height / 12);
        graphics.method_25294(0, 0, width, bar, 0xF0000000);
        graphics.method_25294(0, height - bar, width, height, 0xF0000000);
    }

    private void renderColossalReveal(class_332 graphics, int width, int height, long now) {
        if (colossalRevealAtMs == 0L) {
            return;
        }
        float elapsed = now - colossalRevealAtMs;
        if (elapsed > 1600.0F) {
            colossalRevealAtMs = 0L;
            return;
        }
        // Over 750 ms a pale flash falls from 0.72 alpha to 0 while a red tint rises to 0.16
        // alpha. The tint then holds until 1600 ms.
        float flash = 1.0F - class_3532.method_15363(elapsed / 750.0F, 0.0F, 1.0F);
        graphics.method_25294(0, 0, width, height, argb(flash * 0.72F, 0xFFF4DF));
        graphics.method_25294(0, 0, width, height, argb((1.0F - flash) * 0.16F, 0xB22A1E));
    }

    private void renderFade(class_332 graphics, int width, int height, long now) {
        if (fadeStartedAtMs == 0L) {
            return;
        }
        float elapsed = now - fadeStartedAtMs;
        if (elapsed >= fadeDurationMs) {
            fadeStartedAtMs = 0L;
            return;
        }
        // Alpha rises to full black at the midpoint and falls back. For a 1000 ms fade, 250 ms
        // gives progress 0.25, smooth(0.5) = 0.5, and alpha 0.5.
        float progress = elapsed / fadeDurationMs;
        float alpha = progress < 0.5F
                ? smooth(progress * 2.0F)
                : smooth((1.0F - progress) * 2.0F);
        graphics.method_25294(0, 0, width, height, argb(alpha, 0x000000));
    }

    private void renderTimeCard(class_332 graphics, class_327 font, int width, int height, long now) {
        if (timeCardStartedAtMs == 0L) {
            return;
        }

        float elapsed = now - timeCardStartedAtMs;
        if (elapsed >= timeCardDurationMs) {
            timeCardStartedAtMs = 0L;
            timeCardText = "";
            return;
        }

        // fadeOut reaches 0 exactly at the end of the card, so the text alpha, the smaller of the
        // two ramps, vanishes as the card expires.
        float fadeIn = smooth(class_3532.method_15363(elapsed / 650.0F, 0.0F, 1.0F));
        float fadeOut = smooth(class_3532.method_15363((timeCardDurationMs - elapsed) / 700.0F, 0.0F, 1.0F));
        float alpha = Math.min(fadeIn, fadeOut);
        // The backdrop uses only fadeIn, scaled by 1.15, so it is fully black from about 565 ms
        // until the card ends.
        graphics.method_25294(0, 0, width, height, argb(Math.min(1.0F, fadeIn * 1.15F), 0x000000));

        // The text waits 420 ms so it appears over an already darkened screen.
        if (elapsed > 420.0F) {
            graphics.method_25300(font, "\u2014  " + timeCardText + "  \u2014", width / 2, height / 2 - 4, argb(alpha, PARCHMENT));
        }
    }

    /**
     * The shader color's alpha tints the texture. It is restored to opaque white afterward so
     * later draws are not tinted.
     */
    private static void drawPanel(class_332 graphics, int x, int y, int width, int height, float alpha) {
        RenderSystem.enableBlend();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, class_3532.method_15363(alpha, 0.0F, 1.0F));
        graphics.method_25293(SMALL_PANEL, x, y, width, height,
                0.0F, 0.0F,
                PANEL_TEXTURE_WIDTH, PANEL_TEXTURE_HEIGHT,
                PANEL_TEXTURE_WIDTH, PANEL_TEXTURE_HEIGHT);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    private static int panelHeight(int width) {
        // For example, 205 · 98 / 271 = 74.13 rounds to 74; the result is never below 72.
        return Math.max(72, Math.round(width * PANEL_TEXTURE_HEIGHT / (float) PANEL_TEXTURE_WIDTH));
    }

    private static void drawCentered(class_332 graphics, class_327 font, String text, int centerX, int y, int color) {
        graphics.method_51433(font, text, centerX - font.method_1727(text) / 2, y, color, false);
    }

    private static int argb(float alpha, int rgb) {
        // The alpha is clamped to 0..255 before the shift, so ramps slightly outside 0..1 cannot
        // spill into other bits.
        return (class_3532.method_15340(Math.round(alpha * 255.0F), 0, 255) << 24) | (rgb & 0xFFFFFF);
    }

    private static float smooth(float value) {
        // This is the smoothstep curve 3v² − 2v³: 0 maps to 0, 0.5 to 0.5 and 1 to 1, with flat
        // ends. Inputs are expected within 0..1.
        return value * value * (3.0F - 2.0F * value);
    }
}
