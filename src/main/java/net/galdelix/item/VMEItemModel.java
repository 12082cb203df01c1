/*
 * GeckoLib model for VMEItem that returns fixed galdelix resource paths for geometry, armor
 * texture and animation, the same for every item instance.
 */
package net.galdelix.item;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;

import software.bernie.geckolib.model.DefaultedItemGeoModel;

@Environment(EnvType.CLIENT)
public class VMEItemModel extends DefaultedItemGeoModel<VMEItem> {
    /**
     * Passed to the superclass, but all three resource getters are overridden, so every path
     * actually used comes from the constants below.
     */
    private static final class_2960 BASE_ID = class_2960.method_60655("galdelix", "vmegear");
    private static final class_2960 MODEL = class_2960.method_60655("galdelix", "geo/vmegear.geo.json");
    private static final class_2960 TEXTURE = class_2960.method_60655("galdelix", "textures/armor/vmegear.png");
    private static final class_2960 ANIMATION = class_2960.method_60655("galdelix", "animations/vmegear.animation.json");

    public VMEItemModel() {
        super(BASE_ID);
    }

    @Override
    public class_2960 getModelResource(VMEItem animatable) {
        return MODEL;
    }

    @Override
    public class_2960 getTextureResource(VMEItem animatable) {
        return TEXTURE;
    }

    @Override
    public class_2960 getAnimationResource(VMEItem animatable) {
        return ANIMATION;
    }
}
