package net.galdelix.mixin.dannys;

import daot.DannysAot;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.galdelix.util.HyperAuthorization;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Swaps the authorization sets for concurrent mutable copies once static init finishes, so entries
 * can be added later.
 */
@Mixin(value = DannysAot.class, remap = false)
public abstract class DannysAotSkinAuthorizationMixin {
    @Shadow @Final @Mutable private static Set<UUID> TDXM_AUTHORIZED_UUIDS;
    @Shadow @Final @Mutable private static Set<UUID> TITAN_AUTHORIZED_UUIDS;
    @Shadow @Final @Mutable private static Set<UUID> BERSERK_AUTHORIZED_UUIDS;
    @Shadow @Final @Mutable private static Set<UUID> KIRITO_AUTHORIZED_UUIDS;
    @Shadow @Final @Mutable private static Set<UUID> NEEDLE_AUTHORIZED_UUIDS;
    @Shadow @Final @Mutable private static Set<UUID> AARON_AUTHORIZED_UUIDS;
    @Shadow @Final @Mutable private static Set<UUID> HYPER_AUTHORIZED_UUIDS;
    @Shadow @Final @Mutable private static Set<UUID> ROYALTY_AUTHORIZED_UUIDS;

    /**
     * Runs at the tail of <clinit> so every set is already filled. Copying earlier would miss
     * those entries.
     */
    @Inject(method = "<clinit>", at = @At("TAIL"))
    private static void galdelix$makeSkinAuthorizationsExtendable(CallbackInfo callback) {
        TDXM_AUTHORIZED_UUIDS = galdelix$mutableCopy(TDXM_AUTHORIZED_UUIDS);
        TITAN_AUTHORIZED_UUIDS = galdelix$mutableCopy(TITAN_AUTHORIZED_UUIDS);
        BERSERK_AUTHORIZED_UUIDS = galdelix$mutableCopy(BERSERK_AUTHORIZED_UUIDS);
        // Both fields share one set, so adding a UUID to either one authorizes it for both.
        KIRITO_AUTHORIZED_UUIDS = BERSERK_AUTHORIZED_UUIDS;
        NEEDLE_AUTHORIZED_UUIDS = galdelix$mutableCopy(NEEDLE_AUTHORIZED_UUIDS);
        AARON_AUTHORIZED_UUIDS = galdelix$mutableCopy(AARON_AUTHORIZED_UUIDS);
        ROYALTY_AUTHORIZED_UUIDS = galdelix$mutableCopy(ROYALTY_AUTHORIZED_UUIDS);
        // Extra entries go only into the hyper set, and only after it has been copied.
        HYPER_AUTHORIZED_UUIDS = galdelix$mutableCopy(HYPER_AUTHORIZED_UUIDS);
        HYPER_AUTHORIZED_UUIDS.addAll(HyperAuthorization.HYPER_AUTHORIZED_UUIDS);
    }

    @Unique
    private static Set<UUID> galdelix$mutableCopy(Set<UUID> source) {
        // A concurrent key set lets later additions and reads from different threads proceed
        // without extra locking.
        Set<UUID> result = ConcurrentHashMap.newKeySet();
        result.addAll(source);
        return result;
    }
}
