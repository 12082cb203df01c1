/*
 * Hooks the end of the DannysAotClient client initializer to register CartTitanFormationRenderer
 * as the renderer for the cart shifter titan entity type.
 */
package net.galdelix.mixin.dannys;

import daot.DannysAot;
import daot.DannysAotClient;

import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.galdelix.client.cart.CartTitanFormationRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(DannysAotClient.class)
public abstract class DannysAotClientCartRendererMixin {
    /**
     * Injecting at RETURN makes this registration run only after the original initializer body has
     * finished its own setup, rather than before it.
     */
    @Inject(method = "onInitializeClient", at = @At("RETURN"))
    private void galdelix$registerCartFormationRenderer(CallbackInfo ci) {
        EntityRendererRegistry.register(DannysAot.CART_SHIFTER_TITAN, CartTitanFormationRenderer::new);
    }
}
