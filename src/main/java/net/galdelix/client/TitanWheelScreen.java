/*
 * Shows a radial wheel for choosing a titan power. The constructor normalizes the offered types,
 * keeps only known ones and removes duplicates. Each frame, rendering recomputes which node the
 * mouse angle points at. Releasing or pressing the wheel key, or a left click, selects that node;
 * a right click or a close request closes with no selection. Closing starts a 110 ms fade. A later
 * tick then finishes the close, sending a swap packet only if the choice differs from the active
 * titan.
 */
package net.galdelix.client;

import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.galdelix.GaldeLixModClient;
import net.galdelix.network.SwapTitanPacket;
import net.galdelix.util.TitanUtil;

public final class TitanWheelScreen extends class_437 {
    private static final long FADE_IN_MS = 140L;
    private static final long FADE_OUT_MS = 110L;

    private final List<String> availableTitans;
    private final String activeTitan;
    private final long openedAt = System.currentTimeMillis();

    /**
     * A value of -1 means no node is highlighted, which happens while the mouse is inside the
     * central dead zone.
     */
    private int highlightedIndex = -1;
    /**
     * The value stays -1 until closing begins. Any value of 0 or more freezes the highlight and
     * makes later close requests do nothing.
     */
    private long closeStartedAt = -1L;
    private String pendingSelection;
    /**
     * Release of the wheel key counts as a selection only after the key has been seen held, either
     * when the screen opened or on some later tick.
     */
    private boolean sawWheelKeyDown;

    public TitanWheelScreen(List<String> availableTitans, String activeTitan) {
        super(class_2561.method_43471("screen.galdelix.titan_wheel.title"));
        this.availableTitans = availableTitans.stream()
            .map(TitanUtil::normalizeTitanType)
            .filter(TitanUtil::isKnownTitanPower)
            .distinct()
            .toList();
        // The active type is normalized in the same way as the list, so the equality checks
        // against list entries work.
        this.activeTitan = TitanUtil.normalizeTitanType(activeTitan);
    }

    @Override
    protected void method_25426() {
        // With nothing to choose from, this calls the overridden close, which starts the fade;
        // tick finishes it after the fade.
        if (this.availableTitans.isEmpty()) {
            this.method_25419();
            return;
        }
        this.sawWheelKeyDown = GaldeLixModClient.titanWheelKey != null && GaldeLixModClient.titanWheelKey.method_1434();
    }

    @Override
    public void method_25393() {
        if (this.closeStartedAt >= 0L) {
            // The screen stays open until a tick sees that the fade-out time has passed, and only
            // then are the packet and the screen change sent.
            if (System.currentTimeMillis() - this.closeStartedAt >= FADE_OUT_MS) {
                this.finishClose();
            }
            return;
        }

        if (GaldeLixModClient.titanWheelKey != null) {
            boolean keyDown = GaldeLixModClient.titanWheelKey.method_1434();
            this.sawWheelKeyDown |= keyDown;
            // This fires on the first tick on which the key is up after having been seen down.
            if (this.sawWheelKeyDown && !keyDown) {
                this.selectHighlighted();
            }
        }
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        this.method_25420(graphics, mouseX, mouseY, partialTick);
        float alpha = this.animationAlpha();
        int centerX = this.field_22789 / 2;
        int centerY = this.field_22790 / 2;
        // Example: 480x270 gives 270*28/100 = 75, which is raised to the minimum of 82; 1920x1080
        // gives 302.
        int wheelRadius = Math.max(82, Math.min(this.field_22789, this.field_22790) * 28 / 100);
        int nodeRadius = this.availableTitans.size() > 10 ? 17 : 22;

        // The highlight is recomputed from the mouse position on every frame, before anything is
        // drawn.
        this.updateHighlighted(mouseX, mouseY, centerX, centerY);

        // Wheel drawn from a dotted ring and filled circles.
        drawWheelRing(graphics, centerX, centerY, wheelRadius, alpha);
        drawCircle(graphics, centerX, centerY, 39, color(0x10141D, alpha * 0.92F));
        drawCircle(graphics, centerX, centerY, 35, color(0x202A38, alpha * 0.96F));

        class_2561 centerText = this.highlightedIndex >= 0
            ? class_2561.method_43471(TitanUtil.getTranslationKey(this.availableTitans.get(this.highlightedIndex)))
            : this.field_22785;
        graphics.method_27534(this.field_22793, centerText, centerX, centerY - 5, color(0xFFFFFF, alpha));

        for (int index = 0; index < this.availableTitans.size(); index++) {
            double angle = this.optionAngle(index);
            int optionX = centerX + (int) Math.round(Math.cos(angle) * wheelRadius);
            int optionY = centerY + (int) Math.round(Math.sin(angle) * wheelRadius);
            String titanType = this.availableTitans.get(index);
            boolean active = titanType.equals(this.activeTitan);
            boolean highlighted = index == this.highlightedIndex;
            // The active titan's border stays green even when that node is highlighted.
            int borderRgb = active ? 0x62E6A6 : highlighted ? 0xF4C95D : 0x718096;
            int fillRgb = highlighted ? 0x394B63 : 0x202A38;

            drawCircle(graphics, optionX, optionY, nodeRadius + (highlighted ? 3 : 1), color(borderRgb, alpha));
            drawCircle(graphics, optionX, optionY, nodeRadius, color(fillRgb, alpha * 0.98F));
            graphics.method_25300(this.field_22793, abbreviation(titanType), optionX, optionY - 4, color(active ? 0xB9FFE1 : 0xFFFFFF, alpha));
            if (active) {
                graphics.method_27534(this.field_22793, class_2561.method_43471("screen.galdelix.titan_wheel.active"), optionX, optionY + nodeRadius + 4, color(0x62E6A6, alpha));
            }
        }

        class_2561 hint = class_2561.method_43471("screen.galdelix.titan_wheel.hint");
        graphics.method_27534(this.field_22793, hint, centerX, this.field_22790 - 28, color(0xD7DEE8, alpha));
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // A right click closes with no selection, and a left click selects the highlighted node.
        if (button == 1) {
            this.beginClose(null);
            return true;
        }
        if (button == 0) {
            this.selectHighlighted();
            return true;
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_16803(int keyCode, int scanCode, int modifiers) {
        // Pressing the wheel key again while the screen is open also selects.
        if (GaldeLixModClient.titanWheelKey != null && GaldeLixModClient.titanWheelKey.method_1417(keyCode, scanCode)) {
            this.selectHighlighted();
            return true;
        }
        return super.method_16803(keyCode, scanCode, modifiers);
    }

    @Override
    public void method_25419() {
        this.beginClose(null);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    private void updateHighlighted(int mouseX, int mouseY, int centerX, int centerY) {
        if (this.closeStartedAt >= 0L || this.availableTitans.isEmpty()) {
            return;
        }
        double dx = mouseX - centerX;
        double dy = mouseY - centerY;
        // The 34 px dead zone sits just inside the 35 px inner disc, so pointing at the centre
        // clears the highlight.
        if (dx * dx + dy * dy < 34D * 34D) {
            this.highlightedIndex = -1;
            return;
        }

        // atan2 measures from the right with y growing downward. Adding pi/2 moves zero to the
        // top, to match optionAngle. Example with 4 titans, so a section of pi/2: the mouse
        // straight right gives pi/2, and floor((pi/2 + pi/4) / (pi/2)) = 1, the node drawn at the
        // right.
        double angle = Math.atan2(dy, dx) + Math.PI / 2.0D;
        if (angle < 0.0D) {
            angle += Math.PI * 2.0D;
        }
        double section = Math.PI * 2.0D / this.availableTitans.size();
        // The half-section offset centres each sector on its node, and the modulo turns angles
        // just below a full turn back into index 0.
        this.highlightedIndex = (int) Math.floor((angle + section / 2.0D) / section) % this.availableTitans.size();
    }

    private double optionAngle(int index) {
        // Index 0 sits at the top, and nodes follow clockwise on screen because y grows downward.
        return -Math.PI / 2.0D + index * (Math.PI * 2.0D / this.availableTitans.size());
    }

    private void selectHighlighted() {
        if (this.highlightedIndex < 0 || this.highlightedIndex >= this.availableTitans.size()) {
            this.beginClose(null);
            return;
        }
        String selected = this.availableTitans.get(this.highlightedIndex);
        // Choosing the titan that is already active closes the wheel without sending anything.
        this.beginClose(selected.equals(this.activeTitan) ? null : selected);
    }

    private void beginClose(String selectedTitan) {
        // The first close request fixes the selection, and later ones are ignored.
        if (this.closeStartedAt >= 0L) {
            return;
        }
        this.pendingSelection = selectedTitan;
        this.closeStartedAt = System.currentTimeMillis();
    }

    private void finishClose() {
        if (this.pendingSelection != null) {
            ClientPlayNetworking.send(new SwapTitanPacket(this.pendingSelection));
        }
        if (this.field_22787 != null) {
            this.field_22787.method_1507(null);
        }
    }

    private float animationAlpha() {
        long now = System.currentTimeMillis();
        if (this.closeStartedAt >= 0L) {
            // The alpha drops linearly; for example, 55 ms after closing starts it is 0.5.
            return clamp(1.0F - (now - this.closeStartedAt) / (float) FADE_OUT_MS);
        }
        return clamp((now - this.openedAt) / (float) FADE_IN_MS);
    }

    private static float clamp(float value) {
        return Math.max(0.0F, Math.min(1.0F, value));
    }

    private static int color(int rgb, float alpha) {
        // Example: an alpha of 0.5 rounds to 128, which becomes the top byte 0x80 above the 24-bit
        // colour.
        int alphaByte = Math.max(0, Math.min(255, Math.round(alpha * 255.0F)));
        return (alphaByte << 24) | (rgb & 0x00FFFFFF);
    }

    private static void drawWheelRing(class_332 graphics, int centerX, int centerY, int radius, float alpha) {
        // The ring is made of 144 evenly spaced 3x3 dots.
        for (int index = 0; index < 144; index++) {
            double angle = index * Math.PI * 2.0D / 144.0D;
            int x = centerX + (int) Math.round(Math.cos(angle) * radius);
            int y = centerY + (int) Math.round(Math.sin(angle) * radius);
            graphics.method_25294(x - 1, y - 1, x + 2, y + 2, color(0x718096, alpha * 0.7F));
        }
    }

    private static void drawCircle(class_332 graphics, int centerX, int centerY, int radius, int argb) {
        for (int y = -radius; y <= radius; y++) {
            // Each row is filled 2*halfWidth+1 pixels wide. For radius 3 at y=2, sqrt(5) truncates
            // to 2, so that row is 5 pixels wide.
            int halfWidth = (int) Math.sqrt(radius * radius - y * y);
            graphics.method_25294(centerX - halfWidth, centerY + y, centerX + halfWidth + 1, centerY + y + 1, argb);
        }
    }

    /**
     * A type with no case here is shown as "?".
     */
    private static String abbreviation(String titanType) {
        return switch (titanType.toLowerCase(Locale.ROOT)) {
            case "attack" -> "AT";
            case "attack_2" -> "A2";
            case "attack_3" -> "A3";
            case "attack_4" -> "A4";
            case "frieda" -> "FR";
            case "supporter_levititan" -> "LV";
            case "support_fish" -> "FI";
            case "colossal" -> "CT";
            case "erencolossal" -> "EC";
            case "armincolossal" -> "AC";
            case "armored" -> "AR";
            case "beast" -> "BT";
            case "beast_2" -> "B2";
            case "female" -> "FT";
            case "support_femalewolf" -> "FW";
            case "warhammer" -> "WH";
            case "warhammer_2" -> "W2";
            case "support_warhammer" -> "W3";
            case "jaw" -> "JT";
            case "falco_jaw" -> "FJ";
            case "support_wildmutt" -> "WM";
            case "founding" -> "FN";
            case "founding_2" -> "F2";
            case "ymirfounding" -> "YF";
            case "supporter_rodreiss" -> "RR";
            case "support_catbeast" -> "CB";
            case "cart" -> "CA";
            case "ogre" -> "OG";
            default -> "?";
        };
    }
}
