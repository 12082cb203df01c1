/*
 * Builds the skin form in method_25426. It runs again through method_41843 whenever the model
 * toggle or a saved-skin button changes state, so the layout always matches slimModel. Apply and
 * clear send a SkinUpdateC2SPacket and close the screen. Only a non-empty applied URL is added to
 * SavedSkinManager, whose list supplies up to five quick-fill buttons.
 */
package net.galdelix.gui;

import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.galdelix.client.SavedSkinManager;
import net.galdelix.network.SkinUpdateC2SPacket;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/** F12: set the player's skin from a URL, with the slim or wide model; applied skins are kept for reuse. */
public class CustomSkinScreen extends class_437 {
    private static final int MAX_URL_LENGTH = 2048;
    private static final int SAVED_SHOWN = 5;

    private class_342 urlField;
    private boolean slimModel;

    public CustomSkinScreen() {
        super(class_2561.method_43471("screen.galdelix.custom_skin.title"));
    }

    @Override
    protected void method_25426() {
        // Saved skins are reloaded on every rebuild, so the buttons below follow the stored list.
        SavedSkinManager.load();
        int centerX = this.field_22789 / 2;
        int y = this.field_22790 / 2 - 70;
        // The old field's text is read before the field is replaced, so a typed or filled-in URL
        // survives a rebuild; on first open it is empty.
        String url = this.urlField == null ? "" : this.urlField.method_1882();
        this.urlField = new class_342(this.field_22793, centerX - 150, y, 300, 20, class_2561.method_43471("screen.galdelix.custom_skin.url"));
        this.urlField.method_1880(MAX_URL_LENGTH);
        this.urlField.method_1852(url);
        this.urlField.method_47404(class_2561.method_43471("screen.galdelix.custom_skin.url"));
        this.method_37063(this.urlField);

        this.method_37063(class_4185.method_46430(modelLabel(), button -> {
            // Flip the flag, then rebuild, because a button's label is fixed when the button is
            // created.
            this.slimModel = !this.slimModel;
            this.method_41843();
        }).method_46434(centerX - 150, y + 26, 145, 20).method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43471("screen.galdelix.custom_skin.apply"), button -> {
            String skinUrl = this.urlField.method_1882().trim();
            // The trimmed URL is sent even when it is empty, but only a non-empty one is saved.
            ClientPlayNetworking.send(new SkinUpdateC2SPacket(skinUrl, this.slimModel));
            if (!skinUrl.isEmpty()) SavedSkinManager.addSkin(skinUrl, this.slimModel);
            this.method_25419();
        }).method_46434(centerX + 5, y + 26, 145, 20).method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43471("screen.galdelix.custom_skin.clear"), button -> {
            // Clearing sends an empty URL with the wide model and saves nothing.
            ClientPlayNetworking.send(new SkinUpdateC2SPacket("", false));
            this.method_25419();
        }).method_46434(centerX - 150, y + 52, 300, 20).method_46431());

        List<SavedSkinManager.SavedSkin> saved = SavedSkinManager.getSavedSkins();
        for (int index = 0; index < Math.min(SAVED_SHOWN, saved.size()); index++) {
            // Walks backwards from the end of the list, showing at most five entries from its
            // tail.
            SavedSkinManager.SavedSkin skin = saved.get(saved.size() - 1 - index);
            // URLs over 40 characters are cut to 37 plus "...", so a 50-character URL shows as 40
            // characters.
            String label = skin.url().length() > 40 ? skin.url().substring(0, 37) + "..." : skin.url();
            this.method_37063(class_4185.method_46430(class_2561.method_43470(label), button -> {
                this.urlField.method_1852(skin.url());
                this.slimModel = skin.isSlimModel();
                this.method_41843();
            }).method_46434(centerX - 150, y + 84 + index * 22, 300, 20).method_46431());
        }
    }

    private class_2561 modelLabel() {
        return class_2561.method_43471(this.slimModel ? "screen.galdelix.custom_skin.slim" : "screen.galdelix.custom_skin.wide");
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        super.method_25394(graphics, mouseX, mouseY, partialTick);
        graphics.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, this.field_22790 / 2 - 90, 0xFFFFFFFF);
    }
}
