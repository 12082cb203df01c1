/*
 * Reuses the shifter titan renderer with the Wildmutt model, a field_4673 value of 1.5 and no
 * render layers.
 */
package net.galdelix.entity;

import daot.TestShifterTitanEntity;
import daot.TestShifterTitanRenderer;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_5617;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * Renderer for the Wildmutt Titan. Builds on {@link TestShifterTitanRenderer},
 * using the Wildmutt model and no render layers.
 */
@Environment(EnvType.CLIENT)
public final class WildmuttTitanRenderer extends TestShifterTitanRenderer {

    /**
     * One model instance per renderer, returned by every getGeoModel call.
     */
    private final WildmuttTitanModel wildmuttModel = new WildmuttTitanModel();

    public WildmuttTitanRenderer(class_5617.class_5618 context) {
        super(context);
        this.field_4673 = 1.5F;
    }

    @Override
    public GeoModel<TestShifterTitanEntity> getGeoModel() {
        return wildmuttModel;
    }

    @Override
    public List<GeoRenderLayer<TestShifterTitanEntity>> getRenderLayers() {
        // List.of() is empty and immutable, so no layers draw over the model.
        return List.of();
    }
}
