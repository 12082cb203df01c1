/*
 * Runs the colossal-style ability set for a founding titan: a timed steam vent (4), a delayed
 * forward kick (5), an instant blast (6) and a toggled fire-laced steam called infernal heat (8).
 * trigger() starts an ability by setting a countdown or flag plus a cooldown. tick(), called once
 * per titan tick, counts these down and fires each effect when its delay is reached. Steam, kick
 * and infernal heat block one another while running. The effect methods act only on a server level
 * and share shouldSkipEntity for filtering targets and applyTitanKnockback for pushing them.
 */
package net.galdelix.entity;

import daot.ArmoredTitanEntity;
import daot.AttackTitanEntity;
import daot.ColossalTitanEntity;
import daot.DannysAot;
import daot.FemaleTitanEntity;
import daot.ModSounds;
import daot.TitanEntity;
import daot.network.EffectPayload;

import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

final class FoundingColossalAbilities {
   private static final int STEAM_TICKS = 300;
   private static final int STEAM_COOLDOWN_TICKS = 700;
   private static final int KICK_TICKS = 90;
   private static final int KICK_EFFECT_TICK = 60;
   private static final int KICK_COOLDOWN_TICKS = 130;
   private static final int BLAST_COOLDOWN_TICKS = 700;
   private static final double STEAM_PUSH_RADIUS = 100.0;
   /**
    * Remaining ticks of the steam vent; it is set to 300 on start, and effects run while it counts
    * from 250 down to 0.
    */
   private int steamAnimationTicks;
   private int steamCooldown;
   /**
    * Remaining ticks of the kick wind-up; the hit lands once, when 60 ticks have elapsed.
    */
   private int kickAnimationTicks;
   private int kickCooldown;
   private int blastCooldown;
   /**
    * Makes the kick hit land once per kick, although tick sees elapsed >= 60 on each of the last
    * 30 wind-up ticks.
    */
   private boolean kickEffectTriggered;
   /**
    * Toggled by ability 8; unlike steam it has no fixed duration or cooldown and runs until
    * toggled off or the titan becomes busy.
    */
   private boolean infernalHeatActive;
   private int infernalHeatTicksElapsed;

   /**
    * Returns true when the ability number belongs to this set, telling the caller to skip the base
    * titan's handling; a number is claimed even when a cooldown or a running ability keeps it from
    * starting.
    */
   boolean trigger(AttackTitanEntity titan, int abilityNumber) {
      // While the titan is busy, the colossal ability numbers are still consumed so the base titan does not handle them
      if (titan.isDefeated() || titan.isTransforming() || titan.isDismounting()) {
         return abilityNumber == 4 || abilityNumber == 5 || abilityNumber == 6 || abilityNumber == 8;
      }

      switch (abilityNumber) {
         case 4 -> triggerSteamAbility(titan);
         case 5 -> triggerKickAbility(titan);
         case 6 -> triggerBlastAbility(titan);
         case 8 -> triggerInfernalHeatAbility(titan);
         default -> {
            return false;
         }
      }

      return true;
   }

   /**
    * Cooldowns count down independently of the animations, so steam's 700-tick cooldown runs from
    * the trigger: steam is usable again 400 ticks after its 300-tick vent ends.
    */
   void tick(AttackTitanEntity titan) {
      if (steamCooldown > 0) {
         steamCooldown--;
      }

      if (kickCooldown > 0) {
         kickCooldown--;
      }

      if (blastCooldown > 0) {
         blastCooldown--;
      }

      if (steamAnimationTicks > 0) {
         steamAnimationTicks--;
         // Example: the first tick after triggering leaves 299, so elapsed is 1; effects start at
         // elapsed 50 and repeat every tick through elapsed 300, 251 pulses in all.
         int ticksElapsed = 300 - steamAnimationTicks;
         if (ticksElapsed >= 50) {
            performSteamEffect(titan, false);
         }
      }

      if (infernalHeatActive) {
         // Infernal heat is cancelled here because trigger only consumes input without acting
         // while the titan is busy, so it could not be toggled off then.
         if (titan.isTransforming() || titan.isDismounting() || titan.isDefeated()) {
            infernalHeatActive = false;
            infernalHeatTicksElapsed = 0;
         } else {
            infernalHeatTicksElapsed++;
            // Same 50-tick warm-up as steam, but with fire mixed in and no end tick.
            if (infernalHeatTicksElapsed >= 50) {
               performSteamEffect(titan, true);
            }
         }
      } else if (infernalHeatTicksElapsed != 0) {
         infernalHeatTicksElapsed = 0;
      }

      if (kickAnimationTicks > 0) {
         kickAnimationTicks--;
         int ticksElapsed = 90 - kickAnimationTicks;
         // Example: the kick is set to 90, so the hit fires on the 60th tick after triggering,
         // when 30 ticks remain.
         if (!kickEffectTriggered && ticksElapsed >= 60) {
            performKick(titan);
            kickEffectTriggered = true;
         }
      }
   }

   private void triggerSteamAbility(AttackTitanEntity titan) {
      // Steam cannot start over a running steam, a kick wind-up or infernal heat.
      if (steamCooldown <= 0 && steamAnimationTicks <= 0 && !infernalHeatActive && kickAnimationTicks <= 0) {
         steamAnimationTicks = 300;
         steamCooldown = 700;
         playVentRoar(titan);
      }
   }

   private void triggerKickAbility(AttackTitanEntity titan) {
      if (kickCooldown <= 0 && kickAnimationTicks <= 0 && steamAnimationTicks <= 0 && !infernalHeatActive) {
         kickAnimationTicks = 90;
         // The 130-tick cooldown runs alongside the 90-tick wind-up, leaving 40 ticks after the
         // kick ends.
         kickCooldown = 130;
         kickEffectTriggered = false;
      }
   }

   private void triggerInfernalHeatAbility(AttackTitanEntity titan) {
      // Turning off is always allowed; turning on needs no steam or kick animation running and has
      // no cooldown.
      if (infernalHeatActive) {
         infernalHeatActive = false;
      } else if (steamAnimationTicks <= 0 && kickAnimationTicks <= 0) {
         infernalHeatActive = true;
         infernalHeatTicksElapsed = 0;
         playVentRoar(titan);
      }
   }

   private void triggerBlastAbility(AttackTitanEntity titan) {
      // The blast is instant and is not blocked by infernal heat, only by a steam or kick
      // animation and its own 700-tick cooldown.
      if (blastCooldown <= 0 && steamAnimationTicks <= 0 && kickAnimationTicks <= 0) {
         blastCooldown = 700;
         playVentRoar(titan);
         performColossalBlast(titan);
      }
   }

   /**
    * Plays the roar sound 30 blocks above the titan's feet. On the server it also sends a "roar"
    * effect payload to each player tracking the titan's block position.
    */
   private void playVentRoar(AttackTitanEntity titan) {
      titan.method_37908().method_43128(
         null,
         titan.method_23317(),
         titan.method_23318() + 30.0,
         titan.method_23321(),
         ModSounds.ATTACK_TITAN_ROAR,
         class_3419.field_15251,
         10.0F,
         0.2F
      );

      if (titan.method_37908() instanceof class_3218 serverLevel) {
         float yawRad = (float)Math.toRadians(titan.method_36454());
         // Payload origin is 8 blocks ahead along the yaw, where forward is (-sin yaw, cos yaw),
         // and 56 blocks up.
         double eyeX = titan.method_23317() + -Math.sin(yawRad) * 8.0;
         double eyeY = titan.method_23318() + 56.0;
         double eyeZ = titan.method_23321() + Math.cos(yawRad) * 8.0;
         EffectPayload roarPayload = new EffectPayload("roar", eyeX, eyeY, eyeZ, 1.5F);
         class_2338 origin = class_2338.method_49637(titan.method_23317(), titan.method_23318(), titan.method_23321());

         for (class_3222 player : PlayerLookup.tracking(serverLevel, origin)) {
            ServerPlayNetworking.send(player, roarPayload);
         }
      }
   }

   /**
    * Emits one steam pulse: four radial particle bursts around the titan's base, a periodic hiss,
    * optional fire on nearby entities and an outward push on titans. withFire true is the infernal
    * heat variant. Client-side calls return at once.
    */
   private void performSteamEffect(AttackTitanEntity titan, boolean withFire) {
      if (!(titan.method_37908() instanceof class_3218 serverLevel)) {
         return;
      }

      // With a count of 0, spawnParticles treats the three offsets as a velocity scaled by the
      // last argument, so each particle flies radially outward at its rolled angle and speed.
      for (int i = 0; i < 150; i++) {
         double angle = titan.method_59922().method_43058() * Math.PI * 2.0;
         double spawnDist = titan.method_59922().method_43058() * 5.0;
         double spawnX = titan.method_23317() + Math.cos(angle) * spawnDist;
         double spawnZ = titan.method_23321() + Math.sin(angle) * spawnDist;
         double spawnY = titan.method_23318() + 5.0 + titan.method_59922().method_43058() * 55.0;
         double speed = 0.8 + titan.method_59922().method_43058() * 1.5;
         // With fire, each particle has a 50% chance of taking the alternate type.
         serverLevel.method_14199(
            withFire && titan.method_59922().method_43057() < 0.5F ? class_2398.field_11240 : class_2398.field_11204,
            spawnX,
            spawnY,
            spawnZ,
            0,
            Math.cos(angle) * speed,
            (titan.method_59922().method_43058() - 0.3) * 0.5,
            Math.sin(angle) * speed,
            1.0
         );
      }

      for (int i = 0; i < 100; i++) {
         double angle = titan.method_59922().method_43058() * Math.PI * 2.0;
         double spawnDist = titan.method_59922().method_43058() * 3.0;
         double spawnX = titan.method_23317() + Math.cos(angle) * spawnDist;
         double spawnZ = titan.method_23321() + Math.sin(angle) * spawnDist;
         double spawnY = titan.method_23318() + titan.method_59922().method_43058() * 60.0;
         double speed = 1.0 + titan.method_59922().method_43058() * 2.0;
         serverLevel.method_14199(
            withFire && titan.method_59922().method_43057() < 0.5F ? class_2398.field_11239 : class_2398.field_11251,
            spawnX,
            spawnY,
            spawnZ,
            0,
            Math.cos(angle) * speed,
            (titan.method_59922().method_43058() - 0.2) * 0.3,
            Math.sin(angle) * speed,
            1.0
         );
      }

      // This burst uses the same particle type whether or not withFire is set.
      for (int i = 0; i < 80; i++) {
         double angle = titan.method_59922().method_43058() * Math.PI * 2.0;
         double spawnDist = titan.method_59922().method_43058() * 4.0;
         double spawnX = titan.method_23317() + Math.cos(angle) * spawnDist;
         double spawnZ = titan.method_23321() + Math.sin(angle) * spawnDist;
         double spawnY = titan.method_23318() + 10.0 + titan.method_59922().method_43058() * 50.0;
         double speed = 1.2 + titan.method_59922().method_43058() * 1.8;
         serverLevel.method_14199(
            class_2398.field_11240,
            spawnX,
            spawnY,
            spawnZ,
            0,
            Math.cos(angle) * speed,
            (titan.method_59922().method_43058() - 0.1) * 0.4,
            Math.sin(angle) * speed,
            1.0
         );
      }

      // A low ring 3 to 8 blocks out and 1 to 4 blocks up, moving fast along the ground with a
      // slight upward drift.
      for (int i = 0; i < 60; i++) {
         double angle = titan.method_59922().method_43058() * Math.PI * 2.0;
         double spawnDist = 3.0 + titan.method_59922().method_43058() * 5.0;
         double spawnX = titan.method_23317() + Math.cos(angle) * spawnDist;
         double spawnZ = titan.method_23321() + Math.sin(angle) * spawnDist;
         double spawnY = titan.method_23318() + 1.0 + titan.method_59922().method_43058() * 3.0;
         double speed = 1.5 + titan.method_59922().method_43058() * 2.0;
         serverLevel.method_14199(
            withFire && titan.method_59922().method_43057() < 0.5F ? class_2398.field_11239 : class_2398.field_11237,
            spawnX,
            spawnY,
            spawnZ,
            0,
            Math.cos(angle) * speed,
            0.1 + titan.method_59922().method_43058() * 0.3,
            Math.sin(angle) * speed,
            1.0
         );
      }

      // The sound plays only when the titan's age is a multiple of 5, so a running vent hisses
      // every fifth tick rather than every tick.
      if (titan.field_6012 % 5 == 0) {
         titan.method_37908().method_43128(
            null,
            titan.method_23317(),
            titan.method_23318() + 30.0,
            titan.method_23321(),
            class_3417.field_15102,
            class_3419.field_15251,
            8.0F,
            0.2F
         );
      }

      // The candidate box is the titan's hitbox grown by 100 on every side; the exact 100-block
      // limits are checked per entity below.
      class_238 steamArea = titan.method_5829().method_1014(100.0);

      for (class_1297 entity : serverLevel.method_8335(titan, steamArea)) {
         if (shouldSkipEntity(titan, entity)) {
            continue;
         }

         // Burning lasts at least 80 ticks and never cuts a longer existing burn; colossal titans
         // are exempt.
         if (withFire && !(entity instanceof ColossalTitanEntity) && entity.method_5739(titan) <= 100.0) {
            entity.method_20803(Math.max(entity.method_20802(), 80));
         }

         boolean isTitanOrShifter = entity instanceof TitanEntity
            || entity instanceof AttackTitanEntity
            || entity instanceof ArmoredTitanEntity
            || entity instanceof ColossalTitanEntity
            || entity instanceof FemaleTitanEntity;
         class_243 toEntity = entity.method_19538().method_1020(titan.method_19538());
         double distance = toEntity.method_1033();
         // Only titans and shifters are pushed, and not those closer than 5 blocks.
         if (!isTitanOrShifter || distance < 5.0 || distance > 100.0) {
            continue;
         }

         // Horizontal push that weakens with distance
         double intensity = 1.0 - distance / 100.0;
         class_243 pushDir = new class_243(toEntity.field_1352, 0.0, toEntity.field_1350).method_1029();
         // Example: at 50 blocks the intensity is 0.5, giving a horizontal push of 0.5 + 0.25 =
         // 0.75 and a lift of 0.025; near 100 blocks the push falls to 0.5.
         double pushStrength = 0.5 + intensity * intensity;
         class_243 knockback = pushDir.method_1021(pushStrength).method_1031(0.0, 0.05 * intensity, 0.0);
         applyTitanKnockback(entity, knockback);
         // Shifters also take 0.1 damage on every pulse, so every tick while a vent runs.
         if (entity instanceof class_1309 living && isShifterTitan(living)) {
            living.method_5643(titan.method_48923().method_48813(), 0.1F);
         }
      }
   }

   /**
    * Lands the kick hit: damages and hurls living entities in a forward half-space within 70
    * blocks, then plays an impact sound and spawns particles 30 blocks ahead.
    */
   private void performKick(AttackTitanEntity titan) {
      if (!(titan.method_37908() instanceof class_3218 serverLevel)) {
         return;
      }

      float yawRad = (float)Math.toRadians(titan.method_36454());
      double forwardX = -Math.sin(yawRad);
      double forwardZ = Math.cos(yawRad);
      double kickRadius = 70.0;
      // The box spans 70 blocks each way horizontally but only from the feet up to 30 blocks.
      class_238 kickArea = new class_238(
         titan.method_23317() - kickRadius,
         titan.method_23318(),
         titan.method_23321() - kickRadius,
         titan.method_23317() + kickRadius,
         titan.method_23318() + 30.0,
         titan.method_23321() + kickRadius
      );

      for (class_1309 target : titan.method_37908().method_18467(class_1309.class, kickArea)) {
         if (shouldSkipEntity(titan, target)) {
            continue;
         }

         // Only targets in front of the titan and within range are hit
         class_243 toTarget = target.method_19538().method_1020(titan.method_19538());
         // A positive dot means the target lies ahead of the plane through the titan perpendicular
         // to its facing; a target exactly at the titan normalizes to zero and is skipped.
         double dot = toTarget.method_1029().method_1026(new class_243(forwardX, 0.0, forwardZ));
         if (dot <= 0.0 || toTarget.method_1033() >= 70.0) {
            continue;
         }

         // TitanEntity targets take no damage, only a push away from the titan scaled 100
         // horizontally and 60 vertically.
         if (target instanceof TitanEntity titanTarget) {
            titanTarget.applyKnockback(toTarget.method_1029().method_18805(100.0, 60.0, 100.0));
            continue;
         }

         // Shifters take 300 damage; every other target takes 100.
         float kickDamage = isShifterTitan(target) ? 300.0F : 100.0F;
         target.method_5643(titan.method_48923().method_48812(titan), kickDamage);
         playFleshImpactSound(titan, target.method_23317(), target.method_23318(), target.method_23321());
         // The direction is forward with a 0.5 upward tilt, which normalizes to about 0.894
         // forward and 0.447 up. Scaled, non-shifters get about 44.7 horizontal and 11.2 vertical,
         // and shifters about 134 and 33.5.
         class_243 knockback = new class_243(forwardX, isShifterTitan(target) ? 0.5 : 0.5, forwardZ)
            .method_1029()
            .method_18805(isShifterTitan(target) ? 150.0 : 50.0, isShifterTitan(target) ? 75.0 : 25.0, isShifterTitan(target) ? 150.0 : 50.0);
         applyTitanKnockback(target, knockback);
         // Marks the velocity change so that it is sent to the player's client.
         if (target instanceof class_3222 player) {
            player.field_6037 = true;
         }
      }

      titan.method_37908().method_43128(
         null,
         titan.method_23317() + forwardX * 30.0,
         titan.method_23318(),
         titan.method_23321() + forwardZ * 30.0,
         class_3417.field_15152.comp_349(),
         class_3419.field_15251,
         12.0F,
         0.3F
      );
      serverLevel.method_14199(
         class_2398.field_11236,
         titan.method_23317() + forwardX * 30.0,
         titan.method_23318() + 4.0,
         titan.method_23321() + forwardZ * 30.0,
         20,
         8.0,
         3.0,
         8.0,
         0.2
      );
   }

   /**
    * Instant area blast: pushes and damages everything within 200 blocks with falloff, then plays
    * a sound, creates a power-50 explosion 30 blocks above the feet and spawns particles there.
    */
   private void performColossalBlast(AttackTitanEntity titan) {
      if (!(titan.method_37908() instanceof class_3218 serverLevel)) {
         return;
      }

      double maxRange = 200.0;

      for (class_1297 entity : serverLevel.method_8335(titan, titan.method_5829().method_1014(maxRange))) {
         if (shouldSkipEntity(titan, entity)) {
            continue;
         }

         class_243 toEntity = entity.method_19538().method_1020(titan.method_19538());
         double distance = toEntity.method_1033();
         // Zero distance is skipped because normalizing a zero vector gives no direction.
         if (distance <= 0.0 || distance >= maxRange) {
            continue;
         }

         // Example: at 100 blocks the intensity is 0.5, giving a push of 7.5 outward and 4 up, and
         // 30 × 0.25 = 7.5 damage, cut to 2.25 for players.
         double linearIntensity = (maxRange - distance) / maxRange;
         class_243 knockback = toEntity.method_1029().method_1021(linearIntensity * 15.0).method_1031(0.0, linearIntensity * 8.0, 0.0);
         // Non-player living entities are set burning for 400 ticks; this replaces their current
         // burn time, even a longer one.
         if (entity instanceof class_1309 living && !(entity instanceof class_1657)) {
            living.method_20803(400);
         }

         applyTitanKnockback(entity, knockback);
         if (entity instanceof class_1309 living) {
            float damage = (float)(30.0 * linearIntensity * linearIntensity);
            if (entity instanceof class_1657) {
               damage *= 0.3F;
            }

            living.method_5643(titan.method_48923().method_48819(titan, titan), damage);
         }
      }

      titan.method_37908().method_43128(
         null,
         titan.method_23317(),
         titan.method_23318() + 30.0,
         titan.method_23321(),
         class_3417.field_15152.comp_349(),
         class_3419.field_15251,
         15.0F,
         0.2F
      );

      // The griefing rule decides both whether the explosion starts fires and which destruction
      // mode it uses.
      serverLevel.method_8537(
         titan,
         titan.method_23317(),
         titan.method_23318() + 30.0,
         titan.method_23321(),
         50.0F,
         DannysAot.isTitanGriefingEnabled(titan.method_37908()),
         DannysAot.isTitanGriefingEnabled(titan.method_37908()) ? class_1937.class_7867.field_40891 : class_1937.class_7867.field_40888
      );

      serverLevel.method_14199(
         class_2398.field_11221,
         titan.method_23317(),
         titan.method_23318() + 30.0,
         titan.method_23321(),
         8,
         20.0,
         10.0,
         20.0,
         0.0
      );
   }

   private void playFleshImpactSound(AttackTitanEntity titan, double x, double y, double z) {
      titan.method_37908().method_43128(null, x, y, z, ModSounds.FLESH_IMPACT_4, class_3419.field_15251, 8.0F, 0.9F);
   }

   /**
    * Shifter titans store the knockback as pending and get a 20-tick hit slow; plain titans use
    * their own applyKnockback; every other entity has the vector added to its current velocity.
    * Founding titans extend AttackTitanEntity and so take the first branch.
    */
   private void applyTitanKnockback(class_1297 entity, class_243 knockback) {
      if (entity instanceof AttackTitanEntity attackTitan) {
         attackTitan.setPendingKnockback(knockback);
         attackTitan.applyHitSlow(20);
      } else if (entity instanceof FemaleTitanEntity femaleTitan) {
         femaleTitan.setPendingKnockback(knockback);
         femaleTitan.applyHitSlow(20);
      } else if (entity instanceof ArmoredTitanEntity armoredTitan) {
         armoredTitan.setPendingKnockback(knockback);
         armoredTitan.applyHitSlow(20);
      } else if (entity instanceof ColossalTitanEntity colossalTitan) {
         colossalTitan.setPendingKnockback(knockback);
         colossalTitan.applyHitSlow(20);
      } else if (entity instanceof TitanEntity titanEntity) {
         titanEntity.applyKnockback(knockback);
      } else {
         entity.method_18799(entity.method_18798().method_1019(knockback));
         // Flags the changed velocity so that it reaches clients.
         if (entity instanceof class_1309 living) {
            living.field_6037 = true;
         }
      }
   }

   /**
    * Covers shifter titans only; plain TitanEntity is excluded, unlike the steam push check, which
    * also includes it.
    */
   private boolean isShifterTitan(class_1309 entity) {
      return entity instanceof AttackTitanEntity
         || entity instanceof ArmoredTitanEntity
         || entity instanceof ColossalTitanEntity
         || entity instanceof FemaleTitanEntity;
   }

   /**
    * Shared target filter for steam, kick and blast. It skips the titan itself, dead entities, the
    * shifting player by UUID, and anything riding this titan or a founding grab hitbox. It also
    * skips founding helper hitboxes and players riding any shifter or founding titan; players on
    * foot stay targets.
    */
   private boolean shouldSkipEntity(AttackTitanEntity titan, class_1297 entity) {
      if (entity == titan || !entity.method_5805()) {
         return true;
      }

      UUID shifterUuid = titan.getShifterUUID();
      if (shifterUuid != null && entity.method_5667().equals(shifterUuid)) {
         return true;
      }

      if (entity.method_5854() == titan
         || entity.method_5854() instanceof FoundingTitanGrabEntity
         || entity.method_5854() instanceof Founding2TitanGrabEntity) {
         return true;
      }

      if (entity instanceof FoundingTitanNapeEntity
         || entity instanceof FoundingTitanEyeEntity
         || entity instanceof FoundingTitanGrabEntity
         || entity instanceof Founding2TitanNapeEntity
         || entity instanceof Founding2TitanEyeEntity
         || entity instanceof Founding2TitanGrabEntity) {
         return true;
      }

      // Hitbox helper entities of other titans are matched by class name
      String simpleName = entity.getClass().getSimpleName();
      // Any class whose simple name contains one of these words is skipped, so renaming a hitbox
      // class can turn it into a target without any error.
      if (simpleName.contains("NapeEntity") || simpleName.contains("EyeEntity") || simpleName.contains("GrabEntity")) {
         return true;
      }

      if (entity instanceof class_1657 player) {
         class_1297 vehicle = player.method_5854();
         return vehicle instanceof AttackTitanEntity
            || vehicle instanceof ArmoredTitanEntity
            || vehicle instanceof ColossalTitanEntity
            || vehicle instanceof FemaleTitanEntity
            || vehicle instanceof FoundingTitanEntity
            || vehicle instanceof Founding2TitanEntity;
      }

      return false;
   }
}
