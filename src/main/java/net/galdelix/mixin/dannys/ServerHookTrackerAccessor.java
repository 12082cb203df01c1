/*
 * Exposes ServerHookTracker's private static hookStates map, keyed by player UUID, so galdelix
 * code can read or change per-player hook state directly.
 */
package net.galdelix.mixin.dannys;

import daot.ServerHookTracker;

import java.util.Map;
import java.util.UUID;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = ServerHookTracker.class, remap = false)
public interface ServerHookTrackerAccessor {
    @Accessor("hookStates")
    static Map<UUID, ServerHookTracker.HookState> galdelix$getHookStates() {
        throw new AssertionError();
    }
}
