/*
 * GeckoLib model that points female titans at this mod's own geometry, texture and animation
 * files, each built as an identifier in the galdelix namespace from a fixed path.
 */
package net.galdelix.entity;

import daot.FemaleTitanEntity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;

import software.bernie.geckolib.model.GeoModel;

@Environment(EnvType.CLIENT)
public final class FemaleWolfTitanModel extends GeoModel<FemaleTitanEntity> {
   private static class_2960 asset(String path) {
      return class_2960.method_60655("galdelix", path);
   }

   public class_2960 getModelResource(FemaleTitanEntity titan) {
      return asset("geo/wolffemale.geo.json");
   }

   public class_2960 getTextureResource(FemaleTitanEntity titan) {
      return asset("textures/entity/wolffemale.png");
   }

   public class_2960 getAnimationResource(FemaleTitanEntity titan) {
      return asset("animations/wolffemale.animation.json");
   }

   /**
    * Returns a one-element array naming the female titan animation file in the dannys-aot
    * namespace as the only fallback.
    */
   public class_2960[] getAnimationResourceFallbacks(FemaleTitanEntity titan) {
      return new class_2960[]{class_2960.method_60655("dannys-aot", "animations/femaletitan.animation.json")};
   }
}
