/*
 * Handles a healing ability that clients request by packet. The server checks the player's titan
 * power and a per-player cooldown, then applies a strong regeneration effect, particles and a
 * sound, and starts a smoke countdown. An end-of-tick listener then spawns one smoke particle per
 * tick for each counting player, with a faint sound every tenth server tick. The countdown ends
 * when it runs out or when the player is offline or dead. getCooldownSeconds reads the same
 * cooldown timestamps as the activation check.
 */
package net.galdelix.handler;

import daot.TitanPowerData;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_2398;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.server.MinecraftServer;
import net.galdelix.GaldeLixConfig;
import net.galdelix.GaldeLixMod;
import net.galdelix.integration.AAAParticlesIntegration;
import net.galdelix.network.HealingAbilityPacket;
import net.galdelix.sound.GaldeLixSounds;
import net.galdelix.util.TitanUtil;

public class HealingAbilityHandler {

    /**
     * Smoke ticks left per player; an entry exists only while smoke is running, and tick deletes
     * it at zero or when the player is missing or dead.
     */
    private static final Map<UUID, Integer> playerSmokeRemaining = new HashMap<>();
    private static final int SMOKE_DURATION_TICKS = 80; // 4 secondes
    private static final int REGEN_DURATION_TICKS = 200; // 10 secondes
    /**
     * Amplifiers are zero-based, so 9 gives effect level 10.
     */
    private static final int REGEN_AMPLIFIER = 9;
    /**
     * Wall-clock milliseconds of each player's last successful activation; this class never
     * removes entries, so a cooldown outlasts a disconnect within the same run.
     */
    private static final Map<UUID, Long> lastUsed = new HashMap<>();

    private static final int SOUND_INTERVAL_TICKS = 10;

    public static void register() {
        // Initialised before the packet receiver exists, so spawnHealingEffect is never reached
        // first.
        AAAParticlesIntegration.initialize();
        // Gestion du paquet réseau
        ServerPlayNetworking.registerGlobalReceiver(HealingAbilityPacket.TYPE,
                (packet, context) -> {
                    // Activation is queued with server().execute so that the player, world and
                    // both maps are changed on the server thread, the same thread tick runs on.
                    context.server().execute(() -> {
                        class_3222 player = context.player();
                        activateHealing(player);
                    });
                });

        // Gestion du tick (pour la fumée)
        ServerTickEvents.END_SERVER_TICK.register(HealingAbilityHandler::tick);

        GaldeLixMod.LOGGER.info("HealingAbilityHandler registered");
    }

    /**
     * Checks run in order: power data, titan power, then cooldown; every rejection returns before
     * lastUsed is written, so a failed attempt never restarts the cooldown.
     */
    private static void activateHealing(class_3222 player) {
        // Utiliser directement TitanPowerData et TitanUtil
        TitanPowerData powerData = TitanPowerData.get(player.method_51469());
        if (powerData == null) {
            GaldeLixMod.LOGGER.warn("TitanPowerData is null for player {}", player.method_5477().getString());
            return;
        }

        if (!TitanUtil.hasTitanPower(player)) {
            GaldeLixMod.LOGGER.warn("Player {} has no titan power assigned", player.method_5477().getString());
            player.method_43502(class_2561.method_43470("§cYou don't have a titan power! Use /daot shifter to set your titan."), false);
            return;
        }

        UUID playerUuid = player.method_5667();
        long now = System.currentTimeMillis();

        if (lastUsed.containsKey(playerUuid)) {
            long lastUseTime = lastUsed.get(playerUuid);
            // A config value of 30.0 seconds gives 30000 ms; the remainder is floored to whole
            // seconds, so 2500 ms left shows 2 and 800 ms left shows 0 while still blocking.
            long cooldownMs = (long) (GaldeLixConfig.server.healingCooldownSeconds * 1000.0);
            long remaining = cooldownMs - (now - lastUseTime);
            if (remaining > 0) {
                int seconds = (int) (remaining / 1000);
                player.method_43496(class_2561.method_43469("message.galdelix.healing.cooldown", seconds));
                return;
            }
        }

        // Appliquer l'effet de régénération
        lastUsed.put(playerUuid, now);

        // The timestamp is already stored at this point; the effect lasts 200 ticks (10 s), is not
        // ambient, hides its particles and shows its icon.
        player.method_6092(new class_1293(
                class_1294.field_5924, REGEN_DURATION_TICKS, REGEN_AMPLIFIER, false, false, true));

        // Particules Zap AAA
        AAAParticlesIntegration.spawnHealingEffect(player);

        // Son
        player.method_37908().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                GaldeLixSounds.ZAP_HEAL, class_3419.field_15248, 0.7f, 1.0f);

        // Démarrer la fumée de libération
        playerSmokeRemaining.put(playerUuid, SMOKE_DURATION_TICKS);

        player.method_43496(class_2561.method_43471("message.galdelix.healing.activated"));
        GaldeLixMod.LOGGER.debug("Healing activated for player {}", playerUuid);
    }

    /**
     * Skipping the player lookups when no smoke is active keeps the per-tick cost at zero for idle
     * servers.
     */
    private static void tick(MinecraftServer server) {
        if (playerSmokeRemaining.isEmpty()) return;

        // Read once per tick so every player's sound gate uses the same counter value.
        int serverTick = server.method_3780();
        // An explicit iterator lets finished or absent players be removed during the loop without
        // a ConcurrentModificationException.
        Iterator<Map.Entry<UUID, Integer>> it = playerSmokeRemaining.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Integer> entry = it.next();
            // Returns null for players who are no longer online, which drops their entry below.
            class_3222 player = server.method_3760().method_14602(entry.getKey());
            if (player != null && player.method_5805()) {
                // Fumée réduite
                spawnDismountSmoke(player, serverTick);

                // A countdown of 80 spawns a particle on each of 80 ticks; on the tick it reaches
                // 0 the entry is removed instead of stored.
                int remaining = entry.getValue() - 1;
                if (remaining <= 0) {
                    it.remove();
                } else {
                    entry.setValue(remaining);
                }
            } else {
                it.remove();
            }
        }
    }

    private static void spawnDismountSmoke(class_3222 player, int serverTick) {
        class_3218 world = player.method_51469();
        double px = player.method_23317();
        // Spawn height is the middle of the player's body: feet position plus half the height.
        double py = player.method_23318() + player.method_17682() * 0.5;
        double pz = player.method_23321();

        // Une seule particule par tick, dispersée
        double offsetX = (player.method_59922().method_43058() - 0.5) * 0.8;
        // X and Z offsets fall within ±0.4 and Y within ±0.3 around that point.
        double offsetY = (player.method_59922().method_43058() - 0.5) * 0.6;
        double offsetZ = (player.method_59922().method_43058() - 0.5) * 0.8;

        // Sends one particle with a small upward spread of 0.02 and speed 0.01.
        world.method_14199(class_2398.field_17430,
                px + offsetX, py + offsetY, pz + offsetZ,
                1, // une seule
                0, 0.02, 0, 0.01);

        // Son très discret, une fois toutes les 10 ticks
        if (serverTick % SOUND_INTERVAL_TICKS == 0) {
            // Fires only when the server tick is a multiple of 10, so an 80-tick smoke plays it
            // about 8 times.
            world.method_43128(null, px, py, pz,
                    class_3417.field_15102, class_3419.field_15248, 0.15f, 1.0f);
        }
    }

    /**
     * Uses the same arithmetic as the activation check; it returns 0 for players who never used
     * the ability or whose cooldown has expired.
     */
    public static int getCooldownSeconds(UUID playerUuid) {
        if (!lastUsed.containsKey(playerUuid)) return 0;
        long now = System.currentTimeMillis();
        long lastUseTime = lastUsed.get(playerUuid);
        long cooldownMs = (long) (GaldeLixConfig.server.healingCooldownSeconds * 1000.0);
        long remaining = cooldownMs - (now - lastUseTime);
        return remaining > 0 ? (int) (remaining / 1000) : 0;
    }
}
