/*
 * Exposes private static members of ModNetworking to galdelix code: read access to the two stamina
 * maps keyed by player UUID, and direct calls to the beast ability dispatcher and the
 * transformation explosion.
 */
package net.galdelix.mixin.dannys;

import daot.network.ModNetworking;

import java.util.Map;
import java.util.UUID;

import net.minecraft.class_3218;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(value = ModNetworking.class, remap = false)
public interface ModNetworkingAccessor {

    @Accessor("playerStamina")
    static Map<UUID, Float> galdelix$getPlayerStamina() {
        // Mixin replaces this body when it applies the accessor, so the throw is reached only if
        // the interface was never applied; the same holds for the other three bodies.
        throw new AssertionError();
    }

    @Accessor("playerMaxStamina")
    static Map<UUID, Float> galdelix$getPlayerMaxStamina() {
        throw new AssertionError();
    }

    @Invoker("dispatchBeastRoyalAbility")
    static void galdelix$dispatchBeastRoyalAbility(class_3222 player, int abilityNumber) {
        throw new AssertionError();
    }

    @Invoker("triggerTransformationExplosion")
    static void galdelix$triggerTransformationExplosion(class_3218 world, double x, double y, double z, class_3222 player, double radius, float damage, double knockbackStrength) {
        throw new AssertionError();
    }
}
