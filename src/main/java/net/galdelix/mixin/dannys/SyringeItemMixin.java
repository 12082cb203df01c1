package net.galdelix.mixin.dannys;

import daot.SyringeItem;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2561;
import net.galdelix.handler.PowerSyringeHandler;
import net.galdelix.util.TitanUtil;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * <h1>SDAOT Syringe Tooltip Mixin</h1>
 *
 * <p>Extends the syringe tooltip with SDAOT's stored Titan Powers without
 * copying the library item.</p>
 *
 * <p>When the syringe stores an SDAOT Titan Power, the SDAOT tooltip lines are
 * added and the library's own tooltip is skipped.</p>
 */
@Mixin(SyringeItem.class)
public abstract class SyringeItemMixin {

    /**
     * Injects SDAOT Titan Power details at the start of the syringe tooltip callback.
     */
    @Inject(
            method = "method_7851",
            at = @At("HEAD"),
            cancellable = true
    )
    private void galdelix$showTitanPower(
            class_1799 stack,
            class_1792.class_9635 context,
            List<class_2561> tooltip,
            class_1836 flag,
            CallbackInfo ci) {

        // Only stacks that hold an SDAOT power are changed. For any other stack the library
        // tooltip runs unchanged.
        PowerSyringeHandler.getPower(stack).ifPresent(power -> {
            tooltip.add(
                    class_2561.method_43470("Titan Power:")
                            .method_27692(class_124.field_1080)
            );

            // Uses a translation key, so the power name follows the client language.
            tooltip.add(
                    class_2561.method_43471(TitanUtil.getTranslationKey(power))
                            .method_27692(class_124.field_1065)
            );

            tooltip.add(
                    class_2561.method_43470("Shift-right-click to inherit or store.")
                            .method_27692(class_124.field_1063)
            );

            // Cancelling at HEAD skips the library's tooltip completely. For an SDAOT power only
            // the three lines above are shown.
            ci.cancel();
        });
    }
}
