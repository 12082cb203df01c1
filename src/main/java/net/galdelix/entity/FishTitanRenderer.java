/*
 * Renders cart-shifter titans with the base renderer's logic but swaps in one fish model instance,
 * created with the renderer and returned from the model getter.
 */
package net.galdelix.entity;

import daot.CartShifterTitanEntity;
import daot.CartShifterTitanRenderer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_5617;

import software.bernie.geckolib.model.GeoModel;

@Environment(EnvType.CLIENT)
public final class FishTitanRenderer extends CartShifterTitanRenderer {
   private final FishTitanModel fishModel = new FishTitanModel();

   public FishTitanRenderer(class_5617.class_5618 ctx) {
      super(ctx);
   }

   public GeoModel<CartShifterTitanEntity> getGeoModel() {
      return this.fishModel;
   }
}
