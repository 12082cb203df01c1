/*
 * Keeps all of Attack2TitanRenderer's drawing but supplies a FriedaTitanModel through getGeoModel,
 * so entities it draws use the Frieda geometry, texture and animations.
 */
package net.galdelix.entity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_5617;

import software.bernie.geckolib.model.GeoModel;

@Environment(EnvType.CLIENT)
public final class FriedaTitanRenderer extends Attack2TitanRenderer {

    private final FriedaTitanModel friedaModel = new FriedaTitanModel();

    public FriedaTitanRenderer(class_5617.class_5618 context) {
        super(context);
    }

    @Override
    public GeoModel<Attack2TitanEntity> getGeoModel() {
        return friedaModel;
    }
}
