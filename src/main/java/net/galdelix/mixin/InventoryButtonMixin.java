/*
 * Adds a small star button to the player inventory screen each time the screen is initialised. It
 * is positioned relative to the container's top-left corner, read through the container accessor,
 * and registered through the screen accessor's invoker. Pressing it opens the player info screen
 * for the current client player.
 */
package net.galdelix.mixin;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_4185;
import net.minecraft.class_490;
import net.galdelix.gui.PlayerInfoScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_490.class)
public class InventoryButtonMixin {
    
    @Inject(method = "method_25426", at = @At("TAIL"))
    private void galdelix$addInventoryButton(CallbackInfo ci) {
        class_490 screen = (class_490)(Object)this;
        
        int leftPos = ((AbstractContainerScreenAccessor)screen).getLeftPos();
        int topPos = ((AbstractContainerScreenAccessor)screen).getTopPos();
        
        System.out.println("[GaldeLix] Adding button at leftPos=" + leftPos + ", topPos=" + topPos);
        
        // Offsets from the container origin keep the button on the same spot of the inventory
        // panel; leftPos 100 and topPos 50 place it at (177, 90).
        int bntX = leftPos + 77;
        int bntY = topPos + 40;
        int btnW = 16;
        int btnH = 16;
        
        System.out.println("[GaldeLix] Button position: x=" + bntX + ", y=" + bntY);
        
        class_4185 button = class_4185.method_46430(class_2561.method_43470("★"), b -> {
                    // Looks up the client instance when pressed, so the screen opens for whichever
                    // player is current at that moment.
                    class_310.method_1551().method_1507(new PlayerInfoScreen(class_310.method_1551().field_1724));
                })
                .method_46433(bntX, bntY)
                .method_46437(btnW, btnH)
                .method_46431();

        ((ScreenAccessor)screen).invokeAddRenderableWidget(button);
    }
}
