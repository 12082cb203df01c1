/*
 * Adds a setter for OgreShifterTitanEntity's ogreAttackCooldown, which callers reach by casting an
 * entity to this interface.
 */
package net.galdelix.mixin.dannys;

import daot.OgreShifterTitanEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = OgreShifterTitanEntity.class, remap = false)
public interface OgreShifterTitanEntityAccessor {
    @Accessor("ogreAttackCooldown")
    void galdelix_setOgreAttackCooldown(int cooldown);
}
