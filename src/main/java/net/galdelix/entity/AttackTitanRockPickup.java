package net.galdelix.entity;

import java.util.UUID;

import net.minecraft.class_2960;

/**
 * Interface for Attack Titan's rock pickup ability.
 */
public interface AttackTitanRockPickup {

    /**
     * Any state other than ROCK_NONE, including values not listed here, makes the animation count
     * as active.
     */
    int ROCK_NONE = 0;
    int ROCK_PICKING_UP = 1;
    int ROCK_HELD = 2;

    class_2960 ROCK_ANIMATION = class_2960.method_60655(
            "galdelix", "animations/attack_rock.animation.json");

    /**
     * Try to start a rock pickup attack.
     */
    boolean galdelix$tryPickUpRock();

    /**
     * Get the current rock pickup state.
     * @return ROCK_NONE, ROCK_PICKING_UP, or ROCK_HELD
     */
    int galdelix$getRockPickupState();

    /**
     * Set the rock pickup state.
     */
    void galdelix$setRockPickupState(int state, UUID target);

    /**
     * Check if any rock pickup animation is active.
     */
    default boolean galdelix$isRockAnimationActive() {
        return galdelix$getRockPickupState() != ROCK_NONE;
    }
}
