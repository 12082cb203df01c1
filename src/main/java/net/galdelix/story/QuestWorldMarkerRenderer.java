/*
 * Hooks a callback into the last world-render event and, each frame, places a marker over the
 * block position StoryHudRenderer reports as the active quest objective. The position is read
 * fresh every frame; nothing is drawn when it is null, when the client's player or world or the
 * matrix stack is missing, or when the current world's identifier isn't PARADIS. Apart from the
 * initialization flag the renderer keeps no state, and initialize must be called before any
 * drawing happens.
 */
package net.galdelix.story;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4597;

/**
 * Draws a bobbing, outlined arrow above the active quest objective in the
 * Paradis dimension. Objectives beyond the view distance are pulled in
 * along the line of sight so the arrow stays visible.
 */
public final class QuestWorldMarkerRenderer {
    private static final class_2960 PARADIS = class_2960.method_60655("dannys-aot", "paradis");
    private static final String ARROW = "\u25bc";
    private static boolean initialized;

    private QuestWorldMarkerRenderer() {
    }

    public static void initialize() {
        if (initialized)
            return;
        initialized = true;
        // Registering only once matters: a second registration would draw the marker twice per
        // frame.
        WorldRenderEvents.LAST.register(QuestWorldMarkerRenderer::render);
    }

    private static void render(WorldRenderContext context) {
        class_310 client = class_310.method_1551();
        class_2338 objective = StoryHudRenderer.activeQuestPosition();
        class_4587 matrices = context.matrixStack();
        if (client.field_1724 == null
                || client.field_1687 == null
                || objective == null
                || matrices == null
                || !client.field_1687.method_27983().method_29177().equals(PARADIS))
            return;

        class_243 camera = context.camera().method_19326();
        // The marker sits 4.6 blocks above the objective position.
        class_243 target = class_243.method_24955(objective).method_1031(0.0, 4.6, 0.0);
        class_243 toTarget = target.method_1020(camera);
        double distance = toTarget.method_1033();
        // The cap is the client setting from method_38521 times 16 minus 24, floored at 24: a
        // value of 12 gives 168, a value of 2 gives 8 and is raised to 24; farther targets are
        // placed exactly this far along the normalized direction to the target.
        double clampedDistance = Math.max(24.0, client.field_1690.method_38521() * 16.0 - 24.0);
        class_243 labelPos = distance > clampedDistance
                ? camera.method_1019(toTarget.method_1029().method_1021(clampedDistance))
                : target;
        // Distance is measured before the bob offset is added, so bobbing never changes the scale.
        double visualDistance = camera.method_1022(labelPos);
        float tick = context.tickCounter().method_60637(false);
        // Vertical bob of up to 0.28 blocks either way; with the 0.10 factor one full cycle takes
        // about 63 units of the summed time value.
        double bob = Math.sin((client.field_1687.method_8510() + tick) * 0.10) * 0.28;
        labelPos = labelPos.method_1031(0, bob, 0);
        // Scale grows with distance so the arrow keeps a similar on-screen size: at 6 blocks the
        // ratio 0.5 is clamped to 1, giving 0.035; at 120 blocks it is 10, giving 0.35; from 360
        // blocks on it stays at 30, giving 1.05.
        float scale = 0.035f * class_3532.method_15363((float) visualDistance / 12f, 1f, 30f);
        class_327 textRenderer = client.field_1772;
        class_4597.class_4598 consumers = client.method_22940().method_23000();

        // Push and pop bracket the translation, rotation and scale so they don't carry into later
        // rendering.
        matrices.method_22903();
        // Translating by the offset from the camera and then applying the camera's rotation makes
        // the glyph face the viewer.
        matrices.method_22904(labelPos.field_1352 - camera.field_1352, labelPos.field_1351 - camera.field_1351,
                labelPos.field_1350 - camera.field_1350);
        matrices.method_22907(context.camera().method_23767());
        matrices.method_22905(-scale, -scale, scale);
        // Negative half of the glyph's width, which centres the arrow horizontally on labelPos.
        float offset = -textRenderer.method_1727(ARROW) / 2.0f;
        // Four dark copies around the arrow form its outline
        drawArrow(textRenderer, offset - 1, 0, 0xE8000000, matrices, consumers);
        drawArrow(textRenderer, offset + 1, 0, 0xE8000000, matrices, consumers);
        drawArrow(textRenderer, offset, -1, 0xE8000000, matrices, consumers);
        drawArrow(textRenderer, offset, 1, 0xE8000000, matrices, consumers);
        // The gold arrow is drawn last so it lies on top of its outline.
        drawArrow(textRenderer, offset, 0, 0xFFF0C878, matrices, consumers);
        matrices.method_22909();
        consumers.method_22993();
    }

    private static void drawArrow(
            class_327 textRenderer,
            float x,
            float y,
            int color,
            class_4587 matrices,
            class_4597 consumers) {
        textRenderer.method_27521(ARROW, x, y, color, false, matrices.method_23760().method_23761(), consumers, class_327.class_6415.field_33994, 0, 0xF000F0);
    }
}
