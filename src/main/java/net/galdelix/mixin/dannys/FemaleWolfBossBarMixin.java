package net.galdelix.mixin.dannys;

import daot.FemaleTitanEntity;

import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_3213;
import net.galdelix.entity.FemaleWolfTitanEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = FemaleTitanEntity.class, remap = false)
public abstract class FemaleWolfBossBarMixin {
    @Shadow private class_3213 bossBar;

    /**
     * Runs after the original update so the wolf title overwrites it. Players with the
     * titan_stealth tag get the bare title without their name.
     */
    @Inject(method = "onPlayerShift", at = @At("TAIL"))
    private void galdelix$wolfName(class_1657 player, CallbackInfo callback) {
        if ((Object) this instanceof FemaleWolfTitanEntity && bossBar != null) {
            bossBar.method_5413(class_2561.method_43470(player.method_5752().contains("titan_stealth")
                    ? "Female Wolf Titan"
                    : "Female Wolf Titan - " + player.method_5477().getString()));
        }
    }
}
