package net.galdelix.entity;

import net.minecraft.class_243;

/**
 * Warhammer weapon state accessors.
 */
public interface WarhammerWeaponState {

    /** The currently selected Warhammer weapon. */
    int galdelix$getWeapon();

    /** Ticks the bow has been drawn. */
    int galdelix$getBowDrawTicks();

    /** Sets the aim point. */
    void galdelix$setAimTarget(class_243 target);

    /**
     * Draws or releases the bow.
     */
    void galdelix$useBow(boolean draw, boolean release);
}
