/*
 * Keeps each online player's position from the previous server tick and turns the distance moved
 * since then into titan level XP. Three static hooks called from elsewhere convert kills and
 * damage into XP. Every award goes through PlayerTitanLevelData.addXp, using the per-source rates
 * of that class.
 */
package net.galdelix.event;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.fabricmc.fabric.api.entity.event.v1.ServerEntityWorldChangeEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.galdelix.data.PlayerTitanLevelData;
import net.minecraft.class_243;
import net.minecraft.class_3222;

/**
 * Awards titan level XP: for titan kills, for damage received and dealt, and for every block a player moves.
 */
public class TitanLevelEvents {
    private static final Map<UUID, class_243> LAST_POSITIONS = new ConcurrentHashMap<>();

    public static void register() {
        // Respawning and changing worlds drop the stored position, so the jump to the new location
        // is not counted as movement; the next tick only records a fresh start.
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> LAST_POSITIONS.remove(newPlayer.method_5667()));
        ServerEntityWorldChangeEvents.AFTER_PLAYER_CHANGE_WORLD.register((player, origin, destination) -> LAST_POSITIONS.remove(player.method_5667()));
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            for (class_3222 player : server.method_3760().method_14571()) {
                class_243 pos = player.method_19538();
                class_243 last = LAST_POSITIONS.put(player.method_5667(), pos);
                // The new position is stored even for a dead player, who simply earns nothing this
                // tick.
                if (last != null && !player.method_29504()) {
                    double moved = pos.method_1022(last);
                    // Distances of 0.01 blocks or less are ignored; moving 0.5 blocks in one tick
                    // awards 0.5 × XP_MOVING.
                    if (moved > 0.01) {
                        PlayerTitanLevelData.get(player).addXp((float) (moved * PlayerTitanLevelData.XP_MOVING), player);
                    }
                }
            }
        });
    }

    public static void onTitanKilled(class_3222 player) {
        PlayerTitanLevelData.get(player).addXp(PlayerTitanLevelData.XP_TITAN_KILL, player);
    }

    public static void onPlayerReceivedDamage(class_3222 player, float amount) {
        // Damage XP scales linearly with the amount, e.g. 4 damage gives 4 × XP_RECEIVE_DAMAGE.
        PlayerTitanLevelData.get(player).addXp(amount * PlayerTitanLevelData.XP_RECEIVE_DAMAGE, player);
    }

    public static void onPlayerDealtDamage(class_3222 attacker, float amount) {
        PlayerTitanLevelData.get(attacker).addXp(amount * PlayerTitanLevelData.XP_DO_DAMAGE, attacker);
    }
}
