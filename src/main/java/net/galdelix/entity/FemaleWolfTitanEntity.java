/*
 * Female titan variant that keeps all of its parent's animation controllers and adds one more,
 * which loops a tail animation on its own so the tail moves whatever the other controllers play.
 */
package net.galdelix.entity;

import daot.FemaleTitanEntity;

import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1937;

import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;

public final class FemaleWolfTitanEntity extends FemaleTitanEntity {
   public static final String SHIFTER_TAG = "support_femalewolf";
   private static final RawAnimation TAIL = RawAnimation.begin().thenLoop("idle_tail");

   public FemaleWolfTitanEntity(class_1299<? extends class_1308> type, class_1937 level) {
      super((class_1299) type, level);
   }

   public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
      super.registerControllers(controllers);
      // Zero transition ticks; the predicate always continues the looping tail animation.
      controllers.add(new AnimationController(this, "wolf_tail", 0, (state) -> {
         return state.setAndContinue(TAIL);
      }));
   }
}
