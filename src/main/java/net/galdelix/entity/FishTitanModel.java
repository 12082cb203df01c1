/*
 * GeckoLib model that gives cart-shifter titans the fish geometry, texture and animation files
 * from the galdelix namespace; each getter ignores the entity and returns the same identifier
 * every time.
 */
package net.galdelix.entity;

import daot.CartShifterTitanEntity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;

import software.bernie.geckolib.model.GeoModel;

@Environment(EnvType.CLIENT)
public final class FishTitanModel extends GeoModel<CartShifterTitanEntity> {
   public class_2960 getModelResource(CartShifterTitanEntity entity) {
      return class_2960.method_60655("galdelix", "geo/fishtitan.geo.json");
   }

   public class_2960 getTextureResource(CartShifterTitanEntity entity) {
      return class_2960.method_60655("galdelix", "textures/entity/fishtitan.png");
   }

   public class_2960 getAnimationResource(CartShifterTitanEntity entity) {
      return class_2960.method_60655("galdelix", "animations/fishtitan.animation.json");
   }
}
