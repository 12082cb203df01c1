package net.galdelix.mixin.dannys;

import com.mojang.brigadier.CommandDispatcher;

import daot.ModCommands;

import net.minecraft.class_2168;
import net.minecraft.class_3222;
import net.galdelix.util.CustomCloakSkins;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ModCommands.class, remap = false)
public abstract class CustomCloakCommandMixin {
    /**
     * Added at the tail so the personal cloak commands register after the mod's own commands on
     * the same dispatcher.
     */
    @Inject(method = "register", at = @At("TAIL"))
    private static void galdelix$registerPersonalCloaks(CommandDispatcher<class_2168> dispatcher,
            CallbackInfo callback) {
        CustomCloakSkins.registerCommands(dispatcher);
    }

    /**
     * Personal cloak owners pass this check no matter what the original logic says. Non-player
     * sources and other players fall through to it.
     */
    @Inject(method = "canTraverseDanny", at = @At("HEAD"), cancellable = true)
    private static void galdelix$allowPersonalCloakOwner(class_2168 source,
            CallbackInfoReturnable<Boolean> callback) {
        if (source.method_9228() instanceof class_3222 player
                && CustomCloakSkins.isOwner(player.method_5667())) {
            callback.setReturnValue(true);
        }
    }
}
