/*
 * Reuses the female titan renderer unchanged except for the model: the overriding getter returns
 * one wolf model instance, created with the renderer, so the base rendering draws the wolf assets.
 */
package net.galdelix.entity;

import daot.FemaleTitanEntity;
import daot.FemaleTitanRenderer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_5617;

import software.bernie.geckolib.model.GeoModel;

@Environment(EnvType.CLIENT)
public final class FemaleWolfTitanRenderer extends FemaleTitanRenderer {
   private final FemaleWolfTitanModel wolfModel = new FemaleWolfTitanModel();

   public FemaleWolfTitanRenderer(class_5617.class_5618 ctx) {
      super(ctx);
   }

   public GeoModel<FemaleTitanEntity> getGeoModel() {
      return this.wolfModel;
   }
}
