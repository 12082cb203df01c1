/*
 * Client-only GeckoLib armor renderer for VMEItem, built on VMEItemModel.
 */
package net.galdelix.item;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1304;
import net.galdelix.client.medical.MedicalGeoArmorVisibility;

import software.bernie.geckolib.renderer.GeoArmorRenderer;

@Environment(EnvType.CLIENT)
public class VMEItemRenderer extends GeoArmorRenderer<VMEItem> {
    public VMEItemRenderer() {
        super(new VMEItemModel());
    }

    @Override
    protected void applyBoneVisibilityBySlot(class_1304 currentSlot) {
        // Resets every bone to visible before MedicalGeoArmorVisibility runs, so its changes start
        // from the full model on each call, whatever the slot.
        setAllBonesVisible(true);
        MedicalGeoArmorVisibility.apply(this);
    }
}
