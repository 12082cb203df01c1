/*
 * Runs three spike abilities, keyed by the ids piercing_thorns, spike_field and giant_spike, for a
 * player acting through a titan entity. use validates the titan and player, rejects
 * wire-restrained titans and unknown ids, and enforces a per-player, per-ability cooldown. It then
 * calls one perform method and records the new ready time and the stamina drain. The perform
 * methods place WarhammerSpikeEntity instances, using findSurface for ground height, and choose
 * victims through shouldSkipTarget. The giant spike also flags its single victim with markImpaled.
 */
package net.galdelix.handler;

import daot.ArmoredTitanEntity;
import daot.AttackTitanEntity;
import daot.BeastTitanEntity;
import daot.ColossalTitanEntity;
import daot.DannysAot;
import daot.FemaleTitanEntity;
import daot.ModConfig;
import daot.StrwsRestraintTracker;
import daot.WarhammerSpikeEntity;
import daot.WarhammerTitanEntity;
import daot.network.ModNetworking;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5819;
import net.galdelix.util.TitanUtil;

public final class CrossTitanWarhammerAbilityHandler {
    /**
     * Durations are in ticks at 20 per second, so 12 * 20 is 240 ticks, measured against the world
     * time read in use.
     */
    private static final int PIERCING_THORNS_COOLDOWN = 12 * 20;
    private static final int SPIKE_FIELD_COOLDOWN = 12 * 20;
    private static final int GIANT_SPIKE_COOLDOWN = 30 * 20;
    /**
     * Passed to ModNetworking.drainStamina only after an ability has actually run.
     */
    private static final float PIERCING_THORNS_STAMINA = 350.0f;
    private static final float SPIKE_FIELD_STAMINA = 300.0f;
    private static final float GIANT_SPIKE_STAMINA = 500.0f;

    /**
     * Static and shared by all players: maps a player and ability pair to the absolute world time
     * at which that ability is ready again. It is a plain HashMap, read and written only from use.
     */
    private static final Map<CooldownKey, Long> COOLDOWNS = new HashMap<>();

    private CrossTitanWarhammerAbilityHandler() {
    }

    /**
     * Returns silently unless the titan's world is a class_3218, the titan passes method_5805 and
     * fails method_31481, and the player's method_5854 is the titan.
     */
    public static void use(class_3222 player, class_1309 titan, String abilityId) {
        if (!(titan.method_37908() instanceof class_3218 world) || !titan.method_5805() || titan.method_31481() || player.method_5854() != titan) {
            return;
        }
        // Even one wire blocks every ability. This check runs before the id lookup, so an unknown
        // id also gets this red message.
        if (StrwsRestraintTracker.getWireCount(titan.method_5667()) >= 1) {
            player.method_7353(class_2561.method_43470("Restrained by wires - can't use abilities!").method_27692(class_124.field_1061), true);
            return;
        }

        // Unknown ids stop here with no message, so the default branch of the switch below is not
        // reached through this path.
        AbilityCost cost = costFor(abilityId);
        if (cost == null) {
            return;
        }

        long time = world.method_8510();
        CooldownKey key = new CooldownKey(player.method_5667(), abilityId);
        // A missing key defaults to 0, so the first use goes ahead at any non-negative world time.
        long readyAt = COOLDOWNS.getOrDefault(key, 0L);
        long remaining = readyAt - time;
        if (remaining > 0) {
            // Rounds up to whole seconds: 21 remaining ticks give (21 + 19) / 20 = 2, and 1 tick
            // gives 1, so the message never shows 0s.
            long seconds = (remaining + 19L) / 20L;
            player.method_7353(class_2561.method_43470("Ability cooldown: " + seconds + "s").method_27692(class_124.field_1061), true);
            return;
        }

        boolean used = switch (abilityId) {
            case "piercing_thorns" -> {
                performPiercingThorns(world, player, titan);
                yield true;
            }
            case "spike_field" -> {
                performSpikeField(world, player, titan);
                yield true;
            }
            case "giant_spike" -> {
                performGiantSpike(world, player, titan);
                yield true;
            }
            default -> false;
        };

        if (!used) {
            return;
        }

        // Stored as an absolute time: giant_spike used at time 1000 becomes ready at 1000 + 600 =
        // 1600.
        COOLDOWNS.put(key, time + cost.cooldownTicks());
        ModNetworking.drainStamina(player.method_5667(), cost.stamina());
        // Drop entries whose cooldown ran out over a minute ago
        COOLDOWNS.entrySet().removeIf(entry -> entry.getValue() + 1200L < time);
    }

    /**
     * Covers the same three ids as the switch in use; any other id gives null.
     */
    private static AbilityCost costFor(String abilityId) {
        return switch (abilityId) {
            case "piercing_thorns" -> new AbilityCost(PIERCING_THORNS_COOLDOWN, PIERCING_THORNS_STAMINA);
            case "spike_field" -> new AbilityCost(SPIKE_FIELD_COOLDOWN, SPIKE_FIELD_STAMINA);
            case "giant_spike" -> new AbilityCost(GIANT_SPIKE_COOLDOWN, GIANT_SPIKE_STAMINA);
            default -> null;
        };
    }

    /**
     * Scatters ten tilted spikes around the titan, then separately damages and knocks back every
     * valid target within 25 blocks. The damage does not depend on where the spikes land.
     */
    private static void performPiercingThorns(class_3218 world, class_3222 player, class_1309 titan) {
        int baseY = (int) Math.floor(titan.method_23318());
        double cx = titan.method_23317();
        double cz = titan.method_23321();
        class_5819 random = world.method_8409();

        for (int i = 0; i < 10; i++) {
            // Ten evenly spaced angles, each shifted by up to ±0.3 radians.
            double theta = (Math.PI * 2.0 * i / 10.0) + (random.method_43058() - 0.5) * 0.6;
            double distance = 5.0 + random.method_43058() * 20.0;
            double x = cx + Math.cos(theta) * distance;
            double z = cz + Math.sin(theta) * distance;
            Integer surfaceY = findSurface(world, x, baseY, z);
            // A column with no surface within ±10 of the titan's base is skipped, so fewer than
            // ten spikes can appear.
            if (surfaceY == null) {
                continue;
            }

            float pitch = (random.method_43057() - 0.5f) * 30.0f;
            float yaw = (random.method_43057() - 0.5f) * 30.0f;
            float height = 9.0f + random.method_43057() * 12.0f;
            float radius = 1.8f + random.method_43057() * 2.4f;
            // Farther spikes start later. At distance 25 the delay is 15 plus 0 to 3; at distance
            // 5 it is 0 to 3. This produces an outward wave.
            int delay = (int) ((distance - 5.0) / 20.0 * 15.0) + random.method_43048(4);
            spawnSpike(world, player, x, surfaceY, z, pitch, yaw, height, radius, delay);
        }

        float baseDamage = (float) ModConfig.get().attackTitanAttackDamage;
        // Grows the titan's box by 25 horizontally and 6 vertically. Targets whose method_5739
        // exceeds 25 are then dropped.
        class_238 box = titan.method_5829().method_1009(25.0, 6.0, 25.0);
        for (class_1309 living : world.method_18467(class_1309.class, box)) {
            if (shouldSkipTarget(player, titan, living) || titan.method_5739(living) > 25.0f) {
                continue;
            }
            boolean shifter = TitanUtil.getTitanPowerFromEntityType(living).isPresent();
            // Titan-powered targets take two thirds: with a configured damage of 30, a shifter
            // takes 20 and anything else takes 30.
            float damage = shifter ? baseDamage * 2.0f / 3.0f : baseDamage;
            living.method_5643(titan.method_48923().method_48812(titan), damage);
            // Y is zeroed so the direction is horizontal before the upward part is added.
            class_243 push = living.method_19538().method_1020(titan.method_19538()).method_18805(1.0, 0.0, 1.0);
            // A target almost exactly at the titan's position has near-zero length and gets no
            // push, which avoids normalising a zero vector.
            if (push.method_1027() > 0.0001) {
                push = push.method_1029();
                // Shifters are pushed 1.5 horizontally and 2.0 upward; others 1.0 and 0.8.
                living.method_5762(push.field_1352 * (shifter ? 1.5 : 1.0), shifter ? 2.0 : 0.8, push.field_1350 * (shifter ? 1.5 : 1.0));
                living.field_6037 = true;
            }
        }
    }

    /**
     * Plants 90 small spikes in five rings. The spikes are flagged as a field, and this method
     * deals no damage itself.
     */
    private static void performSpikeField(class_3218 world, class_3222 player, class_1309 titan) {
        int baseY = (int) Math.floor(titan.method_23318());
        double cx = titan.method_23317();
        double cz = titan.method_23321();
        class_5819 random = world.method_8409();

        for (int i = 0; i < 90; i++) {
            double theta = Math.PI * 2.0 * i / 90.0;
            // i % 5 cycles through the rings 1/5 to 5/5, so neighbouring angles alternate rings
            // and each ring gets 18 spikes. Distance runs from 4 + 5.2 = 9.2 to 30.
            double ring = ((i % 5) + 1) / 5.0;
            double distance = 4.0 + ring * 26.0;
            double x = cx + Math.cos(theta) * distance;
            double z = cz + Math.sin(theta) * distance;
            Integer surfaceY = findSurface(world, x, baseY, z);
            if (surfaceY == null) {
                continue;
            }
            // At distance 30 the delay is 15 plus 0 to 2; the innermost ring at 9.2 gets 3 plus 0
            // to 2.
            int delay = (int) ((distance - 4.0) / 26.0 * 15.0) + random.method_43048(3);
            WarhammerSpikeEntity spike = new WarhammerSpikeEntity(DannysAot.WARHAMMER_SPIKE, world);
            // Placed one above the value from findSurface, which is already the level just above
            // the solid block.
            spike.method_5814(x, surfaceY + 1.0, z);
            spike.setSpikeProperties(0.0f, 0.0f, 1.0f, 0.32f);
            spike.setSpawnDelay(delay);
            spike.setOwnerUUID(player.method_5667());
            spike.setSpikeField(true);
            spike.setCustomLifetime(960);
            world.method_8649(spike);
        }
    }

    /**
     * Raises one huge spike ten blocks ahead of the titan's method_36454 angle and impales the
     * nearest valid target inside it.
     */
    private static void performGiantSpike(class_3218 world, class_3222 player, class_1309 titan) {
        float yaw = (float) Math.toRadians(titan.method_36454());
        // Yaw 0 gives the direction +Z, and yaw 90 degrees gives -X.
        double forwardX = -Math.sin(yaw);
        double forwardZ = Math.cos(yaw);
        double spikeX = titan.method_23317() + forwardX * 10.0;
        double spikeZ = titan.method_23321() + forwardZ * 10.0;
        // One block below the titan's floored Y; unlike the other abilities, this does not use
        // findSurface.
        int spikeY = (int) Math.floor(titan.method_23318()) - 1;

        // A 12 by 12 column, 53 tall, matching the spike height set below.
        class_238 area = new class_238(spikeX - 6.0, spikeY, spikeZ - 6.0, spikeX + 6.0, spikeY + 53.0, spikeZ + 6.0);
        class_1309 impaleTarget = null;
        double bestDistance = Double.MAX_VALUE;
        for (class_1309 living : world.method_18467(class_1309.class, area)) {
            if (shouldSkipTarget(player, titan, living)) {
                continue;
            }
            // The target nearest the spike's base by method_5649 wins; on a tie the earlier entity
            // stays.
            double d = living.method_5649(spikeX, spikeY, spikeZ);
            if (d < bestDistance) {
                bestDistance = d;
                impaleTarget = living;
            }
        }

        WarhammerSpikeEntity spike = new WarhammerSpikeEntity(DannysAot.WARHAMMER_SPIKE, world);
        spike.method_5814(spikeX, spikeY, spikeZ);
        spike.setSpikeProperties(0.0f, 0.0f, 53.0f, 12.0f);
        spike.setSpawnDelay(0);
        spike.setOwnerUUID(player.method_5667());
        spike.setImpaleSpike(true);
        // With no target the spike still spawns, just without an impale id.
        if (impaleTarget != null) {
            spike.setImpaleTargetId(impaleTarget.method_5628());
            markImpaled(impaleTarget);
            impaleTarget.method_18799(class_243.field_1353);
            impaleTarget.field_6037 = true;

            // Shifters lose a share of their max health; anything else takes far more than its max health.
            boolean shifter = TitanUtil.getTitanPowerFromEntityType(impaleTarget).isPresent();
            // With 100 max health, a shifter takes 16.7 and anything else takes 500.
            float damage = shifter ? impaleTarget.method_6063() * 0.167f : impaleTarget.method_6063() * 5.0f;
            impaleTarget.method_5643(titan.method_48923().method_48812(titan), damage);
        }
        // The impale id and target state are set before the spike is added to the world.
        world.method_8649(spike);
    }

    private static WarhammerSpikeEntity spawnSpike(
        class_3218 world,
        class_3222 player,
        double x,
        double y,
        double z,
        float pitch,
        float yaw,
        float height,
        float radius,
        int delay
    ) {
        WarhammerSpikeEntity spike = new WarhammerSpikeEntity(DannysAot.WARHAMMER_SPIKE, world);
        spike.method_5814(x, y, z);
        spike.setSpikeProperties(pitch, yaw, height, radius);
        spike.setSpawnDelay(delay);
        spike.setOwnerUUID(player.method_5667());
        world.method_8649(spike);
        return spike;
    }

    /**
     * Scans from 10 above baseY down to 10 below for a method_51367 block whose block above fails
     * that test, then returns the Y just above it. If none of the 21 levels matches, it returns
     * null. Because the scan runs downward, the highest match wins, for example a ledge over lower
     * ground.
     */
    private static Integer findSurface(class_3218 world, double x, int baseY, double z) {
        int ix = (int) Math.floor(x);
        int iz = (int) Math.floor(z);
        for (int offset = 10; offset >= -10; offset--) {
            class_2338 target = new class_2338(ix, baseY + offset, iz);
            class_2680 state = world.method_8320(target);
            class_2680 above = world.method_8320(target.method_10084());
            if (state.method_51367() && !above.method_51367()) {
                return baseY + offset + 1;
            }
        }
        return null;
    }

    /**
     * Excludes the titan itself and its player, and any entity whose method_5854 is the titan or
     * for which method_5626 holds. Also excludes players whose method_5854 has a titan power, and
     * entities whose class name ends in one of the listed suffixes; renaming such a class makes it
     * targetable.
     */
    private static boolean shouldSkipTarget(class_3222 player, class_1309 selfTitan, class_1309 target) {
        if (target == selfTitan || target == player || target.method_5854() == selfTitan || selfTitan.method_5626(target)) {
            return true;
        }
        if (target instanceof class_1657 pe && pe.method_5854() != null && TitanUtil.getTitanPowerFromEntityType(pe.method_5854()).isPresent()) {
            return true;
        }
        String name = target.getClass().getSimpleName();
        return name.endsWith("NapeEntity")
            || name.endsWith("EyeEntity")
            || name.endsWith("GrabEntity")
            || name.endsWith("LegEntity")
            || name.endsWith("HandEntity")
            || name.endsWith("DummyEntity");
    }

    /**
     * Attack, Armored, Female and Beast titans get both flags. Colossal and Warhammer titans only
     * have dismounting cleared, and any other entity is left unchanged.
     */
    private static void markImpaled(class_1309 target) {
        if (target instanceof AttackTitanEntity attackTitan) {
            attackTitan.setImpaled(true);
            attackTitan.setDismounting(false);
        } else if (target instanceof ArmoredTitanEntity armoredTitan) {
            armoredTitan.setImpaled(true);
            armoredTitan.setDismounting(false);
        } else if ((Object) target instanceof FemaleTitanEntity femaleTitan) {
            femaleTitan.setImpaled(true);
            femaleTitan.setDismounting(false);
        } else if ((Object) target instanceof BeastTitanEntity beastTitan) {
            beastTitan.setImpaled(true);
            beastTitan.setDismounting(false);
        } else if (target instanceof ColossalTitanEntity colossalTitan) {
            colossalTitan.setDismounting(false);
        } else if ((Object) target instanceof WarhammerTitanEntity warhammerTitan) {
            warhammerTitan.setDismounting(false);
        }
    }

    private record AbilityCost(int cooldownTicks, float stamina) {
    }

    /**
     * Because the key includes the ability id, one ability's cooldown never blocks the other two.
     */
    private record CooldownKey(UUID playerId, String abilityId) {
    }
}
