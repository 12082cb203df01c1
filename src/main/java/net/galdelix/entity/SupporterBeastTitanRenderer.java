/*
 * Client renderer that reuses the shifter titan renderer but swaps in the supporter model, sets a
 * 1.5 shadow radius, and returns an empty list so that no extra render layers are drawn.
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

@Environment(EnvType.CLIENT)
public final class SupporterBeastTitanRenderer extends TestShifterTitanRenderer {
	/**
	 * Created once per renderer and returned for every entity it draws.
	 */
	private final SupporterBeastTitanModel supporterModel = new SupporterBeastTitanModel();

	public SupporterBeastTitanRenderer(class_5617.class_5618 context) {
		super(context);
		this.field_4673 = 1.5F;
	}

	@Override
	public GeoModel<TestShifterTitanEntity> getGeoModel() {
		return this.supporterModel;
	}

	@Override
	public List<GeoRenderLayer<TestShifterTitanEntity>> getRenderLayers() {
		return List.of();
	}
}
