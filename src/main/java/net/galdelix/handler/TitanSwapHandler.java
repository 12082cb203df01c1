/*
 * Swaps a player's active titan power for one held in storage. getAvailableTitans refreshes
 * storage from the player and lists the active titan first, then the stored ones. swapTitan
 * validates the request, activates the new power through the bridge, and only then moves earlier
 * active titans into storage. It then rewrites the titan tags, clears form tags, syncs the client
 * and logs the change.
 */
package net.galdelix.handler;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.galdelix.GaldeLixMod;
import net.galdelix.data.TitanStorageData;
import net.galdelix.network.SyncTitanPowerPacket;
import net.galdelix.util.DannyShifterCommandBridge;
import net.galdelix.util.TitanUtil;

public final class TitanSwapHandler {
    private TitanSwapHandler() {
    }

    public static List<String> getAvailableTitans(class_3222 player) {
        // Storage is synced from the player first, so the list matches the player's current state.
        TitanStorageData.syncFromPlayer(player);

        // LinkedHashSet removes duplicates while keeping the active titan first; List.copyOf
        // returns an unmodifiable list.
        LinkedHashSet<String> available = new LinkedHashSet<>();
        TitanUtil.getActiveTitan(player).ifPresent(available::add);
        available.addAll(TitanStorageData.getStoredTitans(player));
        return List.copyOf(available);
    }

    public static void swapTitan(class_3222 player, String requestedTitan) {
        String newTitan = TitanUtil.normalizeTitanType(requestedTitan);

        // The normalized name must be both a known power and already in storage.
        if (!TitanUtil.isKnownTitanPower(newTitan) || !TitanStorageData.hasStoredTitan(player, newTitan)) {
            player.method_7353(class_2561.method_43471("message.galdelix.titan_storage.not_stored"), true);
            return;
        }

        // Refused while either of these player states holds, with a message to untransform first.
        if (player.method_5765() || player.method_5854() != null) {
            player.method_7353(class_2561.method_43471("message.galdelix.titan_storage.untransform_first"), true);
            return;
        }

        LinkedHashSet<String> activeTitans = new LinkedHashSet<>();
        for (String titanType : TitanUtil.TITAN_POWER_TYPES) {
            if (TitanUtil.hasActiveTitan(player, titanType)) {
                activeTitans.add(titanType);
            }
        }

        // The first active type in TITAN_POWER_TYPES order; it is used only in the log line.
        Optional<String> previousTitan = activeTitans.stream().findFirst();
        // Previously active titans are stored only after the native power activation succeeded.
        if (!DannyShifterCommandBridge.activateNativePower(player, newTitan)) {
            player.method_7353(class_2561.method_43471("message.galdelix.titan_storage.activation_failed"), true);
            return;
        }
        for (String activeTitan : activeTitans) {
            // The new titan is skipped so it is not put back into storage.
            if (!activeTitan.equals(newTitan)) {
                TitanStorageData.addStoredTitan(player, activeTitan);
            }
        }

        // Removes the plain and active tag of every known type, so after the next add only the new
        // titan's active tag remains.
        for (String titanType : TitanUtil.TITAN_POWER_TYPES) {
            player.method_5738(titanType);
            player.method_5738(TitanUtil.activeTag(titanType));
        }
        TitanStorageData.removeStoredTitan(player, newTitan);

        player.method_5780(TitanUtil.activeTag(newTitan));

        // Reset the swap-incompatible form tags.
        player.method_5738(FALCO_FORM_TAG);
        player.method_5738(COLOSSAL_FORM_TAG);

        // The packet carries the titan name in upper case, using the root locale.
        ServerPlayNetworking.send(player, new SyncTitanPowerPacket(newTitan.toUpperCase(Locale.ROOT)));
        player.method_43496(class_2561.method_43469(
                "message.galdelix.titan_storage.swapped",
                class_2561.method_43471(TitanUtil.getTranslationKey(newTitan))
        ));

        GaldeLixMod.LOGGER.info(
                "Player {} swapped titan power from {} to {}",
                player.method_5477().getString(),
                previousTitan.orElse("none"),
                newTitan
        );
    }

    /**
     * Form tags cleared on every swap.
     */
    private static final String FALCO_FORM_TAG = "falco_jaw_wing_form";
    private static final String COLOSSAL_FORM_TAG = "half_colossal_form";
}
