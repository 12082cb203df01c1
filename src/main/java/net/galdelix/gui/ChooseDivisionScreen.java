/*
 * Builds a vertical column of buttons, one for each DivisionType after the first constant. A click
 * sends that division's id to the server and closes the screen.
 */
package net.galdelix.gui;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.galdelix.network.SetDivisionPacket;
import net.galdelix.rank.DivisionType;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/** Opened by the division paper: one button per division; the choice is sent to the server. */
public class ChooseDivisionScreen extends class_437 {
    private static final int BUTTON_WIDTH = 160;
    private static final int BUTTON_HEIGHT = 20;

    public ChooseDivisionScreen() {
        super(class_2561.method_43471("screen.galdelix.choose_division.title"));
    }

    @Override
    protected void method_25426() {
        DivisionType[] divisions = DivisionType.values();
        // Centres the column: n-1 buttons 24 px apart give a top of height/2 - (n-1)*12, so with 5
        // divisions the 4 buttons start 48 px above the centre.
        int top = this.field_22790 / 2 - (divisions.length - 1) * 12;
        // The index starts at 1, so values()[0] never gets a button.
        for (int index = 1; index < divisions.length; index++) {
            DivisionType division = divisions[index];
            this.method_37063(class_4185.method_46430(division.getTranslatedDisplayName(), button -> {
                ClientPlayNetworking.send(new SetDivisionPacket(division.getId()));
                this.method_25419();
            }).method_46434(this.field_22789 / 2 - BUTTON_WIDTH / 2, top + (index - 1) * 24, BUTTON_WIDTH, BUTTON_HEIGHT).method_46431());
        }
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        super.method_25394(graphics, mouseX, mouseY, partialTick);
        // The title is drawn after the super render, 60 px above the centre.
        graphics.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, this.field_22790 / 2 - 60, 0xFFFFFFFF);
    }
}
