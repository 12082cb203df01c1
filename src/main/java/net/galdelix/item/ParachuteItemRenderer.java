/*
 * GeckoLib armor renderer for the parachute that uses ParachuteItemModel, ties the model's
 * Parachutes bone to the body, and shows the model only when it draws the chest slot.
 */
package net.galdelix.item;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1304;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoArmorRenderer;

@Environment(EnvType.CLIENT)
public final class ParachuteItemRenderer extends GeoArmorRenderer<ParachuteItem> {
    public ParachuteItemRenderer() {
        super(new ParachuteItemModel());
    }

    @Override
    public GeoBone getBodyBone(GeoModel<ParachuteItem> model) {
        // Null when the loaded geometry has no bone of that name.
        return model.getBone("Parachutes").orElse(null);
    }

    @Override
    protected void applyBoneVisibilityBySlot(class_1304 currentSlot) {
        setAllBonesVisible(currentSlot == class_1304.field_6174);
    }
}
