/*
 * Handles a client-to-server payload of two booleans that asks the server to turn the sending
 * player into a titan, and holds the effect routines used when a titan entity is spawned. handle
 * rejects the request in stages (confirm flag, downed state, low-health shift eligibility, having
 * a titan power) and then hands off to triggerDannyTitanShift, which forceTransform also uses.
 * That method runs further supporter checks and reflectively invokes
 * ModNetworking.handleTitanShift, while a thread-local flag tells code running inside that call
 * whether the bite phase should be skipped. A separate path, triggerTransformation, plays
 * particles and sounds, picks an entity id from the player's power and tags, spawns and mounts the
 * titan, and dispatches on the entity's simple class name to per-titan routines. Those routines
 * explode, fling blocks, set fire and push nearby living entities with distance-scaled damage,
 * logging and swallowing their own failures so one missing helper does not abort the rest.
 */
package net.galdelix.network;

import daot.ModSounds;
import daot.TitanPowerType;
import daot.network.ModNetworking;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1540;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_7923;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;
import net.galdelix.handler.DownedPlayerHandler;
import net.galdelix.handler.LowHealthBleedingHandler;
import net.galdelix.util.SupporterUtil;
import net.galdelix.util.TitanUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The two record components are the whole payload. CODEC encodes confirmTransform first and
 * instantLowHealthShift second, and decodes them back in that order into the canonical
 * constructor, so reordering the components or the codec pairs changes the bytes both sides
 * expect.
 */
public record TitanTransformPacket(boolean confirmTransform, boolean instantLowHealthShift) implements class_8710 {
    /**
     * method_56479 returns this instance, so every TitanTransformPacket reports the identifier
     * galdelix:titan_transform whichever constructor built it.
     */
    public static final class_8710.class_9154<TitanTransformPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("galdelix", "titan_transform"));
    /**
     * method_56435 builds the codec from two (element codec, getter) pairs plus a two-argument
     * constructor; each boolean goes through class_9135.field_48547, and decoding calls
     * TitanTransformPacket::new with the two values in the order they were read.
     */
    public static final class_9139<class_9129, TitanTransformPacket> CODEC =
            class_9139.method_56435(
                    class_9135.field_48547,
                    TitanTransformPacket::confirmTransform,
                    class_9135.field_48547,
                    TitanTransformPacket::instantLowHealthShift,
                    TitanTransformPacket::new
            );

    /**
     * Convenience constructor for senders that only confirm; instantLowHealthShift defaults to
     * false, so such a packet never reaches the low-health eligibility check in handle and is
     * logged as a 2-step transformation.
     */
    public TitanTransformPacket(boolean confirmTransform) {
        this(confirmTransform, false);
    }

    private static final Logger LOGGER = LoggerFactory.getLogger("galdelix");

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    // All valid titan power tags (from Dannys AOT + GaldeLix)
    private static final Set<String> TITAN_POWER_TAGS = Set.of(
        "attack", "colossal", "armored", "beast",
        "female", "support_femalewolf", "warhammer", "jaw", "founding",
        "support_fish", "ogre",
        "attack_2", "attack_3", "attack_4", "frieda",
        "supporter_levititan",
        "beast_2", "support_catbeast",
        "founding_2",
        "warhammer_2", "support_warhammer",
        "erencolossal", "armincolossal",
        "falco_jaw", "support_wildmutt",
        "ymirfounding", "supporter_rodreiss"
    );

    /**
     * A player counts as holding a GaldeLix power when any one of their tag strings equals an
     * entry here. Set.of rejects duplicate elements with an exception when the class loads, so
     * adding a name that is already listed breaks class initialisation.
     */
    private static final Set<String> GALDELIX_TITAN_POWER_TAGS = Set.of(
        "support_femalewolf", "founding", "support_fish", "ogre",
        "attack_2", "attack_3", "attack_4", "frieda",
        "supporter_levititan", "beast_2", "support_catbeast",
        "founding_2", "warhammer_2", "support_warhammer",
        "erencolossal", "armincolossal", "falco_jaw",
        "support_wildmutt", "ymirfounding", "supporter_rodreiss"
    );

    /**
     * Entry point for a received payload. The player is read from the context up front, and all
     * checks plus the shift run inside context.server().execute, so they go through the server's
     * executor rather than running inline in the caller. Rejection order matters: a false confirm
     * is dropped first, then downed players, then invalid instant shifts, then players without a
     * power. Only a request that passes all four reaches triggerDannyTitanShift, which repeats the
     * downed and power checks itself.
     */
    public static void handle(TitanTransformPacket packet, ServerPlayNetworking.Context context) {
        class_3222 player = context.player();
        context.server().execute(() -> {
            // A payload with confirmTransform false ends here with no message, log line or reply,
            // whatever the second flag holds.
            if (!packet.confirmTransform()) {
                return;
            }

            // Downed players get the translated refusal through method_7353 with the overlay flag
            // true. This runs before the instant-shift check, so a downed player who sends an
            // instant shift sees this message and gets no bleeding-state resync.
            if (DownedPlayerHandler.isDowned(player)) {
                player.method_7353(class_2561.method_43471("message.galdelix.downed.cannot_transform"), true);
                return;
            }
            
            // instantLowHealthShift comes from the client, so it is accepted only when
            // LowHealthBleedingHandler.canInstantShift agrees. On refusal the server logs a
            // warning, sends SyncBleedingStatePacket(false, false) back to the same player and
            // stops; the meaning of those two flags is defined by that packet. Requests with the
            // flag false never call canInstantShift.
            if (packet.instantLowHealthShift()
                    && !LowHealthBleedingHandler.canInstantShift(player)) {
                LOGGER.warn(
                        "Rejected invalid low-health instant shift from player {}",
                        player.method_5477().getString()
                );
                ServerPlayNetworking.send(
                        player,
                        new SyncBleedingStatePacket(false, false)
                );
                return;
            }
            
            LOGGER.debug("Received transform confirmation from player {}", player.method_5477().getString());
            
            // Check if player has any titan power tag
            boolean hasTitanTag = hasTitanPowerTag(player);
            
            // The chat message for a missing power is sent here, which is why
            // triggerDannyTitanShift is called below with notifyMissingPower false: it repeats the
            // same check but stays silent, so the player never gets the line twice.
            if (!hasTitanTag) {
                LOGGER.warn("Player {} has no titan power assigned", player.method_5477().getString());
                player.method_43502(class_2561.method_43470("\u00a7cYou don't have a titan power! Use /daot shifter to set your titan."), false);
                return;
            }

            // The last argument is skipBitePhase, so packet-driven shifts run handleTitanShift
            // with the thread-local flag set to true. Instant and ordinary confirmations make the
            // same call and differ only in the reason string, which appears only in log lines.
            triggerDannyTitanShift(
                    player,
                    false,
                    packet.instantLowHealthShift() ? "low-health instant transformation" : "2-step transformation",
                    true
            );
        });
    }

    /**
     * Check if player has any valid titan power tag
     */
    public static boolean hasTitanPowerTag(class_3222 player) {
        // Delegates to TitanUtil.hasTitanPower, so the rule for what counts as a titan power lives
        // there. Both handle and triggerDannyTitanShift gate on this method, so changing TitanUtil
        // changes who may shift through either path.
        return TitanUtil.hasTitanPower(player);
    }

    public static boolean hasGaldeLixTitanPowerTag(class_3222 player) {
        // Streams the player's tag strings and stops at the first one found in
        // GALDELIX_TITAN_POWER_TAGS; an empty tag set yields false.
        return player.method_5752().stream().anyMatch(GALDELIX_TITAN_POWER_TAGS::contains);
    }

    /**
     * Entry point for callers outside the packet path. It passes notifyMissingPower false and
     * skipBitePhase false, so a player without a power gets only a log warning, and
     * handleTitanShift sees isCompletingTwoStepTransformation() as false. Returns true only when
     * the reflective call completes without throwing.
     */
    public static boolean forceTransform(class_3222 player) {
        return triggerDannyTitanShift(player, false, "force-shift transformation", false);
    }

    /**
     * Set just before handleTitanShift is invoked and removed in a finally block, so only code
     * running synchronously inside that invocation on the same thread can see a true value. Every
     * other thread, and any moment outside the call, sees the initial false.
     */
    private static final ThreadLocal<Boolean> COMPLETING_TWO_STEP_TRANSFORMATION = ThreadLocal.withInitial(() -> false);

    /**
     * Reads the calling thread's value. Because the value is removed after each call rather than
     * left in place, work started from inside handleTitanShift but run later or on another thread
     * reads false.
     */
    public static boolean isCompletingTwoStepTransformation() {
        return COMPLETING_TWO_STEP_TRANSFORMATION.get();
    }
    
    /**
     * Shared gate and launcher for handle and forceTransform. Checks run in a fixed order (downed
     * state, titan power, then the supporter-only tags), and the first failure returns false after
     * its own message. notifyMissingPower only controls the chat line for a missing power,
     * skipBitePhase becomes the thread-local flag, and reason appears only in log lines. Returns
     * true once handleTitanShift returns without throwing, and false on any rejection or
     * exception.
     */
    private static boolean triggerDannyTitanShift(
            class_3222 player,
            boolean notifyMissingPower,
            String reason,
            boolean skipBitePhase
    ) {
        // Repeated here so forceTransform callers are also refused while downed; for packet
        // requests handle has already returned on this case.
        if (DownedPlayerHandler.isDowned(player)) {
            player.method_7353(class_2561.method_43471("message.galdelix.downed.cannot_transform"), true);
            return false;
        }

        // The warning is logged in both modes; notifyMissingPower only decides whether the player
        // also sees the chat message.
        if (!hasTitanPowerTag(player)) {
            LOGGER.warn("Player {} has no titan power assigned", player.method_5477().getString());
            if (notifyMissingPower) {
                player.method_43502(class_2561.method_43470("\u00a7cYou don't have a titan power! Use /daot shifter to set your titan."), false);
            }
            return false;
        }

        // Five tags (support_warhammer, supporter_rodreiss, support_catbeast, support_wildmutt and
        // support_fish) are each allowed only when SupporterUtil.canUseSupporterTitan passes. The
        // first tag that is present with a failing check sends supporterOnlyMessage to chat and
        // returns false, so a player holding several such tags sees one message. Tags outside this
        // list skip the supporter check entirely.
        if (player.method_5752().contains("support_warhammer")
                && !SupporterUtil.canUseSupporterTitan(player)) {
            player.method_43502(SupporterUtil.supporterOnlyMessage(), false);
            return false;
        }
        if (player.method_5752().contains("supporter_rodreiss")
                && !SupporterUtil.canUseSupporterTitan(player)) {
            player.method_43502(SupporterUtil.supporterOnlyMessage(), false);
            return false;
        }
        if (player.method_5752().contains("support_catbeast")
                && !SupporterUtil.canUseSupporterTitan(player)) {
            player.method_43502(SupporterUtil.supporterOnlyMessage(), false);
            return false;
        }
        if (player.method_5752().contains("support_wildmutt")
                && !SupporterUtil.canUseSupporterTitan(player)) {
            player.method_43502(SupporterUtil.supporterOnlyMessage(), false);
            return false;
        }
        if (player.method_5752().contains("support_fish")
                && !SupporterUtil.canUseSupporterTitan(player)) {
            player.method_43502(SupporterUtil.supporterOnlyMessage(), false);
            return false;
        }

        try {
            // getDeclaredMethod finds handleTitanShift even when it is not public, and
            // setAccessible lifts the access check. If the method is renamed or its parameter list
            // changes, the lookup throws into the catch below and the shift returns false.
            Method handleShiftMethod = ModNetworking.class.getDeclaredMethod(
                    "handleTitanShift",
                    class_3222.class,
                    class_3218.class
            );
            handleShiftMethod.setAccessible(true);
            // The flag is set only after the lookup succeeds, so a failed lookup never leaves it
            // set. The finally block clears it even when invoke throws, so a later call on the
            // same server thread does not inherit a stale true.
            COMPLETING_TWO_STEP_TRANSFORMATION.set(skipBitePhase);
            try {
                // The null receiver means handleTitanShift must be static, and
                // player.method_51469() supplies the class_3218 argument. An exception thrown
                // inside it arrives wrapped by invoke, and getMessage of that wrapper is typically
                // null, so the error log may print null; the stack trace printed afterwards keeps
                // the real cause.
                handleShiftMethod.invoke(null, player, player.method_51469());
            } finally {
                COMPLETING_TWO_STEP_TRANSFORMATION.remove();
            }
            // Reached only after invoke returns normally; the true result reflects only that the
            // call completed.
            LOGGER.info("Triggered {} for player {}", reason, player.method_5477().getString());
            return true;
        } catch (Exception e) {
            LOGGER.error("Failed to trigger {}: {}", reason, e.getMessage());
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * Trigger the titan transformation (Dannys AOT activate logic + GaldeLix effects)
     */
    private static void triggerTransformation(class_3222 player, TitanPowerType powerType, boolean shouldSpawnCartTitan) {
        // Runs the steps in a fixed order: preshift particles, shift particles, sounds, then
        // spawning. Each helper catches its own exceptions and logs at debug level, so a missing
        // particle class or a failed sound does not stop the titan from spawning; the outer catch
        // only handles what escapes those helpers. shouldSpawnCartTitan takes precedence over
        // powerType when the entity is chosen.
        try {
            // Spawn particles and play sounds first
            spawnPreshiftParticles(player);
            spawnShiftParticles(player);
            playTransformationSounds(player);
            
            // Spawn and mount the titan entity
            spawnTitanUsingHelper(player, powerType, shouldSpawnCartTitan);
            
        } catch (Exception e) {
            LOGGER.error("Error during transformation: {}", e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * Spawn preshift lightning particles around the player
     */
    private static void spawnPreshiftParticles(class_3222 player) {
        // Looks up daot.ShiftParticleHelper by name on each call and needs a public
        // spawnPreshiftParticleBoundToEntity(class_1937, class_1297); the null receiver in invoke
        // requires it to be static. The world and the player entity itself are passed, so the
        // particle is tied to the player rather than to a fixed point.
        try {
            Class<?> particleHelperClass = Class.forName("daot.ShiftParticleHelper");
            Method spawnMethod = particleHelperClass.getMethod("spawnPreshiftParticleBoundToEntity",
                class_1937.class, class_1297.class);
            spawnMethod.invoke(null, player.method_51469(), player);
            LOGGER.debug("Spawned preshift lightning particles for transformation");
        } catch (Exception e) {
            LOGGER.debug("Could not spawn preshift particles: {}", e.getMessage());
        }
    }
    
    /**
     * Spawn titan entity from the entity type registry
     */
    private static void spawnTitanUsingHelper(class_3222 player, TitanPowerType powerType, boolean shouldSpawnCartTitan) {
        // Resolves an entity id, looks up its type, creates the entity, places it at the player,
        // adds it to the world, links it to the player, mounts the player on it, and then runs the
        // per-titan effects. Each failure point (a null id, a missing type, a null entity) logs
        // and returns before anything is added to the world.
        try {
            class_2960 id;
            // The cart flag fixes the id to dannys-aot:cart_shifter_titan and ignores both
            // powerType and the player's tags.
            if (shouldSpawnCartTitan) {
                id = class_2960.method_60655("dannys-aot", "cart_shifter_titan");
                LOGGER.info("Spawning Cart Titan for player {}", player.method_5477().getString());
            } else {
                id = getEntityIdForPower(powerType, player);
            }
            
            // A null id comes from getEntityIdForPower when powerType only matches the default
            // branch of its switch.
            if (id == null) {
                LOGGER.error("Could not find entity ID for {}", powerType);
                return;
            }
            
            // Get entity type from registry
            class_1299<?> entityType = class_7923.field_41177.method_10223(id);
            // Both null and class_1299.field_6093 are treated as not found, so an id that resolves
            // to field_6093 is refused instead of spawning that type.
            if (entityType == null || entityType == class_1299.field_6093) {
                LOGGER.error("EntityType not found in registry for {}", id);
                return;
            }
            
            // Create the entity
            class_1297 entity = entityType.method_5883(player.method_51469());
            
            // method_5883 can return null; that case is logged and nothing else happens. Otherwise
            // the titan takes the player's coordinates and two rotation angles before it is added,
            // so it appears where the player stands. Mounting with method_5873(entity, true)
            // follows the shifter setup, and the effects run last, when the titan is already in
            // the world; their area loops skip the titan and the player by identity.
            if (entity != null) {
                // Set position
                entity.method_5808(
                    player.method_23317(),
                    player.method_23318(),
                    player.method_23321(),
                    player.method_36454(),
                    player.method_36455()
                );
                
                // Spawn in world
                player.method_51469().method_8649(entity);
                
                // Set player as the titan's owner
                setupTitanForPlayer(entity, player);
                
                // Start riding the titan
                player.method_5873(entity, true);
                
                // Trigger titan-specific transformation effects (explosions, etc.)
                triggerTitanTransformationEffects(entity, player);
                
                // powerType is logged even when the cart branch chose the entity, so this line can
                // name a power other than the one spawned.
                LOGGER.info("Player {} spawned {} titan", player.method_5477().getString(), powerType);
            } else {
                LOGGER.error("Failed to create titan entity for {}", powerType);
            }
        } catch (Exception e) {
            LOGGER.error("Failed to spawn titan: {}", e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * Trigger Armored Titan transformation effects - explosions, flung blocks, fire and stomp sound
     */
    private static void triggerArmoredTitanEffects(class_1297 titan, class_3222 player) {
        try {
            LOGGER.info("Triggering Armored Titan transformation!");
            
            // The titan_stealth tag skips the explosions, flung blocks, fire and stomp sound. The
            // area damage below still runs, with a 15-block range instead of 20 and a squared
            // falloff that hits harder close in.
            boolean stealthShift = player.method_5752().contains("titan_stealth");
            if (!stealthShift) {
                double centerX = player.method_23317();
                double centerY = player.method_23318();
                double centerZ = player.method_23321();
                
                // Three blasts are stacked above the player at +3, +8 and +15 blocks with powers
                // 24, 16 and 12. Each passes null as the first argument and false as the sixth, as
                // the other non-Colossal routines do; only the Colossal routine passes true.
                player.method_51469().method_8537(
                    null,
                    centerX,
                    centerY + 3.0,
                    centerZ,
                    24.0f,  // Even bigger explosion - Armored Titan's massive armor impact
                    false,
                    class_1937.class_7867.field_40891
                );
                // Secondary huge blast
                player.method_51469().method_8537(
                    null,
                    centerX,
                    centerY + 8.0,
                    centerZ,
                    16.0f,
                    false,
                    class_1937.class_7867.field_40891
                );
                // Third huge blast for armored impact effect
                player.method_51469().method_8537(
                    null,
                    centerX,
                    centerY + 15.0,
                    centerZ,
                    12.0f,
                    false,
                    class_1937.class_7867.field_40891
                );
                
                // Fling blocks from Armored Titan shift
                flingBlocksFromArmoredTitanShift(player.method_51469(), centerX, centerY + 3.0, centerZ);
                
                // Spread fire from Armored Titan shift
                spreadAttackTitanFire(player.method_51469(), centerX, centerY, centerZ);

                // Play "stomp" sound for maximum impact - armor clashing/slamming down
                player.method_51469().method_43128(
                    null,
                    centerX,
                    centerY,
                    centerZ,
                    ModSounds.TITAN_STOMP,
                    class_3419.field_15248,
                    12.0f,  // Heavy armor impact radius
                    0.2f    // Very deep, heavy impact
                );
                LOGGER.debug("Armored Titan explosions and armor impact complete");
            }
            
            // Damage nearby entities
            double maxRange = (stealthShift) ? 15.0 : 20.0;
            // method_8335 excludes the player and searches the player's bounding box grown by
            // maxRange on every side, which is a cube. Worked numbers: without stealth, a target 5
            // blocks away has intensity (20 − 5) / 20 = 0.75 and takes 18 × 0.75 = 13.5 damage, or
            // 4.05 if it is a player. With stealth the range is 15, intensity is 10 / 15 ≈ 0.667,
            // and damage is 35 × 0.444 ≈ 15.6, or about 4.7 for a player.
            for (class_1297 entity : player.method_51469().method_8335(
                player,
                player.method_5829().method_1014(maxRange)
            )) {
                if (entity != player && entity != titan && entity instanceof class_1309 living) {
                    double distance = entity.method_5739(player);
                    // distance > 0 skips an entity standing exactly on the player's position,
                    // where the direction from player to entity below would have zero length.
                    // distance < maxRange trims the cubic query box to a sphere.
                    if (distance > 0.0 && distance < maxRange) {
                        double linearIntensity = (maxRange - distance) / maxRange;
                        float damage = (stealthShift) ? (float) (35.0 * linearIntensity * linearIntensity) : (float) (18.0 * linearIntensity);
                        if (entity instanceof class_3222) damage *= 0.3f; // Reduced damage for players (stealth/normal)
                        living.method_5643(player.method_48923().method_48830(), damage);
                        
                        // Ultra strong knockback - Armored Titan's impact
                        double knockbackStrength = (stealthShift) ? linearIntensity * 3.5 : linearIntensity * 4.5;
                        double upwardStrength = (stealthShift) ? linearIntensity * 2.5 : linearIntensity * 1.5;
                        class_243 knockback = entity.method_19538()
                            .method_1020(player.method_19538())
                            .method_1029()
                            .method_1021(knockbackStrength)
                            .method_1031(0, upwardStrength, 0);
                        entity.method_18799(entity.method_18798().method_1019(knockback));
                        living.field_6007 = true;
                    }
                }
            }
            
            // Call onPlayerShift method if it exists for animations
            try {
                // getMethod finds only public methods (inherited ones included) that take a single
                // class_1657. A titan without one just logs at debug and the routine still
                // completes. An exception thrown by onPlayerShift itself is also caught here, so
                // it never reaches the outer catch.
                Method onPlayerShiftMethod = titan.getClass().getMethod("onPlayerShift", 
                    class_1657.class);
                onPlayerShiftMethod.invoke(titan, player);
            } catch (Exception e) {
                LOGGER.debug("Could not call onPlayerShift on Armored Titan: {}", e.getMessage());
            }
            
            LOGGER.info("Armored Titan transformation complete!");
        } catch (Exception e) {
            LOGGER.error("Error triggering Armored Titan effects: {}", e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * Fling blocks from Armored Titan shift - pieces of the ground fly outward
     */
    private static void flingBlocksFromArmoredTitanShift(class_3218 level, double cx, double cy, double cz) {
        // Scans offsets dx and dz from −10 to 10 and dy from −2 to 12 around the given centre, and
        // every loop stops once 25 blocks have been flung. Positions are visited in a fixed order
        // starting at dx = −10, so once the cap is reached the remaining positions are never
        // tried, and flung blocks tend to come from the low-x side of the ring.
        try {
            int radius = 10;
            int flung = 0;
            int maxFlung = 25; // Maximum blocks to fling
            
            for (int dx = -radius; dx <= radius && flung < maxFlung; dx++) {
                for (int dz = -radius; dz <= radius && flung < maxFlung; dz++) {
                    for (int dy = -2; dy <= 12 && flung < maxFlung; dy++) {
                        // The roll comes before the ring test, so positions outside the ring still
                        // consume a random draw.
                        if (level.field_9229.method_43057() > 0.2f) continue; // 20% chance per block
                        
                        double dist = Math.sqrt(dx * dx + dz * dz);
                        // dist uses the integer offsets rather than the fractional centre, so the
                        // kept positions are those whose horizontal offset distance lies between 3
                        // and 10. For example dx = 6, dz = 8 gives exactly 10 and is kept, while
                        // dx = 2, dz = 2 gives 2.83 and is skipped.
                        if (dist > radius || dist < 3.0) continue; // Ring explosion
                        
                        // Math.floor keeps negative world coordinates on the right block: cx + dx
                        // = −0.4 becomes −1, where a plain int cast would give 0. Callers pass
                        // centreY + 3, so the scanned heights run from centreY + 1 to centreY +
                        // 15.
                        int x = (int) Math.floor(cx + dx);
                        int y = (int) Math.floor(cy + dy);
                        int z = (int) Math.floor(cz + dz);
                        class_2338 pos = new class_2338(x, y, z);
                        class_2680 state = level.method_8320(pos);
                        
                        // Air and any state with a negative method_26214 value stay in place and
                        // do not count toward the cap.
                        if (state.method_26215() || state.method_26214(level, pos) < 0 || state.method_26214(level, pos) < 0) continue;
                        
                        // Direction away from center with randomness
                        double dirX = dist > 0.001 ? (dx / dist) : (level.field_9229.method_43058() - 0.5);
                        double dirZ = dist > 0.001 ? (dz / dist) : (level.field_9229.method_43058() - 0.5);
                        
                        // Each velocity mixes the outward direction, a random speed factor and a
                        // small sideways jitter. With every draw at 0.5 and direction (0.6, 0.8),
                        // velX = 0.6 × 1.3 = 0.78, velZ = 0.8 × 1.3 = 1.04 and velY = 0.3 + 0.3 =
                        // 0.6.
                        double velX = dirX * (1.0 + level.field_9229.method_43058() * 0.6) + (level.field_9229.method_43058() - 0.5) * 0.3;
                        double velY = 0.3 + level.field_9229.method_43058() * 0.6;
                        double velZ = dirZ * (1.0 + level.field_9229.method_43058() * 0.6) + (level.field_9229.method_43058() - 0.5) * 0.3;
                        
                        // The falling block is built from the state read at pos, then moved to the
                        // centre of that block with zero rotation, given the computed velocity and
                        // field_7193 false, and added to the level. Only after that is the
                        // original position cleared with method_22352, and only then does the
                        // block count toward maxFlung.
                        class_1540 fallingBlock = class_1540.method_40005(
                            level, pos, state
                        );
                        fallingBlock.method_5808(
                            (double) x + 0.5,
                            (double) y + 0.5,
                            (double) z + 0.5,
                            0.0f,
                            0.0f
                        );
                        fallingBlock.method_18800(velX, velY, velZ);
                        fallingBlock.field_7193 = false;
                        level.method_8649(fallingBlock);
                        level.method_22352(pos, false);
                        flung++;
                    }
                }
            }
            LOGGER.debug("Flung {} blocks from Armored Titan explosion", flung);
        } catch (Exception e) {
            LOGGER.debug("Could not fling blocks: {}", e.getMessage());
        }
    }
    
    /**
     * Trigger titan-specific transformation effects (explosions, fire, stunning, etc.)
     * Known titan classes get dedicated effects; others use their onPlayerShift method via reflection.
     */
    private static void triggerTitanTransformationEffects(class_1297 titan, class_3222 player) {
        // Dispatch is by exact simple class name, so a subclass or renamed class of one of the
        // five handled titans falls through to the generic onPlayerShift path. Each dedicated
        // routine catches its own exceptions and returns normally, so the fallback in the catch
        // below only serves the generic path: a titan class without a public
        // onPlayerShift(class_1657), or one whose onPlayerShift throws, gets the fallback
        // explosions.
        try {
            String className = titan.getClass().getSimpleName();
            
            // Colossal Titan - Nuclear explosion
            if (className.equals("ColossalTitanEntity")) {
                triggerColossalTitanEffects(titan, player);
                return;
            }
            
            // Attack Titan - Explosions + block flinging + fire
            if (className.equals("AttackTitanEntity")) {
                triggerAttackTitanEffects(titan, player);
                return;
            }
            
            // Beast Titan - Explosions + Roar + Stun
            if (className.equals("BeastTitanEntity")) {
                triggerBeastTitanEffects(titan, player);
                return;
            }
            
            // Armored Titan - Massive explosion + Impact
            if (className.equals("ArmoredTitanEntity")) {
                triggerArmoredTitanEffects(titan, player);
                return;
            }
            
            // Warhammer Titan - Explosion + Crystal Shell
            if (className.equals("WarhammerTitanEntity")) {
                triggerWarhammerTitanEffects(titan, player);
                return;
            }
            
            // Default behavior for other titans - try onPlayerShift method if it exists
            Method onPlayerShiftMethod = titan.getClass().getMethod("onPlayerShift", 
                class_1657.class);
            // If onPlayerShift throws partway through, invoke wraps the exception, and the
            // fallback effects run on top of whatever that method had already done.
            onPlayerShiftMethod.invoke(titan, player);
            LOGGER.debug("Triggered titan transformation effects via onPlayerShift");
        } catch (Exception e) {
            LOGGER.debug("Could not trigger onPlayerShift: {}", e.getMessage());
            // Fall back to just triggering explosions
            triggerFallbackTransformationEffects(titan, player);
        }
    }
    
    /**
     * Trigger Warhammer Titan transformation effects - explosion and crystal shell
     */
    private static void triggerWarhammerTitanEffects(class_1297 titan, class_3222 player) {
        try {
            LOGGER.info("Triggering Warhammer Titan transformation with Crystal Shell!");
            
            // The crystal shell is spawned before the stealth check, so stealth Warhammer shifts
            // still get a shell; only the explosions, flung blocks, fire and sound depend on the
            // tag. This routine reuses the Attack fling (35-block cap, higher launch) and plays
            // TITAN_SHIFT instead of the stomp.
            boolean stealthShift = player.method_5752().contains("titan_stealth");
            double centerX = player.method_23317();
            double centerY = player.method_23318();
            double centerZ = player.method_23321();
            
            // Spawn crystal shell at the shift center
            spawnWarhammerCrystalShell(titan, player, centerX, centerY, centerZ);

            if (!stealthShift) {
                // Multi-level explosion (Warhammer Titan's hammer impact)
                player.method_51469().method_8537(
                    null,
                    centerX,
                    centerY + 3.0,
                    centerZ,
                    24.0f,  // Even bigger explosion
                    false,
                    class_1937.class_7867.field_40891
                );
                // Secondary huge blast
                player.method_51469().method_8537(
                    null,
                    centerX,
                    centerY + 8.0,
                    centerZ,
                    16.0f,
                    false,
                    class_1937.class_7867.field_40891
                );
                // Third huge blast for hammer impact effect
                player.method_51469().method_8537(
                    null,
                    centerX,
                    centerY + 15.0,
                    centerZ,
                    12.0f,
                    false,
                    class_1937.class_7867.field_40891
                );
                
                // Fling blocks from Warhammer Titan shift (high velocity)
                flingBlocksFromAttackTitanShift(player.method_51469(), centerX, centerY + 3.0, centerZ);
                
                // Spread fire from Warhammer Titan shift
                spreadAttackTitanFire(player.method_51469(), centerX, centerY, centerZ);

                // Play "shift" sound for high-tech/energy effect
                player.method_51469().method_43128(
                    null,
                    centerX,
                    centerY,
                    centerZ,
                    ModSounds.TITAN_SHIFT,
                    class_3419.field_15248,
                    10.0f,
                    0.8f  // Deep booming hum
                );
                LOGGER.debug("Warhammer Titan explosions complete, crystal shell active");
            }
            
            // Damage nearby entities (excluding the Crystal Shell)
            double maxRange = (stealthShift) ? 15.0 : 20.0;
            // Uses the same cube-then-sphere query as the other routines, with lighter numbers
            // than the Armored ones. Without stealth, a target 10 blocks away has intensity 0.5
            // and takes 7.5 damage (2.25 if it is a player), with knockback 2.0 outward and 0.75
            // upward.
            for (class_1297 entity : player.method_51469().method_8335(
                player,
                player.method_5829().method_1014(maxRange)
            )) {
                // Skip if this is the crystal shell itself (don't knockback/stun it)
                if (entity.getClass().getSimpleName().equals("CrystalShellWarhammerEntity")) {
                    continue;
                }
                
                if (entity != player && entity != titan && entity instanceof class_1309 living) {
                    double distance = entity.method_5739(player);
                    if (distance > 0.0 && distance < maxRange) {
                        double linearIntensity = (maxRange - distance) / maxRange;
                        float damage = (stealthShift) ? (float) (30.0 * linearIntensity * linearIntensity) : (float) (15.0 * linearIntensity);
                        if (entity instanceof class_3222) damage *= 0.3f; // Reduced damage for players (stealth/normal)
                        living.method_5643(player.method_48923().method_48830(), damage);
                        
                        // Strong knockback from hammer impact
                        double knockbackStrength = (stealthShift) ? linearIntensity * 3.0 : linearIntensity * 4.0;
                        double upwardStrength = (stealthShift) ? linearIntensity * 2.5 : linearIntensity * 1.5;
                        class_243 knockback = entity.method_19538()
                            .method_1020(player.method_19538())
                            .method_1029()
                            .method_1021(knockbackStrength)
                            .method_1031(0, upwardStrength, 0);
                        entity.method_18799(entity.method_18798().method_1019(knockback));
                        living.field_6007 = true;
                    }
                }
            }
            
            // Call onPlayerShift method if it exists for animations
            try {
                Method onPlayerShiftMethod = titan.getClass().getMethod("onPlayerShift", 
                    class_1657.class);
                onPlayerShiftMethod.invoke(titan, player);
            } catch (Exception e) {
                LOGGER.debug("Could not call onPlayerShift on Warhammer Titan: {}", e.getMessage());
            }
            
            LOGGER.info("Warhammer Titan transformation complete! Player controlling remotely from crystal shell.");
        } catch (Exception e) {
            LOGGER.error("Error triggering Warhammer Titan effects: {}", e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * Spawn crystal shell entity for Warhammer Titan using entity constructor
     */
    private static void spawnWarhammerCrystalShell(class_1297 titan, class_3222 player, double x, double y, double z) {
        // Creates the shell in one of two ways. The titan's own public spawnCrystalShell(double,
        // double, double, UUID) is preferred and ends the method on success. Only
        // NoSuchMethodException leads to the manual build below; any other failure there, such as
        // the method itself throwing, goes to the outer catch, and this call then creates no
        // shell.
        try {
            // Try to spawn using the Warhammer Titan's built-in method first
            try {
                Method spawnCrystalMethod = titan.getClass().getMethod("spawnCrystalShell", 
                    double.class, double.class, double.class, UUID.class);
                spawnCrystalMethod.invoke(titan, x, y, z, player.method_5667());
                LOGGER.info("Spawned Warhammer Crystal Shell using titan's built-in method at ({}, {}, {})", x, y, z);
                return;
            } catch (NoSuchMethodException e) {
                LOGGER.debug("spawnCrystalShell method not found, falling back to manual creation");
            }
            
            // Fallback: manually create the crystal shell
            Class<?> crystalClass = Class.forName("daot.CrystalShellWarhammerEntity");
            Class<?> entityTypeClass = Class.forName("daot.DannysAot");
            
            Field crystalEntityTypeField = entityTypeClass.getDeclaredField("CRYSTAL_SHELL_WARHAMMER");
            Object crystalEntityType = crystalEntityTypeField.get(null);
            
            Constructor<?> crystalConstructor = crystalClass.getConstructor(class_1299.class, class_1937.class);
            Object crystal = crystalConstructor.newInstance(crystalEntityType, player.method_37908());
            
            // setPos, setShifterUUID and setParentTitanId are looked up as public methods on the
            // shell's runtime class, and all three must exist for the build to continue; the
            // parent id passed is the titan's method_5628 value.
            crystal.getClass().getMethod("setPos", double.class, double.class, double.class)
                .invoke(crystal, x, y, z);
            crystal.getClass().getMethod("setShifterUUID", UUID.class).invoke(crystal, player.method_5667());
            
            // Link crystal to titan by setting parent ID
            crystal.getClass().getMethod("setParentTitanId", int.class)
                .invoke(crystal, titan.method_5628());
            
            // Make it invulnerable, disable gravity and freeze physics so it doesn't move
            ((class_1297) crystal).method_5684(true);
            ((class_1297) crystal).method_5875(true);
            ((class_1297) crystal).method_18800(0, 0, 0);
            
            // The shell's id and UUID are read after it is added to the world and then written
            // onto the titan, so the shell and the titan each hold a reference to the other.
            player.method_51469().method_8649((class_1297) crystal);
            
            // Get crystal ID and UUID
            int crystalId = ((class_1297) crystal).method_5628();
            UUID crystalUUID = ((class_1297) crystal).method_5667();
            
            // Set crystal shell ID on titan
            titan.getClass().getMethod("setCrystalShellId", int.class).invoke(titan, crystalId);
            
            // Also try setting the crystalShell field directly on the titan if it exists
            try {
                // The three optional fields are tried one after another, each in its own try, with
                // getDeclaredField, which sees only fields declared on the titan's own class and
                // not inherited ones. A missing field logs at debug and the next one is still
                // tried; setAccessible lets private fields be written.
                Field crystalField = titan.getClass().getDeclaredField("crystalShell");
                crystalField.setAccessible(true);
                crystalField.set(titan, crystal);
            } catch (NoSuchFieldException e) {
                LOGGER.debug("crystalShell field not found on Warhammer Titan");
            }
            
            // Try to set crystalShellUUID on titan if field exists
            try {
                Field uuidField = titan.getClass().getDeclaredField("crystalShellUUID");
                uuidField.setAccessible(true);
                uuidField.set(titan, crystalUUID);
            } catch (NoSuchFieldException e) {
                LOGGER.debug("crystalShellUUID field not found on Warhammer Titan");
            }
            
            // Try to set crystalShellPos on titan if field exists
            try {
                Field posField = titan.getClass().getDeclaredField("crystalShellPos");
                posField.setAccessible(true);
                class_243 vec3 = new class_243(x, y, z);
                posField.set(titan, vec3);
            } catch (NoSuchFieldException e) {
                LOGGER.debug("crystalShellPos field not found on Warhammer Titan");
            }
            
            // Force load the chunk holding the crystal to keep it alive
            int chunkX = (int) Math.floor(x) >> 4;
            int chunkZ = (int) Math.floor(z) >> 4;
            player.method_51469().method_17988(chunkX, chunkZ, true);
            
            LOGGER.info("Spawned Warhammer Crystal Shell manually at ({}, {}, {}) with ID {} for player {}", 
                x, y, z, crystalId, player.method_5477().getString());
        } catch (Exception e) {
            LOGGER.error("Failed to spawn Warhammer Crystal Shell: {}", e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * Trigger Colossal Titan transformation effects - NUCLEAR EXPLOSION
     */
    private static void triggerColossalTitanEffects(class_1297 titan, class_3222 player) {
        try {
            LOGGER.info("Triggering Colossal Titan nuclear transformation!");
            
            // Unlike the other routines, stealth here skips everything, including the area damage,
            // and leaves only the titan's onPlayerShift call.
            boolean stealthShift = player.method_5752().contains("titan_stealth");
            if (!stealthShift) {
                // NUCLEAR EXPLOSION - Massive destruction that simulates Colossal Titan's power
                final int EXPLOSION_MAX_PHASES = 12;
                
                // Create multiple explosion waves radiating outward from center
                double explosionCenterX = player.method_23317();
                double explosionCenterY = player.method_23318();
                double explosionCenterZ = player.method_23321();
                
                // Create concentric explosion circles with decreasing intensity
                for (int phase = 0; phase < EXPLOSION_MAX_PHASES; phase++) {
                    // Twelve phases shrink the ring and deepen the crater: radius = (int)(16 × (1
                    // − phase / 12) + 4) and depth = phase + 2. Phase 0 gives radius 20 and depth
                    // 2, phase 6 gives 12 and 8, and phase 11 gives (int) 5.33 = 5 and 13.
                    double progress = phase / (double) EXPLOSION_MAX_PHASES;
                    double invertedProgress = 1.0 - progress;
                    
                    int conversionRadius = (int) (16 * invertedProgress + 4);
                    int craterDepth = (int) (phase + 2);
                    
                    // Convert surface blocks along the ring's edge
                    for (int dx = -conversionRadius; dx <= conversionRadius; dx++) {
                        for (int dz = -conversionRadius; dz <= conversionRadius; dz++) {
                            double dist = Math.sqrt(dx * dx + dz * dz);
                            // Keeps only offsets in the outer two-block band of the circle, radius
                            // − 2 < dist ≤ radius; with radius 20 that is 18 < dist ≤ 20. Each
                            // phase converts one ring, and the later, smaller rings land inside
                            // the earlier ones.
                            if (dist > conversionRadius || dist <= conversionRadius - 2) continue;
                            
                            // Every kept offset converts one whole column through
                            // convertColossalSurfaceBlock, with the current phase's radius and
                            // crater depth.
                            convertColossalSurfaceBlock(player.method_51469(), explosionCenterX, explosionCenterY, explosionCenterZ, dx, dz, conversionRadius, craterDepth);
                        }
                    }
                    
                    // Explosion at increasing height
                    double phaseY = explosionCenterY + 3.0 + phase * 4.0;
                    float explosionPower = (float) (18.0 * invertedProgress + 6.0);
                    player.method_51469().method_8537(
                        null,
                        explosionCenterX,
                        phaseY,
                        explosionCenterZ,
                        explosionPower,
                        true,
                        class_1937.class_7867.field_40891
                    );
                }
                
                // Final nuclear blast - Massive center explosion
                player.method_51469().method_8537(
                    null,
                    explosionCenterX,
                    explosionCenterY + 30.0,
                    explosionCenterZ,
                    50.0f,  // LARGE explosion at the end
                    true,
                    class_1937.class_7867.field_40891
                );

                // Play Attack Titan roar - Deep nuclear echoing
                player.method_51469().method_43128(
                    null,
                    explosionCenterX,
                    explosionCenterY,
                    explosionCenterZ,
                    ModSounds.ATTACK_TITAN_ROAR,
                    class_3419.field_15248,
                    20.0f,
                    0.2f // Maximum deep bass for nuclear power
                );
                
                // Send Colossal Titan roar effect packet to all nearby players
                sendColossalRoarEffect(player, explosionCenterX, explosionCenterY + 30.0, explosionCenterZ);
                
                // Damage and knockback all entities in the nuclear blast radius
                double maxRange = 100.0;
                // The area loop has a fixed 100-block reach and a squared falloff. A target 50
                // blocks away has intensity 0.5 and takes 100 × 0.25 = 25 damage (12.5 if it is a
                // player), with 7.5 outward and 4.0 upward knockback. The query box is the
                // player's box grown by 100 on every side.
                for (class_1297 entity : player.method_51469().method_8335(
                    player,
                    player.method_5829().method_1014(maxRange)
                )) {
                    if (entity != player && entity != titan && entity instanceof class_1309 living) {
                        double distance = entity.method_5739(player);
                        if (distance > 0.0 && distance < maxRange) {
                            double linearIntensity = (maxRange - distance) / maxRange;
                            // Lethal damage for close targets, decreasing with distance
                            float damage = (float) (100.0 * linearIntensity * linearIntensity);
                            if (entity instanceof class_3222) damage *= 0.5f; // Reduced damage for players
                            living.method_5643(player.method_48923().method_48830(), damage);
                            
                            // Massive knockback to simulate shockwave
                            double knockbackStrength = linearIntensity * 15.0;
                            double upwardStrength = linearIntensity * 8.0;
                            class_243 knockback = entity.method_19538()
                                .method_1020(player.method_19538())
                                .method_1029()
                                .method_1021(knockbackStrength)
                                .method_1031(0, upwardStrength, 0);
                            entity.method_18799(entity.method_18798().method_1019(knockback));
                            living.field_6007 = true;
                        }
                    }
                }
                
                LOGGER.info("Colossal Titan nuclear explosion complete!");
            }
            
            // Try to call the titan's onPlayerShift method if it exists
            try {
                Method onPlayerShiftMethod = titan.getClass().getMethod("onPlayerShift", 
                    class_1657.class);
                onPlayerShiftMethod.invoke(titan, player);
            } catch (Exception e) {
                LOGGER.debug("Could not call onPlayerShift on Colossal Titan: {}", e.getMessage());
            }
        } catch (Exception e) {
            LOGGER.error("Error triggering Colossal Titan effects: {}", e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * Trigger Attack Titan transformation effects - Explosions + Block Flinging + Fire
     */
    private static void triggerAttackTitanEffects(class_1297 titan, class_3222 player) {
        try {
            LOGGER.info("Triggering Attack Titan transformation!");
            
            // Here blocks are flung before the three explosions, whereas the Armored routine
            // explodes first and flings afterwards; blast heights and powers are otherwise the
            // same. This routine plays no sound of its own.
            boolean stealthShift = player.method_5752().contains("titan_stealth");
            if (!stealthShift) {
                double centerX = player.method_23317();
                double centerY = player.method_23318();
                double centerZ = player.method_23321();
                
                // Fling blocks from ground - Pieces pop up and fly outward
                flingBlocksFromAttackTitanShift(player.method_51469(), centerX, centerY + 3.0, centerZ);
                
                // Create multiple explosions for Attack Titan power (matching Beast Titan style)
                // Explosion 1 - Large initial explosion
                player.method_51469().method_8537(
                    null,
                    centerX,
                    centerY + 3.0,
                    centerZ,
                    24.0f,
                    false,
                    class_1937.class_7867.field_40891
                );
                // Explosion 2 - Secondary blast
                player.method_51469().method_8537(
                    null,
                    centerX,
                    centerY + 8.0,
                    centerZ,
                    16.0f,
                    false,
                    class_1937.class_7867.field_40891
                );
                // Explosion 3 - High impact blast
                player.method_51469().method_8537(
                    null,
                    centerX,
                    centerY + 15.0,
                    centerZ,
                    12.0f,
                    false,
                    class_1937.class_7867.field_40891
                );

                // Spread fire from Attack Titan shift
                spreadAttackTitanFire(player.method_51469(), centerX, centerY, centerZ);
                LOGGER.debug("Attack Titan explosions and block flinging complete");
            }
            
            // Damage nearby entities
            double maxRange = (stealthShift) ? 15.0 : 20.0;
            // Uses the same damage and knockback numbers as the Warhammer routine, without the
            // shell exclusion. With stealth, a target 5 blocks away has intensity 10 / 15 ≈ 0.667
            // and takes 30 × 0.444 ≈ 13.3 damage, or 4.0 for a player.
            for (class_1297 entity : player.method_51469().method_8335(
                player,
                player.method_5829().method_1014(maxRange)
            )) {
                if (entity != player && entity != titan && entity instanceof class_1309 living) {
                    double distance = entity.method_5739(player);
                    if (distance > 0.0 && distance < maxRange) {
                        double linearIntensity = (maxRange - distance) / maxRange;
                        float damage = (stealthShift) ? (float) (30.0 * linearIntensity * linearIntensity) : (float) (15.0 * linearIntensity);
                        if (entity instanceof class_3222) damage *= 0.3f;
                        living.method_5643(player.method_48923().method_48830(), damage);
                        
                        // Strong knockback - Explosions push things away
                        double knockbackStrength = (stealthShift) ? linearIntensity * 3.0 : linearIntensity * 4.0;
                        double upwardStrength = (stealthShift) ? linearIntensity * 2.5 : linearIntensity * 1.5;
                        class_243 knockback = entity.method_19538()
                            .method_1020(player.method_19538())
                            .method_1029()
                            .method_1021(knockbackStrength)
                            .method_1031(0, upwardStrength, 0);
                        entity.method_18799(entity.method_18798().method_1019(knockback));
                        living.field_6007 = true;
                    }
                }
            }
            
            // Call onPlayerShift method if it exists for animations
            try {
                Method onPlayerShiftMethod = titan.getClass().getMethod("onPlayerShift", 
                    class_1657.class);
                onPlayerShiftMethod.invoke(titan, player);
            } catch (Exception e) {
                LOGGER.debug("Could not call onPlayerShift on Attack Titan: {}", e.getMessage());
            }
            
            LOGGER.info("Attack Titan transformation complete!");
        } catch (Exception e) {
            LOGGER.error("Error triggering Attack Titan effects: {}", e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * Fling blocks from Attack Titan shift - pieces of the ground fly outward with high velocity
     */
    private static void flingBlocksFromAttackTitanShift(class_3218 level, double cx, double cy, double cz) {
        // Same scan as the Armored fling, but with a 15% roll, a cap of 35 and stronger launches.
        // With every draw at 0.5 and direction (0.6, 0.8), velX = 0.6 × 1.2 = 0.72, velZ = 0.96
        // and velY = 0.5 + 0.4 = 0.9, against 0.6 upward in the Armored version.
        try {
            int radius = 10;
            int flung = 0;
            int maxFlung = 35; // More blocks for huge shift
            
            for (int dx = -radius; dx <= radius && flung < maxFlung; dx++) {
                for (int dz = -radius; dz <= radius && flung < maxFlung; dz++) {
                    for (int dy = -2; dy <= 12 && flung < maxFlung; dy++) {
                        if (level.field_9229.method_43057() > 0.15f) continue; // Lower chance (85% none)
                        
                        double dist = Math.sqrt(dx * dx + dz * dz);
                        if (dist > radius || dist < 3.0) continue; // Ring explosion
                        
                        int x = (int) Math.floor(cx + dx);
                        int y = (int) Math.floor(cy + dy);
                        int z = (int) Math.floor(cz + dz);
                        class_2338 pos = new class_2338(x, y, z);
                        class_2680 state = level.method_8320(pos);
                        
                        // Same skip rule as the Armored fling: air and negative-method_26214
                        // states are neither flung nor counted.
                        if (state.method_26215() || state.method_26214(level, pos) < 0 || state.method_26214(level, pos) < 0) continue;
                        
                        // Direction away from center with randomness
                        double dirX = dist > 0.001 ? (dx / dist) : (level.field_9229.method_43058() - 0.5);
                        double dirZ = dist > 0.001 ? (dz / dist) : (level.field_9229.method_43058() - 0.5);
                        
                        // Velocity for Attack Titan's explosive shift
                        double velX = dirX * (0.8 + level.field_9229.method_43058() * 0.8) + (level.field_9229.method_43058() - 0.5) * 0.3;
                        double velY = 0.5 + level.field_9229.method_43058() * 0.8; // Higher jump velocity
                        double velZ = dirZ * (0.8 + level.field_9229.method_43058() * 0.8) + (level.field_9229.method_43058() - 0.5) * 0.3;
                        
                        class_1540 fallingBlock = class_1540.method_40005(
                            level, pos, state
                        );
                        fallingBlock.method_5808(
                            (double) x + 0.5,
                            (double) y + 0.5,
                            (double) z + 0.5,
                            0.0f,
                            0.0f
                        );
                        fallingBlock.method_18800(velX, velY, velZ);
                        fallingBlock.field_7193 = false;
                        level.method_8649(fallingBlock);
                        // The original block is cleared only after the falling block has been
                        // added, and each success counts toward the cap of 35.
                        level.method_22352(pos, false);
                        flung++;
                    }
                }
            }
            LOGGER.debug("Flung {} blocks from Attack Titan explosion", flung);
        } catch (Exception e) {
            LOGGER.debug("Could not fling blocks: {}", e.getMessage());
        }
    }
    
    /**
     * Spread fire from Attack Titan shift - place fire on the ground in the area
     */
    private static void spreadAttackTitanFire(class_3218 level, double centerX, double centerY, double centerZ) {
        // Visits every integer offset in a 33 × 33 square and keeps those with 2 < dist ≤ 16. For
        // a chosen column it walks down from centreY + 5 to centreY − 5 and places fire at the
        // first spot where method_22347 holds for the block but not for the one below, passing 3
        // as the flags argument. A column with no such spot within those 11 heights gets no fire.
        try {
            double fireRadius = 16.0;
            
            for (int dx = (int) -fireRadius; dx <= fireRadius; dx++) {
                for (int dz = (int) -fireRadius; dz <= fireRadius; dz++) {
                    double dist = Math.sqrt(dx * dx + dz * dz);
                    
                    if (dist <= fireRadius && dist > 2.0) {
                        // The roll is made once per column, not per block, so roughly three in ten
                        // ring columns are searched at all.
                        if (level.field_9229.method_43057() < 0.3f) { // 30% chance
                            int x = (int) Math.floor(centerX + dx);
                            int z = (int) Math.floor(centerZ + dz);
                            
                            // Find ground and spawn fire above it
                            for (int y = 5; y >= -5; y--) {
                                int checkY = (int) centerY + y;
                                class_2338 pos = new class_2338(x, checkY, z);
                                class_2338 belowPos = pos.method_10074();
                                
                                // Breaking on the first match places at most one fire per column,
                                // at the highest qualifying spot in range.
                                if (level.method_22347(pos) && !level.method_22347(belowPos)) {
                                    level.method_8652(pos, class_2246.field_10036.method_9564(), 3);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            
            LOGGER.debug("Spread fire in {} block radius", fireRadius);
        } catch (Exception e) {
            LOGGER.debug("Could not spread fire: {}", e.getMessage());
        }
    }
    
    /**
     * Trigger Beast Titan transformation effects - Explosions + Roar + Stun
     */
    private static void triggerBeastTitanEffects(class_1297 titan, class_3222 player) {
        try {
            LOGGER.info("Triggering Beast Titan transformation with roar!");
            
            // Beast differs from the Attack routine in three ways: its fire (20-block radius, 25%
            // per column, ±8 heights), its ATTACK_TITAN_ROAR sound, and a stun applied to
            // non-player mobs within 12 blocks on non-stealth shifts. It flings no blocks.
            boolean stealthShift = player.method_5752().contains("titan_stealth");
            if (!stealthShift) {
                double centerX = player.method_23317();
                double centerY = player.method_23318();
                double centerZ = player.method_23321();
                
                // Create multiple explosions for Beast Titan power
                // Explosion 1 - Large initial explosion
                player.method_51469().method_8537(
                    null,
                    centerX,
                    centerY + 3.0,
                    centerZ,
                    24.0f,
                    false,
                    class_1937.class_7867.field_40891
                );
                // Explosion 2 - Secondary blast
                player.method_51469().method_8537(
                    null,
                    centerX,
                    centerY + 8.0,
                    centerZ,
                    16.0f,
                    false,
                    class_1937.class_7867.field_40891
                );
                // Explosion 3 - High impact blast
                player.method_51469().method_8537(
                    null,
                    centerX,
                    centerY + 15.0,
                    centerZ,
                    12.0f,
                    false,
                    class_1937.class_7867.field_40891
                );

                // Spread fire
                spreadBeastTitanFire(player.method_51469(), centerX, centerY, centerZ);
                
                // Play Beast Titan Roar sound
                player.method_51469().method_43128(
                    null,
                    centerX,
                    centerY,
                    centerZ,
                    ModSounds.ATTACK_TITAN_ROAR,
                    class_3419.field_15248,
                    15.0f,
                    0.6f // Powerful roar
                );
                LOGGER.debug("Beast Titan explosions and roar complete");
            }
            
            // Damage nearby entities and stun them
            double maxRange = (stealthShift) ? 15.0 : 20.0;
            for (class_1297 entity : player.method_51469().method_8335(
                player,
                player.method_5829().method_1014(maxRange)
            )) {
                if (entity != player && entity != titan && entity instanceof class_1309 living) {
                    double distance = entity.method_5739(player);
                    if (distance > 0.0 && distance < maxRange) {
                        double linearIntensity = (maxRange - distance) / maxRange;
                        float damage = (stealthShift) ? (float) (30.0 * linearIntensity * linearIntensity) : (float) (15.0 * linearIntensity);
                        if (entity instanceof class_3222) damage *= 0.3f;
                        living.method_5643(player.method_48923().method_48830(), damage);
                        
                        // Strong knockback - Explosions push things away
                        double knockbackStrength = (stealthShift) ? linearIntensity * 3.0 : linearIntensity * 4.0;
                        double upwardStrength = (stealthShift) ? linearIntensity * 2.5 : linearIntensity * 1.5;
                        class_243 knockback = entity.method_19538()
                            .method_1020(player.method_19538())
                            .method_1029()
                            .method_1021(knockbackStrength)
                            .method_1031(0, upwardStrength, 0);
                        entity.method_18799(entity.method_18798().method_1019(knockback));
                        living.field_6007 = true;
                        
                        // Stun effect - Immobilize nearby mobs briefly
                        if (!stealthShift && distance < 12.0 && !(entity instanceof class_3222)) {
                            try {
                                // Try to set no AI temporarily (simulates being stunned)
                                Method setNoAiMethod = living.getClass().getMethod("setNoAi", boolean.class);
                                setNoAiMethod.invoke(living, true);
                                // Re-enable through a task handed to the server
                                player.method_51469().method_8503().execute(() -> {
                                    try {
                                        if (living.method_5805()) {
                                            setNoAiMethod.invoke(living, false);
                                        }
                                    } catch (Exception ex) {
                                        // Entity probably died
                                    }
                                });
                            } catch (Exception e) {
                                LOGGER.debug("Could not stun entity (noAI method not available): {}", e.getMessage());
                            }
                        }
                    }
                }
            }
            
            // Call onPlayerShift method if it exists for animations
            try {
                Method onPlayerShiftMethod = titan.getClass().getMethod("onPlayerShift", 
                    class_1657.class);
                onPlayerShiftMethod.invoke(titan, player);
            } catch (Exception e) {
                LOGGER.debug("Could not call onPlayerShift on Beast Titan: {}", e.getMessage());
            }
            
            LOGGER.info("Beast Titan transformation complete!");
        } catch (Exception e) {
            LOGGER.error("Error triggering Beast Titan effects: {}", e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * Spread fire from Beast Titan shift - place fire on the ground in the area
     */
    private static void spreadBeastTitanFire(class_3218 level, double centerX, double centerY, double centerZ) {
        try {
            // Same column search as spreadAttackTitanFire with a wider reach: a 41 × 41 square
            // trimmed to 2 < dist ≤ 20, a 25% roll per column, and 17 heights checked from centreY
            // + 8 down to centreY − 8.
            double fireRadius = 20.0;
            
            for (int dx = (int) -fireRadius; dx <= fireRadius; dx++) {
                for (int dz = (int) -fireRadius; dz <= fireRadius; dz++) {
                    double dist = Math.sqrt(dx * dx + dz * dz);
                    
                    if (dist <= fireRadius && dist > 2.0) {
                        if (level.field_9229.method_43057() < 0.25f) { // 25% chance
                            int x = (int) Math.floor(centerX + dx);
                            int z = (int) Math.floor(centerZ + dz);
                            
                            // Find ground and spawn fire above it
                            for (int y = 8; y >= -8; y--) {
                                int checkY = (int) centerY + y;
                                class_2338 pos = new class_2338(x, checkY, z);
                                class_2338 belowPos = pos.method_10074();
                                
                                // As in the Attack version, breaking after the first match keeps
                                // it to one fire per column.
                                if (level.method_22347(pos) && !level.method_22347(belowPos)) {
                                    level.method_8652(pos, class_2246.field_10036.method_9564(), 3);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            
            LOGGER.debug("Spread Beast Titan fire in {} block radius", fireRadius);
        } catch (Exception e) {
            LOGGER.debug("Could not spread Beast Titan fire: {}", e.getMessage());
        }
    }
    
    /**
     * Convert a single Colossal Titan explosion surface column into a burning crater
     */
    private static void convertColossalSurfaceBlock(class_3218 level, double centerX, double centerY, double centerZ, int dx, int dz, int conversionRadius, int craterDepth) {
        // Works on one column at offset (dx, dz). The top y comes from method_8624 with heightmap
        // type class_2902.class_2903.field_13197, and craterDepth positions are then handled from
        // that y downward.
        try {
            int surfaceX = (int) (centerX + dx);
            int surfaceZ = (int) (centerZ + dz);
            
            // Find ground level
            int surfaceY = level.method_8624(class_2902.class_2903.field_13197, surfaceX, surfaceZ);
            
            // Destroy from surface down
            for (int dy = 0; dy < craterDepth; dy++) {
                int y = surfaceY - dy;
                class_2338 pos = new class_2338(surfaceX, y, surfaceZ);
                class_2680 state = level.method_8320(pos);
                
                // Air and negative-method_26214 states are left alone. The top layer becomes fire,
                // layers with dy below craterDepth / 2 (integer division) are removed, and deeper
                // layers either get class_2246.field_10092 on a 30% roll or are removed. With
                // depth 6: dy 0 is fire, dy 1 and 2 are removed, and dy 3 to 5 are mixed. With
                // depth 2, depth / 2 is 1, so dy 1 goes straight to the mixed branch.
                if (!state.method_26215() && state.method_26214(level, pos) >= 0) {
                    if (dy == 0) {
                        // Surface layer: fire
                        level.method_8652(pos, class_2246.field_10036.method_9564(), 3);
                    } else if (dy < craterDepth / 2) {
                        // Deep dig: Remove completely
                        level.method_22352(pos, false);
                    } else if (level.field_9229.method_43057() < 0.3f) {
                        // Random replacement block for texture
                        level.method_8652(pos, class_2246.field_10092.method_9564(), 3);
                    } else {
                        level.method_22352(pos, false);
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.debug("Could not convert surface block: {}", e.getMessage());
        }
    }
    
    /**
     * Send Colossal Titan roar effect packet to all nearby players
     */
    private static void sendColossalRoarEffect(class_3222 player, double x, double y, double z) {
        // Builds daot.network.EffectPayload by name through a (String, double, double, double,
        // float) constructor with the label "roar" and 2.0f, then casts it to class_8710 for
        // sending. A missing class, a missing constructor or a type that is not a class_8710 lands
        // in the catch. Recipients are the players in the shifter's own world closer than 256
        // blocks, which includes the shifter at distance 0.
        try {
            // Create and send the effect payload
            Class<?> effectPayloadClass = Class.forName("daot.network.EffectPayload");
            Object roarPayload = effectPayloadClass.getDeclaredConstructor(
                String.class, double.class, double.class, double.class, float.class
            ).newInstance("roar", x, y, z, 2.0f);
            
            for (class_3222 otherPlayer : player.method_51469().method_18456()) {
                if (otherPlayer.method_5739(player) < 256.0) {
                    ServerPlayNetworking.send(otherPlayer, (class_8710) roarPayload);
                }
            }
            LOGGER.debug("Sent Colossal roar effect to nearby players");
        } catch (Exception e) {
            LOGGER.debug("Could not send roar effect: {}", e.getMessage());
        }
    }
    
    /**
     * Fallback transformation effects when onPlayerShift is not available
     */
    private static void triggerFallbackTransformationEffects(class_1297 titan, class_3222 player) {
        // Used when a titan has no usable onPlayerShift. Stealth removes only the three blasts,
        // and the damage loop with the Attack numbers still runs. No blocks are flung, and no fire
        // or sound is produced.
        try {
            boolean stealthShift = player.method_5752().contains("titan_stealth");
            // Spawn explosions above the player
            if (!stealthShift) {
                player.method_51469().method_8537(
                    null,
                    player.method_23317(),
                    player.method_23318() + 3.0,
                    player.method_23321(),
                    24.0f,
                    false,
                    class_1937.class_7867.field_40891
                );
                // Add a secondary blast
                player.method_51469().method_8537(
                    null,
                    player.method_23317(),
                    player.method_23318() + 8.0,
                    player.method_23321(),
                    16.0f,
                    false,
                    class_1937.class_7867.field_40891
                );
                // Add a third blast for maximum impact
                player.method_51469().method_8537(
                    null,
                    player.method_23317(),
                    player.method_23318() + 15.0,
                    player.method_23321(),
                    12.0f,
                    false,
                    class_1937.class_7867.field_40891
                );
                LOGGER.debug("Triggered fallback explosion effects");
            }
            // Damage and knock back nearby entities
            double maxRange = (stealthShift) ? 15.0 : 20.0;
            for (class_1297 entity : player.method_51469().method_8335(
                player,
                player.method_5829().method_1014(maxRange)
            )) {
                if (entity != player && entity != titan && entity instanceof class_1309 living) {
                    double distance = entity.method_5739(player);
                    if (distance > 0.0 && distance < maxRange) {
                        double linearIntensity = (maxRange - distance) / maxRange;
                        float damage = (stealthShift) ? (float) (30.0 * linearIntensity * linearIntensity) : (float) (15.0 * linearIntensity);
                        if (entity instanceof class_3222) damage *= 0.3f; // Less damage to players (stealth/normal)
                        living.method_5643(player.method_48923().method_48830(), damage);
                        double knockbackStrength = (stealthShift) ? linearIntensity * 3.0 : linearIntensity * 4.0;
                        double upwardStrength = (stealthShift) ? linearIntensity * 2.5 : linearIntensity * 1.5;
                        class_243 knockback = entity.method_19538()
                            .method_1020(player.method_19538())
                            .method_1029()
                            .method_1021(knockbackStrength)
                            .method_1031(0, upwardStrength, 0);
                        entity.method_18799(entity.method_18798().method_1019(knockback));
                        living.field_6007 = true;
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.debug("Fallback effects also failed: {}", e.getMessage());
        }
    }

    
    /**
     * Get the entity ID for a titan power type
     */
    private static class_2960 getEntityIdForPower(TitanPowerType powerType, class_3222 player) {
        // The support_fish tag wins before powerType is consulted and yields galdelix:fishtitan
        // directly, bypassing the namespace rule below. A null powerType makes the enum switch
        // throw a NullPointerException, which the calling spawnTitanUsingHelper catches and logs.
        if (player.method_5752().contains("support_fish")) {
            return class_2960.method_60655("galdelix", "fishtitan");
        }
        String entityName = switch (powerType) {
            case ATTACK -> {
                // Tag precedence inside ATTACK: supporter_levititan is checked before frieda, so a
                // player holding both gets levi_titan; a player with neither gets attack_2_titan.
                if (player.method_5752().contains("supporter_levititan")) {
                    yield "levi_titan";
                } else if (player.method_5752().contains("frieda")) {
                    yield "friedatitan";
                }
                yield "attack_2_titan";
            }
            case COLOSSAL -> "colossal_titan";
            case ARMORED -> "armored_titan";
            case BEAST -> {
                // support_catbeast_real_cat_form only matters together with support_catbeast; on
                // its own it leaves the default beast_2_titan.
                if (player.method_5752().contains("support_catbeast")) {
                    // Check if player is using real cat form
                    if (player.method_5752().contains("support_catbeast_real_cat_form")) {
                        yield "supporter_real_cat_beast_titan";
                    }
                    yield "supporter_beast_titan";
                }
                yield "beast_2_titan";
            }
            case FEMALE -> {
                if (player.method_5752().contains("support_femalewolf")) {
                    yield "wolffemale";
                }
                yield "female_titan";
            }
            case WARHAMMER -> {
                if (player.method_5752().contains("support_warhammer")) {
                    yield "warhammer_3_titan";
                }
                yield "warhammer_2_titan";
            }
            case JAW -> {
                // support_wildmutt is checked before falco_jaw, so a player with both gets
                // wildmutt.
                if (player.method_5752().contains("support_wildmutt")) {
                    yield "wildmutt";
                } else if (player.method_5752().contains("falco_jaw")) {
                    yield "falcojaw";
                }
                yield "jaw_titan";
            }
            // cart_shifter_titan matches none of the galdelix rules below, so it resolves to the
            // same dannys-aot id that spawnTitanUsingHelper uses for its cart branch.
            case CART -> "cart_shifter_titan";
            default -> null;
        };
        
        // A power that only matched the default branch ends here with null, which
        // spawnTitanUsingHelper logs as a missing entity id.
        if (entityName == null) return null;
        
        // Determine which mod namespace to use
        // DannysAot titans use "dannys-aot" namespace
        // GaldeLix titans use "galdelix" namespace
        String namespace = (entityName.contains("_2_titan") || entityName.contains("_3_titan") || 
                         entityName.startsWith("supporter_") || 
                         entityName.equals("friedatitan") ||
                         entityName.equals("levi_titan") ||
                         entityName.equals("wildmutt") ||
                         entityName.equals("wolffemale") ||
                         entityName.equals("falcojaw")) 
            ? "galdelix" 
            : "dannys-aot";
        
        // The namespace is derived from the name. Names containing _2_titan or _3_titan, names
        // starting with supporter_, and the five listed names go to galdelix; everything else goes
        // to dannys-aot. So warhammer_3_titan and supporter_real_cat_beast_titan become galdelix
        // ids, while jaw_titan and colossal_titan stay dannys-aot, and a new name added to the
        // switch defaults to dannys-aot unless it matches one of these rules.
        return class_2960.method_60655(namespace, entityName);
    }
    
    /**
     * Setup the titan for the player - set its shifter
     */
    private static void setupTitanForPlayer(class_1297 titan, class_3222 player) {
        // Try to set the shifter/owner if that method exists
        try {
            // setShifterUUID is looked up as a public method on the titan's runtime class. When it
            // is missing or fails, the titan stays spawned and the player is still mounted on it,
            // only without a stored shifter UUID.
            Method setShifterMethod = titan.getClass().getMethod("setShifterUUID", 
                UUID.class);
            setShifterMethod.invoke(titan, player.method_5667());
            LOGGER.debug("Set shifter UUID for titan");
        } catch (Exception e) {
            // Method might not exist, that's okay
            LOGGER.debug("Could not set shifter UUID: {}", e.getMessage());
        }
    }
    
    /**
     * Spawn shift particles for the shifter
     */
    private static void spawnShiftParticles(class_3222 player) {
        try {
            // Needs a public static spawnShiftParticle(class_1937, double, double, double, float)
            // on daot.ShiftParticleHelper. It receives the player's current coordinates and 0.5f,
            // so unlike the preshift call it is given a point rather than the player entity.
            Class<?> particleHelperClass = Class.forName("daot.ShiftParticleHelper");
            Method spawnMethod = particleHelperClass.getMethod("spawnShiftParticle",
                class_1937.class, double.class, double.class, double.class, float.class);
            spawnMethod.invoke(null, player.method_51469(), 
                player.method_23317(), player.method_23318(), player.method_23321(), 0.5f);
            LOGGER.debug("Spawned shift particles for transformation");
        } catch (Exception e) {
            LOGGER.debug("Could not spawn shift particles: {}", e.getMessage());
        }
    }
    
    /**
     * Play transformation sounds
     */
    private static void playTransformationSounds(class_3222 player) {
        // Plays CHARGEUP and then TITAN_SHIFT at the player's position with null as the first
        // argument, then passes TITAN_SHIFT to broadcastSoundToNearbyPlayers, which issues it once
        // more for each nearby player.
        try {
            // Play chargeup sound - 10x volume for all players to hear
            player.method_51469().method_43128(
                null,
                player.method_23317(),
                player.method_23318(),
                player.method_23321(),
                ModSounds.CHARGEUP,
                class_3419.field_15248,
                10.0f,  // 10x volume
                1.0f
            );
            // Play titan shift sound - 10x volume for all players to hear
            player.method_51469().method_43128(
                null,
                player.method_23317(),
                player.method_23318(),
                player.method_23321(),
                ModSounds.TITAN_SHIFT,
                class_3419.field_15248,
                10.0f,  // 10x volume
                1.0f
            );
            // Broadcast to all nearby players
            broadcastSoundToNearbyPlayers(player, ModSounds.TITAN_SHIFT);
            LOGGER.debug("Played transformation sounds (10x volume)");
        } catch (Exception e) {
            LOGGER.debug("Could not play transformation sounds: {}", e.getMessage());
        }
    }
    
    /**
     * Broadcast sound to all nearby players within a radius
     */
    private static void broadcastSoundToNearbyPlayers(class_3222 sourcePlayer, class_3414 sound) {
        try {
            // Broadcast to all players within 256 blocks
            double range = 256.0;
            // Iterates the players of the shifter's world, including the shifter at distance 0.
            // The limit is inclusive here (≤ 256), whereas the roar payload uses a strict < 256.
            // Each qualifying player is passed as the first argument of method_43128, with the
            // sound placed at the shifter's position rather than the listener's.
            for (class_3222 otherPlayer : sourcePlayer.method_51469().method_18456()) {
                double distance = otherPlayer.method_5739(sourcePlayer);
                if (distance <= range) {
                    // Play sound for this player - 10x volume
                    otherPlayer.method_51469().method_43128(
                        otherPlayer,
                        sourcePlayer.method_23317(),
                        sourcePlayer.method_23318(),
                        sourcePlayer.method_23321(),
                        sound,
                        class_3419.field_15248,
                        10.0f,  // 10x volume for all players to hear
                        1.0f
                    );
                }
            }
            LOGGER.debug("Broadcast sound to players within {} blocks", range);
        } catch (Exception e) {
            LOGGER.debug("Could not broadcast sound: {}", e.getMessage());
        }
    }
}
