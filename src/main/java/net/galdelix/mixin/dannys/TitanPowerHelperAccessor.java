/*
 * Gives SDAOT code a static call into TitanPowerHelper.revertPlayerToHuman through a Mixin
 * invoker.
 */
package net.galdelix.mixin.dannys;

import daot.TitanPowerHelper;

import net.minecraft.class_1588;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Exposes the library's private player-reversion method to SDAOT devour handling. */
@Mixin(value = TitanPowerHelper.class, remap = false)
public interface TitanPowerHelperAccessor {
    @Invoker("revertPlayerToHuman")
    static void galdelix$revertPlayerToHuman(class_3222 player, class_1588 titan, class_3218 serverLevel) {
        // Mixin replaces this body with the real call; the throw only runs if the invoker was
        // never applied.
        throw new AssertionError();
    }
}
