package net.galdelix.mixin.dannys;

import daot.TitanEntity;

import net.minecraft.class_1309;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Exposes shared private Titan eating state to SDAOT without reflection.
 */
@Mixin(value = TitanEntity.class, remap = false)
public interface TitanEntityAccessor {

    /** Returns or assigns the active grab/eat target. */
    @Accessor("eatingTarget")
    class_1309 galdelix_getEatingTarget();

    /**
     * Writes only the raw field. The eating flag and target id set through the invokers below are
     * separate and are not updated by this.
     */
    @Accessor("eatingTarget")
    void galdelix_setEatingTarget(class_1309 target);

    /** Returns or assigns whether the grab phase is complete. */
    @Accessor("grabPhaseComplete")
    boolean galdelix_isGrabPhaseComplete();

    /**
     * Raw field write with no side effects on the eating state.
     */
    @Accessor("grabPhaseComplete")
    void galdelix_setGrabPhaseComplete(boolean complete);

    /** Returns or assigns the eating tick counter. */
    @Accessor("eatTicks")
    int galdelix_getEatTicks();

    /**
     * Raw counter write. Nothing here resets or bounds the value.
     */
    @Accessor("eatTicks")
    void galdelix_setEatTicks(int ticks);

    /** Invokes the library's eating-state setter directly. */
    @Invoker("setEating")
    void galdelix_invokeSetEating(boolean eating);

    /** Invokes the library's eating-target setter directly. */
    @Invoker("setEatingTargetId")
    void galdelix_invokeSetEatingTargetId(int entityId);

    /** Invokes the library's eating-target getter directly. */
    @Invoker("getEatingTargetId")
    int galdelix_invokeGetEatingTargetId();

    /** Invokes the library's dismount-allowed setter directly. */
    @Invoker("setDismountAllowed")
    void galdelix_invokeSetDismountAllowed(boolean allowed);

    /** Invokes the library's eating-cancellation path. */
    @Invoker("cancelEating")
    void galdelix_invokeCancelEating();
}
