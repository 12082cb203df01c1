/*
 * Cart-shifter titan variant whose animation comes entirely from one movement controller. The
 * predicate picks an unshift, idle, chomp, swim or walk animation from the titan's state flags and
 * from whether it touches water, and sets a playback speed for each case. Shifting in also renames
 * the inherited boss bar, and the attack trigger maps to ability 1.
 */
package net.galdelix.entity;

import daot.CartShifterTitanEntity;

import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_5132;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;

public final class FishTitanEntity extends CartShifterTitanEntity {
   public static final String SHIFTER_TAG = "support_fish";
   private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");
   private static final RawAnimation WALK = RawAnimation.begin().thenLoop("walk");
   private static final RawAnimation SWIM = RawAnimation.begin().thenLoop("swim");
   private static final RawAnimation IDLE_SWIM = RawAnimation.begin().thenLoop("idle_swim");
   private static final RawAnimation ATTACK_1 = RawAnimation.begin().thenPlayAndHold("attack1");
   private static final RawAnimation ATTACK_2 = RawAnimation.begin().thenPlayAndHold("attack2");
   private static final RawAnimation SWIM_ATTACK_1 = RawAnimation.begin().thenPlayAndHold("attack_while_swiming");
   private static final RawAnimation SWIM_ATTACK_2 = RawAnimation.begin().thenPlayAndHold("attack_while_swimming2");
   private static final RawAnimation UNSHIFT = RawAnimation.begin().thenPlayAndHold("unshift");

   public FishTitanEntity(class_1299<? extends class_1308> entityType, class_1937 level) {
      super((class_1299) entityType, level);
   }

   public static class_5132.class_5133 createAttributes() {
      return CartShifterTitanEntity.createAttributes();
   }

   public void onPlayerShift(class_1657 player) {
      super.onPlayerShift(player);
      // The boss bar is only renamed when one exists; a player with the titan_stealth command tag
      // gets the bare name, and any other player's name is appended.
      if (this.bossBar != null) {
         String bossBarName = player.method_5752().contains("titan_stealth") ? "Fish Titan" : "Fish Titan - " + player.method_5477().getString();
         this.bossBar.method_5413(class_2561.method_43470(bossBarName));
      }
   }

   public void triggerAttack() {
      this.triggerAbility(1);
   }

   public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
      // Only this controller is registered, since the parent's controllers are not added, with a
      // 4-tick transition between animations.
      controllers.add(new AnimationController(this, "movement", 4, this::fishMovementPredicate));
   }

   private PlayState fishMovementPredicate(AnimationState<GeoAnimatable> state) {
      // Speed is reset to 1.0 on every call, so a speed set by an earlier branch doesn't carry
      // into another animation.
      state.getController().setAnimationSpeed(1.0D);
      boolean inWater = this.method_5799();
      // Dismounting or defeat overrides every other state and plays the held unshift animation.
      if (!this.isDismounting() && !this.isDefeated()) {
         if (this.isTransforming()) {
            return state.setAndContinue(inWater ? IDLE_SWIM : IDLE);
         } else if (this.isChomping()) {
            // In water both chomps run at 2.5x speed; on land the first chomp runs at 1.01x and
            // the second at 1.0x.
            state.getController().setAnimationSpeed(inWater ? 2.5D : (this.isChompSecond() ? 1.0D : 1.01D));
            return state.setAndContinue(inWater ? (this.isChompSecond() ? SWIM_ATTACK_2 : SWIM_ATTACK_1) : (this.isChompSecond() ? ATTACK_2 : ATTACK_1));
         } else {
            // In water, velocity alone also counts: a squared speed above 4.0E-4 means more than
            // 0.02 blocks per tick.
            boolean moving = this.isMoving() || inWater && this.method_18798().method_1027() > 4.0E-4D;
            if (inWater) {
               return state.setAndContinue(moving ? SWIM : IDLE_SWIM);
            } else {
               // On land, walking also requires being on the ground, and sprinting raises walk
               // speed to 1.5x; airborne movement falls back to idle.
               if (moving && this.method_24828()) {
                  state.getController().setAnimationSpeed(this.method_5624() ? 1.5D : 1.0D);
                  return state.setAndContinue(WALK);
               } else {
                  return state.setAndContinue(IDLE);
               }
            }
         }
      } else {
         return state.setAndContinue(UNSHIFT);
      }
   }
}
