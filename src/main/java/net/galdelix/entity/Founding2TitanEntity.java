/*
 * Attack titan variant scaled about 4.67 times, with its own nape, eye and grab hitbox entities
 * and a colossal ability set layered over the parent's. Ability triggers go to the colossal set
 * first and fall back to the parent, and that set is ticked after each parent tick. The three
 * hitbox entities are spawned together on the server, replaced as a group when any is dead or
 * missing, and discarded whenever the titan is removed. Riders sit high above and ahead of the
 * body, or on the nape once the titan is defeated.
 */
package net.galdelix.entity;

import daot.AttackTitanEntity;
import daot.DannysAot;

import net.minecraft.class_1259;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3213;
import net.minecraft.class_5132;

public class Founding2TitanEntity extends AttackTitanEntity {
   private static final double SCALE = 4.666666666666667;
   private static final double RIDER_HEIGHT = 56.0D;
   private static final double RIDER_FORWARD_OFFSET = 4.666666666666667;
   private Founding2TitanNapeEntity founding2NapeEntity;
   private Founding2TitanEyeEntity founding2EyeEntity;
   private Founding2TitanGrabEntity founding2GrabHitboxEntity;
   private final FoundingColossalAbilities colossalAbilities = new FoundingColossalAbilities();

   public Founding2TitanEntity(class_1299<? extends class_1308> entityType, class_1937 level) {
      super((class_1299) entityType, level);
   }

   public static class_5132.class_5133 createAttributes() {
      return AttackTitanEntity.createAttributes();
   }

   /**
    * Reach and damage multipliers both equal the 4.67 scale factor.
    */
   protected double getAttackReachScale() {
      return 4.666666666666667;
   }

   protected float getAttackDamageMultiplier() {
      return 4.6666665F;
   }

   public Founding2TitanNapeEntity getFounding2NapeEntity() {
      return this.founding2NapeEntity;
   }

   public Founding2TitanEyeEntity getFounding2EyeEntity() {
      return this.founding2EyeEntity;
   }

   public Founding2TitanGrabEntity getFounding2GrabHitboxEntity() {
      return this.founding2GrabHitboxEntity;
   }

   public void method_5865(class_1297 passenger, class_1297.class_4738 moveFunction) {
      if (this.method_5626(passenger)) {
         // While the titan is defeated, a live nape entity becomes the seat, with the rider
         // centred on it at half its height.
         if (this.isDefeated() && this.founding2NapeEntity != null && this.founding2NapeEntity.method_5805()) {
            double napeY = this.founding2NapeEntity.method_23318() + this.founding2NapeEntity.method_17682() / 2.0D;
            moveFunction.accept(passenger, this.founding2NapeEntity.method_23317(), napeY, this.founding2NapeEntity.method_23321());
         } else {
            // Otherwise the seat is 56 blocks up and 4.67 blocks along the facing direction: yaw 0
            // gives offsetX 0 and offsetZ +4.67, while yaw 90 gives offsetX -4.67 and offsetZ
            // about 0.
            float yawRad = (float)Math.toRadians(this.method_36454());
            double offsetX = -Math.sin(yawRad) * 4.666666666666667;
            double offsetZ = Math.cos(yawRad) * 4.666666666666667;
            moveFunction.accept(passenger, this.method_23317() + offsetX, this.method_23318() + 56.0D, this.method_23321() + offsetZ);
         }

      }
   }

   /**
    * The dismount spot is the same raised, forward point used for seating, without the
    * defeated-nape case.
    */
   public class_243 method_24829(class_1309 passenger) {
      float yawRad = (float)Math.toRadians(this.method_36454());
      double offsetX = -Math.sin(yawRad) * 4.666666666666667;
      double offsetZ = Math.cos(yawRad) * 4.666666666666667;
      return new class_243(this.method_23317() + offsetX, this.method_23318() + 56.0D, this.method_23321() + offsetZ);
   }

   public void spawnHitboxes() {
      // Only the server spawns hitboxes, and when all three are already alive the call does
      // nothing.
      if (!this.method_37908().method_8608()) {
         if (this.hasLiveFounding2Hitboxes()) {
            return;
         }

         // Any surviving partial set is discarded first, so a respawn never leaves old hitboxes
         // beside the three fresh ones.
         this.discardFounding2Hitboxes();
         Founding2TitanNapeEntity nape = new Founding2TitanNapeEntity(GaldeLixEntities.FOUNDING_2_TITAN_NAPE, this.method_37908());
         nape.setParentTitan(this);
         nape.method_5808(this.method_23317(), this.method_23318(), this.method_23321(), this.method_36454(), this.method_36455());
         this.method_37908().method_8649(nape);
         this.founding2NapeEntity = nape;
         Founding2TitanEyeEntity eye = new Founding2TitanEyeEntity(GaldeLixEntities.FOUNDING_2_TITAN_EYE, this.method_37908());
         eye.setParentTitan(this);
         eye.method_5808(this.method_23317(), this.method_23318(), this.method_23321(), this.method_36454(), this.method_36455());
         this.method_37908().method_8649(eye);
         this.founding2EyeEntity = eye;
         Founding2TitanGrabEntity grab = new Founding2TitanGrabEntity(GaldeLixEntities.FOUNDING_2_TITAN_GRAB, this.method_37908());
         grab.setParentTitan(this);
         grab.method_5808(this.method_23317(), this.method_23318(), this.method_23321(), this.method_36454(), this.method_36455());
         this.method_37908().method_8649(grab);
         this.founding2GrabHitboxEntity = grab;
      }
   }

   public void triggerAbility(int abilityNumber) {
      // A false return means the colossal set did not handle this number, so the parent's ability
      // runs instead.
      if (!this.colossalAbilities.trigger(this, abilityNumber)) {
         super.triggerAbility(abilityNumber);
      }
   }

   public void method_5773() {
      super.method_5773();
      // Colossal ability state advances after the parent's tick logic within the same tick.
      this.colossalAbilities.tick(this);
   }

   public void onPlayerShift(class_1657 player) {
      super.onPlayerShift(player);
      // On the server, and only when the shift boss bar game rule is on, a new full boss bar
      // overwrites the bossBar field; the titan_stealth tag leaves the player's name out.
      if (!this.method_37908().method_8608() && this.method_37908().method_8450().method_8355(DannysAot.RULE_SHIFT_BOSS_BARS)) {
         String bossBarName = player.method_5752().contains("titan_stealth") ? "Founding Titan 2" : "Founding Titan 2 - " + player.method_5477().getString();
         this.bossBar = new class_3213(class_2561.method_43470(bossBarName), class_1259.class_1260.field_5785, class_1259.class_1261.field_5795);
         this.bossBar.method_5408(1.0F);
      }

   }

   public void triggerBlindness() {
      super.triggerBlindness();
      DannysAot.LOGGER.info("Founding Titan 2 blinded for 6 seconds!");
   }

   public void setGrabSyncedPosition(double x, double y, double z, int tick) {
      // The grab position is forwarded to the grab hitbox only while that hitbox is alive.
      super.setGrabSyncedPosition(x, y, z, tick);
      if (this.founding2GrabHitboxEntity != null && this.founding2GrabHitboxEntity.method_5805()) {
         this.founding2GrabHitboxEntity.setSyncedPosition(x, y, z);
      }

   }

   public void method_5650(class_1297.class_5529 reason) {
      // Hitboxes are discarded first so none outlives the titan, whatever the removal reason.
      this.discardFounding2Hitboxes();
      super.method_5650(reason);
   }

   private boolean hasLiveFounding2Hitboxes() {
      // True only when all three references are set and alive, so one missing or dead hitbox
      // causes a full respawn.
      return this.founding2NapeEntity != null && this.founding2NapeEntity.method_5805() && this.founding2EyeEntity != null && this.founding2EyeEntity.method_5805() && this.founding2GrabHitboxEntity != null && this.founding2GrabHitboxEntity.method_5805();
   }

   private void discardFounding2Hitboxes() {
      // Entities already removed are skipped, and the fields are cleared in every case so later
      // checks find no hitboxes.
      if (this.founding2NapeEntity != null && !this.founding2NapeEntity.method_31481()) {
         this.founding2NapeEntity.method_31472();
      }

      if (this.founding2EyeEntity != null && !this.founding2EyeEntity.method_31481()) {
         this.founding2EyeEntity.method_31472();
      }

      if (this.founding2GrabHitboxEntity != null && !this.founding2GrabHitboxEntity.method_31481()) {
         this.founding2GrabHitboxEntity.method_31472();
      }

      this.founding2NapeEntity = null;
      this.founding2EyeEntity = null;
      this.founding2GrabHitboxEntity = null;
   }
}
