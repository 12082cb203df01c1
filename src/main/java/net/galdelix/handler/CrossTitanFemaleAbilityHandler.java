/*
 * Handles two Female Titan abilities that use() dispatches by id. The summoning roar finds nearby
 * pure titans and moves any owner tag they had aside. It then tags them with a synthetic owner and
 * a roar marker, and registers the casting titan as that owner's active target. Each roar is kept
 * per player so clearRoarCommand can later remove the tags, restore the saved owners and clear the
 * target. A roar whose countdown reaches zero stays recorded, tags included, until it is recast,
 * the cocoon is used, the player stops riding that titan, or the server stops. The crystal cocoon
 * ends any roar, takes the player off the titan and puts them into a newly spawned shell entity.
 */
package net.galdelix.handler;

import daot.ConnieFatherEntity;
import daot.DannysAot;
import daot.FemaleCrystalShellEntity;
import daot.FritzTitanEntity;
import daot.GrabbingTitan;
import daot.ModConfig;
import daot.ModSounds;
import daot.OgreTitanEntity;
import daot.SadTitanEntity;
import daot.SmallTitan2Entity;
import daot.SmallTitanEntity;
import daot.StrwsRestraintTracker;
import daot.TitanEntity;
import daot.VillagerTransformTracker;
import daot.YellowTitanEntity;
import daot.network.ModNetworking;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_2398;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.server.MinecraftServer;

public final class CrossTitanFemaleAbilityHandler {
    /**
     * Besides being the roar's length, this acts as its cooldown, because a recast is refused
     * while any ticks remain.
     */
    private static final int ROAR_TICKS = 254;
    private static final int ROAR_SOUND_TICK = 10;
    private static final double ROAR_RADIUS = 200.0;
    /**
     * Marks the tag that keeps a titan's earlier owner name while the roar's owner tag replaces
     * it.
     */
    private static final String PREVIOUS_ROAR_OWNER_PREFIX = "dannysaot_prev_roar_owner:";

    private static final Map<UUID, ActiveRoar> ACTIVE_ROARS = new HashMap<>();

    private CrossTitanFemaleAbilityHandler() {
    }

    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(CrossTitanFemaleAbilityHandler::tick);
        // Commands are undone before the map is dropped, so the tags written to entities are
        // removed or restored rather than left in place.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            for (ActiveRoar roar : ACTIVE_ROARS.values()) {
                clearRoarCommand(roar);
            }
            ACTIVE_ROARS.clear();
        });
    }

    public static void use(class_3222 player, class_1309 titan, String abilityId) {
        if (!(titan.method_37908() instanceof class_3218 world) || !titan.method_5805() || titan.method_31481()
                || player.method_5854() != titan) {
            return;
        }

        if (StrwsRestraintTracker.getWireCount(titan.method_5667()) >= 1) {
            player.method_7353(class_2561.method_43470("Restrained by wires - can't use abilities!")
                    .method_27692(class_124.field_1061), true);
            return;
        }

        // An unknown ability id does nothing.
        switch (abilityId) {
            case "female_summoning_roar" -> useSummoningRoar(world, player, titan);
            case "crystal_cocoon" -> useCrystalCocoon(world, player, titan);
            default -> {
            }
        }
    }

    private static void useSummoningRoar(class_3218 world, class_3222 player, class_1309 titan) {
        ActiveRoar existing = ACTIVE_ROARS.get(player.method_5667());
        if (existing != null && existing.remainingTicks > 0) {
            // A fresh roar shows (254+19)/20 = 13s.
            int seconds = Math.max(1, (existing.remainingTicks + 19) / 20);
            player.method_7353(class_2561.method_43470("Ability cooldown: " + seconds + "s")
                    .method_27692(class_124.field_1061), true);
            return;
        }
        // An expired roar is cleared before the new one, so its tags and active target do not
        // outlive it.
        if (existing != null) {
            clearRoarCommand(existing);
        }

        // Both names come from titan.method_5628(), so two casting titans never share a synthetic
        // owner or a marker.
        String syntheticOwner = "__femaletitanroar_" + titan.method_5628();
        String roarMarker = "dannysaot_femaletitan_roar:" + titan.method_5628();
        Set<UUID> commandedTitans = new HashSet<>();

        // The box is grown by 200 in each direction and then cut to a 200-block sphere by
        // method_5739. The caster is excluded, and only the types accepted by
        // isCommandablePureTitan are taken.
        for (class_1308 nearby : world.method_8390(class_1308.class,
                titan.method_5829().method_1014(ROAR_RADIUS),
                entity -> entity != titan
                        && isCommandablePureTitan(entity)
                        && entity.method_5739(titan) <= ROAR_RADIUS)) {
            if (nearby instanceof GrabbingTitan grabbingTitan) {
                grabbingTitan.cancelEating();
            }

            nearby.method_5738("dannysaot_commanded_stop");
            // Move any existing owner tag aside so it can be restored when the roar ends
            String previousOwner = VillagerTransformTracker.getOwnerName(nearby);
            // An owner tag equal to this roar's own synthetic owner is not saved as the previous
            // owner, so a restore can never put the roar's owner back. Any other owner has its tag
            // removed and its name kept under the prefix.
            if (previousOwner != null && !previousOwner.equals(syntheticOwner)) {
                nearby.method_5738("dannysaot_roar_owner:" + previousOwner);
                nearby.method_5780(PREVIOUS_ROAR_OWNER_PREFIX + previousOwner);
            }

            nearby.method_5780("dannysaot_roar_owner:" + syntheticOwner);
            nearby.method_5780(roarMarker);
            commandedTitans.add(nearby.method_5667());
        }

        // The synthetic owner's target is the casting titan's UUID, with the label "Female Titan".
        VillagerTransformTracker.setActiveTarget(syntheticOwner, titan.method_5667(), "Female Titan");
        ACTIVE_ROARS.put(player.method_5667(), new ActiveRoar(world, titan.method_5667(), syntheticOwner, roarMarker, commandedTitans, ROAR_TICKS));
        float currentStamina = ModNetworking.getStamina(player.method_5667());
        // Drains 90% of current stamina rather than a fixed amount, so 50 stamina drops to 5.
        ModNetworking.drainStamina(player.method_5667(), currentStamina * 0.9f);
    }

    private static void useCrystalCocoon(class_3218 world, class_3222 player, class_1309 titan) {
        // Unlike a recast, the cocoon ends a roar even while it is still running.
        ActiveRoar roar = ACTIVE_ROARS.remove(player.method_5667());
        if (roar != null) {
            clearRoarCommand(roar);
        }

        // The shell goes behind the titan at 80% of its height. At yaw 0 it lies behind along -Z,
        // and the distance is half the width but at least 1 block, so width 3 gives 1.5.
        float yawRad = (float) Math.toRadians(titan.method_36454());
        double behind = Math.max(1.0D, titan.method_17681() * 0.5D);
        double x = titan.method_23317() + Math.sin(yawRad) * behind;
        double y = titan.method_23318() + titan.method_17682() * 0.8D;
        double z = titan.method_23321() - Math.cos(yawRad) * behind;

        // The player is taken off the titan, with method_5648 set to false, before the titan is
        // marked and the shell is spawned. method_5648 is set back to true only after the player
        // is put into the shell.
        player.method_5848();
        player.method_5648(false);
        markDismounting(titan);

        FemaleCrystalShellEntity shell = new FemaleCrystalShellEntity(DannysAot.CRYSTAL_SHELL_FEMALE, world);
        shell.method_5814(x, y, z);
        shell.setShifterUUID(player.method_5667());
        // The configured seconds become ticks at 20 per second.
        shell.setRemainingTicks(ModConfig.get().femaleCrystalDurationSeconds * 20);
        world.method_8649(shell);
        player.method_5873(shell, true);
        player.method_5660(true);
        player.method_5648(true);

        world.method_43128(null, x, y, z, class_3417.field_14843, class_3419.field_15245, 3.0F, 0.4F);
        world.method_43128(null, x, y, z, class_3417.field_26980, class_3419.field_15245, 4.0F, 0.6F);
        world.method_14199(class_2398.field_28013, x, y + 1.0D, z, 40, 1.0D, 1.5D, 1.0D, 0.02D);
        world.method_14199(class_2398.field_11207, x, y + 0.5D, z, 20, 0.8D, 1.2D, 0.8D, 0.03D);
    }

    private static void tick(MinecraftServer server) {
        Iterator<Map.Entry<UUID, ActiveRoar>> iterator = ACTIVE_ROARS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, ActiveRoar> entry = iterator.next();
            ActiveRoar roar = entry.getValue();
            class_3222 player = server.method_3760().method_14602(entry.getKey());
            // When the player is gone, rides something else, or the titan is dead or removed, the
            // commands are undone and the entry is dropped.
            if (player == null || !(player.method_5854() instanceof class_1309 titan)
                    || !titan.method_5667().equals(roar.titanId) || !titan.method_5805() || titan.method_31481()) {
                clearRoarCommand(roar);
                iterator.remove();
                continue;
            }

            // An expired roar is skipped but not removed, so its tags stay until one of the other
            // ways of clearing it.
            if (roar.remainingTicks <= 0) {
                continue;
            }

            roar.remainingTicks--;
            int elapsed = ROAR_TICKS - roar.remainingTicks;
            // The first tick has elapsed 1, so the roar sound plays once, on the tenth tick after
            // casting.
            if (!roar.soundPlayed && elapsed >= ROAR_SOUND_TICK) {
                roar.soundPlayed = true;
                roar.world.method_43128(null, titan.method_23317(), titan.method_23318(), titan.method_23321(),
                        ModSounds.FEMALE_TITAN_ROAR, class_3419.field_15251, 10.0F, 1.0F);
            }
        }
    }

    /**
     * Each commanded titan is looked up by UUID in the world stored at cast time, and any UUID
     * that no longer resolves there is skipped. The active target of the synthetic owner is
     * cleared in every case.
     */
    private static void clearRoarCommand(ActiveRoar roar) {
        for (UUID titanId : roar.commandedTitanIds) {
            class_1297 entity = roar.world.method_14190(titanId);
            if (entity instanceof class_1308 titan) {
                titan.method_5738(roar.roarMarker);
                titan.method_5738("dannysaot_roar_owner:" + roar.syntheticOwner);

                // Only the first saved owner tag is restored. It becomes the owner tag again and
                // the saved copy is removed.
                String previousOwner = titan.method_5752().stream()
                        .filter(tag -> tag.startsWith(PREVIOUS_ROAR_OWNER_PREFIX))
                        .map(tag -> tag.substring(PREVIOUS_ROAR_OWNER_PREFIX.length()))
                        .findFirst()
                        .orElse(null);
                if (previousOwner != null) {
                    titan.method_5738(PREVIOUS_ROAR_OWNER_PREFIX + previousOwner);
                    titan.method_5780("dannysaot_roar_owner:" + previousOwner);
                }
                // method_5980(null) is called only when method_5968() already returns null.
                if (titan.method_5968() == null) {
                    titan.method_5980(null);
                }
            }
        }
        VillagerTransformTracker.clearActiveTarget(roar.syntheticOwner);
    }

    /**
     * Only these entity types can be commanded, and any other mob in range is ignored by the roar.
     */
    private static boolean isCommandablePureTitan(class_1297 entity) {
        return entity instanceof SmallTitanEntity
                || entity instanceof SmallTitan2Entity
                || entity instanceof TitanEntity
                || entity instanceof FritzTitanEntity
                || entity instanceof ConnieFatherEntity
                || entity instanceof SadTitanEntity
                || entity instanceof YellowTitanEntity
                || entity instanceof OgreTitanEntity;
    }

    // Called reflectively; titans without setDismounting are left unchanged
    private static void markDismounting(class_1309 titan) {
        try {
            // getMethod finds only public methods. Because ReflectiveOperationException also
            // covers InvocationTargetException, an exception thrown inside setDismounting is
            // swallowed here too.
            Method method = titan.getClass().getMethod("setDismounting", boolean.class);
            method.invoke(titan, true);
        } catch (ReflectiveOperationException ignored) {
        }
    }

    /**
     * Keeps the world so that cleanup can find the commanded titans even after the player is gone.
     * The UUID set is fixed at cast time, and soundPlayed makes sure the roar sound plays only
     * once.
     */
    private static final class ActiveRoar {
        private final class_3218 world;
        private final UUID titanId;
        private final String syntheticOwner;
        private final String roarMarker;
        private final Set<UUID> commandedTitanIds;
        private int remainingTicks;
        private boolean soundPlayed;

        private ActiveRoar(class_3218 world, UUID titanId, String syntheticOwner, String roarMarker,
                           Set<UUID> commandedTitanIds, int remainingTicks) {
            this.world = world;
            this.titanId = titanId;
            this.syntheticOwner = syntheticOwner;
            this.roarMarker = roarMarker;
            this.commandedTitanIds = commandedTitanIds;
            this.remainingTicks = remainingTicks;
        }
    }
}
