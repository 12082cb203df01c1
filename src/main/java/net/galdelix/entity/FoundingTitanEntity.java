/*
 * Extends the attack titan with three helper hitbox entities (nape, eye and grab) and the colossal
 * ability set. Ability numbers go to FoundingColossalAbilities first; only numbers it does not
 * claim reach the base titan. The ability countdowns are ticked after the base tick each tick.
 * spawnHitboxes creates the helpers on the server, and removal discards them first so that none
 * outlive the titan.
 */
package net.galdelix.entity;

import daot.AttackTitanEntity;
import daot.DannysAot;

import net.minecraft.class_1259;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_3213;
import net.minecraft.class_5132;

public class FoundingTitanEntity extends AttackTitanEntity {
   private FoundingTitanNapeEntity foundingNapeEntity;
   private FoundingTitanEyeEntity foundingEyeEntity;
   private FoundingTitanGrabEntity foundingGrabHitboxEntity;
   /**
    * Per-titan ability state, living as long as this titan.
    */
   private final FoundingColossalAbilities colossalAbilities = new FoundingColossalAbilities();

   public FoundingTitanEntity(class_1299<? extends class_1308> entityType, class_1937 level) {
      super((class_1299) entityType, level);
   }

   public static class_5132.class_5133 createAttributes() {
      return AttackTitanEntity.createAttributes();
   }

   public FoundingTitanNapeEntity getFoundingNapeEntity() {
      return this.foundingNapeEntity;
   }

   public FoundingTitanEyeEntity getFoundingEyeEntity() {
      return this.foundingEyeEntity;
   }

   public FoundingTitanGrabEntity getFoundingGrabHitboxEntity() {
      return this.foundingGrabHitboxEntity;
   }

   /**
    * Server-only and idempotent: it does nothing while all three helpers are alive. If any helper
    * is missing or dead, the whole set is discarded and recreated, so the three are always spawned
    * together at the titan's position and rotation.
    */
   public void spawnHitboxes() {
      if (this.method_37908().method_8608()) {
         return;
      }

      if (this.hasLiveFoundingHitboxes()) {
         return;
      }

      this.discardFoundingHitboxes();

      FoundingTitanNapeEntity nape = new FoundingTitanNapeEntity(GaldeLixEntities.FOUNDING_TITAN_NAPE, this.method_37908());
      nape.setParentTitan(this);
      nape.method_5808(this.method_23317(), this.method_23318(), this.method_23321(), this.method_36454(), this.method_36455());
      this.method_37908().method_8649(nape);
      this.foundingNapeEntity = nape;

      FoundingTitanEyeEntity eye = new FoundingTitanEyeEntity(GaldeLixEntities.FOUNDING_TITAN_EYE, this.method_37908());
      eye.setParentTitan(this);
      eye.method_5808(this.method_23317(), this.method_23318(), this.method_23321(), this.method_36454(), this.method_36455());
      this.method_37908().method_8649(eye);
      this.foundingEyeEntity = eye;

      FoundingTitanGrabEntity grab = new FoundingTitanGrabEntity(GaldeLixEntities.FOUNDING_TITAN_GRAB, this.method_37908());
      grab.setParentTitan(this);
      grab.method_5808(this.method_23317(), this.method_23318(), this.method_23321(), this.method_36454(), this.method_36455());
      this.method_37908().method_8649(grab);
      this.foundingGrabHitboxEntity = grab;
   }

   @Override
   public void triggerAbility(int abilityNumber) {
      if (this.colossalAbilities.trigger(this, abilityNumber)) {
         return;
      }

      super.triggerAbility(abilityNumber);
   }

   @Override
   public void method_5773() {
      // The base tick runs first, so the ability countdowns and busy checks run after the base
      // titan's per-tick logic.
      super.method_5773();
      this.colossalAbilities.tick(this);
   }

   @Override
   public void onPlayerShift(class_1657 player) {
      super.onPlayerShift(player);
      // When the shift boss-bar game rule is on, this replaces the bar from the base shift with
      // one named for this titan. A player carrying the "titan_stealth" command tag gets a name
      // without their own.
      if (!this.method_37908().method_8608() && this.method_37908().method_8450().method_8355(DannysAot.RULE_SHIFT_BOSS_BARS)) {
         String bossBarName = player.method_5752().contains("titan_stealth")
            ? "Founding Titan"
            : "Founding Titan - " + player.method_5477().getString();
         this.bossBar = new class_3213(class_2561.method_43470(bossBarName), class_1259.class_1260.field_5785, class_1259.class_1261.field_5795);
         // The new bar starts full.
         this.bossBar.method_5408(1.0F);
      }
   }

   @Override
   public void triggerBlindness() {
      super.triggerBlindness();
      DannysAot.LOGGER.info("Founding Titan blinded for 6 seconds!");
   }

   @Override
   public void setGrabSyncedPosition(double x, double y, double z, int tick) {
      super.setGrabSyncedPosition(x, y, z, tick);
      // The grab position sync also moves the grab hitbox, but only while that hitbox is alive.
      if (this.foundingGrabHitboxEntity != null && this.foundingGrabHitboxEntity.method_5805()) {
         this.foundingGrabHitboxEntity.setSyncedPosition(x, y, z);
      }
   }

   @Override
   public void method_5650(class_1297.class_5529 reason) {
      // Helpers are discarded before the base removal runs.
      this.discardFoundingHitboxes();
      super.method_5650(reason);
   }

   private boolean hasLiveFoundingHitboxes() {
      return this.foundingNapeEntity != null
         && this.foundingNapeEntity.method_5805()
         && this.foundingEyeEntity != null
         && this.foundingEyeEntity.method_5805()
         && this.foundingGrabHitboxEntity != null
         && this.foundingGrabHitboxEntity.method_5805();
   }

   /**
    * Discards each helper that is not already removed, then clears all three references, so a
    * later spawnHitboxes starts from an empty set.
    */
   private void discardFoundingHitboxes() {
      if (this.foundingNapeEntity != null && !this.foundingNapeEntity.method_31481()) {
         this.foundingNapeEntity.method_31472();
      }

      if (this.foundingEyeEntity != null && !this.foundingEyeEntity.method_31481()) {
         this.foundingEyeEntity.method_31472();
      }

      if (this.foundingGrabHitboxEntity != null && !this.foundingGrabHitboxEntity.method_31481()) {
         this.foundingGrabHitboxEntity.method_31472();
      }

      this.foundingNapeEntity = null;
      this.foundingEyeEntity = null;
      this.foundingGrabHitboxEntity = null;
   }
}
