package net.galdelix.mixin.dannys;

import daot.DannysAot;
import daot.DannysAotClient;

import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.galdelix.client.beast.BeastTitanFormationRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(DannysAotClient.class)
public abstract class DannysAotClientBeastRendererMixin {
    /**
     * The beast titan keeps the formation renderer only if nothing registers for that entity type
     * after this point.
     */
    @Inject(method = "onInitializeClient", at = @At("RETURN"))
    private void galdelix$registerBeastFormationRenderer(CallbackInfo callback) {
        // Registered after the original client setup so this renderer replaces the default one.
        EntityRendererRegistry.register(DannysAot.BEAST_TITAN, BeastTitanFormationRenderer::new);
    }
}
