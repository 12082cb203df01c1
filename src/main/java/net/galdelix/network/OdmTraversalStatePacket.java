/*
 * Lets a client request an ODM traversal mode and keeps the mode the server approved for each
 * player. handle maps the network id to a mode and lowers it to NONE unless isAllowed passes. Only
 * when the approved mode differs from the stored one does it update ACTIVE_STATES and send a
 * SyncOdmTraversalStatePacket to every player tracking the requester. isAllowed relies on
 * hasOdmGear, which tests two equipment sources with isOdmGear, and clear drops a player's stored
 * mode.
 */
package net.galdelix.network;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.galdelix.GaldeLixMod;
import net.galdelix.data.OdmTraversalMode;
import net.galdelix.data.PlayerSkillData;
import net.galdelix.data.SkillBranch;
import net.galdelix.handler.SkillProgressionHandler;
import net.galdelix.util.OdmGearAccess;

public record OdmTraversalStatePacket(int modeId) implements class_8710 {
    public static final class_8710.class_9154<OdmTraversalStatePacket> TYPE = new class_8710.class_9154(class_2960.method_60655("galdelix", "odm_traversal_state"));
    /**
     * The mode id is sent as one byte and read back unsigned, so fromNetworkId receives a value
     * from 0 to 255.
     */
    public static final class_9139<class_9129, OdmTraversalStatePacket> CODEC = class_9139.method_56437((buf, packet) -> buf.method_52997(packet.modeId), buf -> new OdmTraversalStatePacket(buf.readUnsignedByte()));
    /**
     * Keyed by player UUID and shared by handle and clear. A missing entry means NONE; NONE itself
     * is never stored, because handle removes the entry instead.
     */
    private static final Map<UUID, OdmTraversalMode> ACTIVE_STATES = new ConcurrentHashMap<>();

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    public static void handle(OdmTraversalStatePacket packet, ServerPlayNetworking.Context context) {
        context.server().execute(() -> {
            class_3222 player = context.player();
            OdmTraversalMode requested = OdmTraversalMode.fromNetworkId(packet.modeId());
            // A disallowed request is not simply ignored. It is treated as a request for NONE,
            // which can switch off a mode that is already active.
            OdmTraversalMode approved = OdmTraversalStatePacket.isAllowed(player, requested) ? requested : OdmTraversalMode.NONE;
            OdmTraversalMode previous = ACTIVE_STATES.getOrDefault(player.method_5667(), OdmTraversalMode.NONE);
            // A repeated request for the current mode changes nothing and sends no sync.
            if (previous == approved) {
                return;
            }
            if (approved == OdmTraversalMode.NONE) {
                ACTIVE_STATES.remove(player.method_5667());
            } else {
                ACTIVE_STATES.put(player.method_5667(), approved);
            }
            // The sync carries approved.ordinal(), not the network id that arrived in the request.
            SyncOdmTraversalStatePacket sync = new SyncOdmTraversalStatePacket(player.method_5667(), approved.ordinal());
            for (class_3222 trackingPlayer : PlayerLookup.tracking(player)) {
                ServerPlayNetworking.send(trackingPlayer, sync);
            }
        });
    }

    /**
     * Removes the stored mode without sending any sync, so the next handle call for this player
     * compares against NONE.
     */
    public static void clear(UUID playerUuid) {
        ACTIVE_STATES.remove(playerUuid);
    }

    private static boolean isAllowed(class_3222 player, OdmTraversalMode mode) {
        // NONE always passes, so a player can always leave a traversal mode.
        if (mode == OdmTraversalMode.NONE) {
            return true;
        }
        // If any of these checks fails, every mode other than NONE is denied, whatever the
        // player's skill level.
        if (player.method_5765() || player.method_7325() || !player.method_5805() || !OdmTraversalStatePacket.hasOdmGear(player)) {
            return false;
        }
        int requiredLevel = mode.requiredMobilityLevel();
        // A required level of 0 skips the skill checks. Otherwise skill progression must be
        // enabled for the player and their MOBILITY level must reach the requirement; for example,
        // a requirement of 3 with level 2 returns false.
        return requiredLevel == 0 || SkillProgressionHandler.isEnabled(player) && PlayerSkillData.get(player).getLevel(SkillBranch.MOBILITY) >= requiredLevel;
    }

    private static boolean hasOdmGear(class_3222 player) {
        // Either source is enough: the leg gear from OdmGearAccess or the stack in the
        // class_1304.field_6174 slot.
        return OdmTraversalStatePacket.isOdmGear(OdmGearAccess.getLegGear(player)) || OdmTraversalStatePacket.isOdmGear(player.method_6118(class_1304.field_6174));
    }

    private static boolean isOdmGear(class_1799 stack) {
        if (stack.method_7960()) {
            return false;
        }
        if (stack.method_31574(GaldeLixMod.VME_CHESTPLATE) || stack.method_31574(GaldeLixMod.APG_SUIT_CHESTPLATE)) {
            return true;
        }
        // Falls back to the item's registry id. The namespace must equal the one compared below
        // and the path must contain "odm" or "apg", so a path such as "odm_gear" passes in that
        // namespace but fails in any other.
        class_2960 itemId = class_7923.field_41178.method_10221(stack.method_7909());
        String path = itemId.method_12832();
        return "dannys-aot".equals(itemId.method_12836()) && (path.contains("odm") || path.contains("apg"));
    }
}
