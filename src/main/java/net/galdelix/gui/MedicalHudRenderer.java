/*
 * Draws a medical status panel in the top-right corner of the HUD, using the patient view from
 * MedicalClientState. It always calls MedicalTraumaController.render first. The panel is skipped
 * when the config disables it or the state is HEALTHY. The panel fades in over 350 ms from the
 * notification start time, and its severity bar pulses on a 1400 ms cycle. All drawing is scaled
 * by the configured HUD scale.
 */
package net.galdelix.gui;

import com.mojang.blaze3d.systems.RenderSystem;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_9779;
import net.galdelix.GaldeLixConfig;
import net.galdelix.client.medical.MedicalBodyTextures;
import net.galdelix.client.medical.MedicalClientState;
import net.galdelix.client.medical.MedicalTraumaController;
import net.galdelix.medical.BodyPart;
import net.galdelix.medical.MedicalState;

public final class MedicalHudRenderer implements HudRenderCallback {
    @Override
    public void onHudRender(class_332 graphics, class_9779 deltaTracker) {
        class_310 client = class_310.method_1551();
        // Nothing is drawn until both client fields exist, and nothing is drawn while field_1842
        // is set.
        if (client.field_1724 == null || client.field_1687 == null || client.field_1690.field_1842) {
            return;
        }

        // Trauma effects render before the config and HEALTHY checks, so they still appear when
        // the panel is hidden.
        MedicalTraumaController.render(graphics, deltaTracker);

        MedicalClientState.PatientView view = MedicalClientState.patient();
        if (!GaldeLixConfig.client.medicalHudEnabled || view.state() == MedicalState.HEALTHY) {
            return;
        }

        int screenWidth = client.method_22683().method_4486();
        BodyPart part = view.highestPainPart();
        float pain = view.highestPain();
        long elapsed = Math.max(0L, System.currentTimeMillis() - MedicalClientState.notificationStartedAtMs());
        // The fade uses bounds of 0 and 1. At 175 ms, intro is 0.5, which gives an alpha of 110.
        float intro = class_3532.method_15363(elapsed / 350.0f, 0.0f, 1.0f);
        // The pulse swings between 0.6 and 1.0 and scales only the severity bar's alpha.
        float pulse = 0.80f + 0.20f * (float) Math.sin((System.currentTimeMillis() % 1400L) / 1400.0 * Math.PI * 2.0);
        int alpha = Math.round(220 * intro);
        float hudScale = class_3532.method_15363(GaldeLixConfig.client.medicalHudScale, 0.5f, 2.0f);
        graphics.method_51448().method_22903();
        graphics.method_51448().method_22905(hudScale, hudScale, 1.0f);
        // Dividing by the scale keeps the panel 10 units from the right edge in scaled space. With
        // a width of 400 and a scale of 2, the logical width is 200 and x is 2.
        int logicalScreenWidth = Math.max(1, (int) (screenWidth / hudScale));

        int panelWidth = 188;
        // The height keeps the texture's 271:98 aspect, so 188 wide gives 68 high.
        int panelHeight = Math.round(panelWidth * 98.0f / 271.0f);
        int x = logicalScreenWidth - panelWidth - 10;
        int y = 10;

        int severityColor = color(view.state(), pain);

        RenderSystem.enableBlend();
        // The alpha tint applies only to the panel texture. It is reset straight after, so later
        // draws carry alpha in their own colour values.
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, alpha / 255.0f);
        graphics.method_25293(MedicalBodyTextures.SMALL_PANEL, x, y, panelWidth, panelHeight, 0.0f, 0.0f, 271, 98, 271, 98);
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);

        // This is a 3-pixel-wide bar. Its RGB comes from the severity colour with that colour's
        // own alpha masked off, and its alpha is the faded value times the pulse.
        graphics.method_25294(x + 5, y + 7, x + 8, y + panelHeight - 7, (Math.round(alpha * pulse) << 24) | (severityColor & 0x00FFFFFF));
        graphics.method_51439(client.field_1772, class_2561.method_43471("hud.galdelix.medical.title"), x + 13, y + 10, (alpha << 24) | 0x45_2D_20, false);

        class_2561 symptom = symptom(pain, part, view.state());
        // Symptom text is limited to a width of panelWidth - 26, which is 162.
        graphics.method_51433(client.field_1772, client.field_1772.method_27523(symptom.getString(), panelWidth - 26), x + 13, y + 28, (alpha << 24) | (severityColor & 0x00FFFFFF), false);

        String secondary = secondary(view);
        graphics.method_51433(client.field_1772, client.field_1772.method_27523(secondary, panelWidth - 26), x + 13, y + 46, (alpha << 24) | 0x6B5845, false);
        // This pairs with method_22903 above, so the scale does not leak into later HUD drawing.
        graphics.method_51448().method_22909();
    }

    private class_2561 symptom(float pain, BodyPart part, MedicalState state) {
        // Unconscious overrides the pain wording regardless of the pain value.
        if (state == MedicalState.UNCONSCIOUS) {
            return class_2561.method_43471("hud.galdelix.medical.unconscious");
        }

        // Pain of 60 maps to "severe". Pain of 27.9 maps to "minor".
        String key = pain >= 82.0f ? "critical" : pain >= 58.0f ? "severe" : pain >= 28.0f ? "moderate" : "minor";
        return class_2561.method_43469("hud.galdelix.medical.pain." + key, class_2561.method_43471(part.translationKey()));
    }

    private String secondary(MedicalClientState.PatientView view) {
        // Only the first matching line is shown: external bleeding, then nausea, then weakness or
        // internal bleeding, then the state name.
        if (view.externalBleeding() > 0.0f) {
            return class_2561.method_43471("hud.galdelix.medical.bleeding").getString();
        }
        if (view.nausea()) {
            return class_2561.method_43471("hud.galdelix.medical.nausea").getString();
        }
        if (view.weak() || view.internalBleeding() > 0.0f) {
            return class_2561.method_43471("hud.galdelix.medical.weak").getString();
        }
        return class_2561.method_43471("medical.galdelix.state." + view.state().id()).getString();
    }

    private int color(MedicalState state, float pain) {
        // An UNSTABLE state with pain 30 falls to the middle tier. Pain of 82 or more reaches the
        // top tier in any state.
        if (state == MedicalState.UNCONSCIOUS || state == MedicalState.CRITICAL || pain >= 82.0f) {
            return (int) 0xFFD1544A;
        }
        if (state == MedicalState.UNSTABLE || pain >= 58.0f) {
            return (int) 0xFFD2A45D;
        }
        return (int) 0xFFD0B37B;
    }
}
