/*
 * Gives the client-side GeckoLib model of the airship three fixed assets in the galdelix
 * namespace: geometry, texture and animation. Each getter ignores its argument and returns a
 * constant that resource() builds once.
 */
package net.galdelix.entity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;

import software.bernie.geckolib.model.GeoModel;

@Environment(EnvType.CLIENT)
public final class MarleyAirshipModel extends GeoModel<MarleyAirshipEntity> {
	private static final class_2960 MODEL = resource("geo/marleyairship.geo.json");
	private static final class_2960 TEXTURE = resource("textures/entity/marley_airship.png");
	private static final class_2960 ANIMATION = resource("animations/marleyairship.animation.json");

	private static class_2960 resource(String path) {
		return class_2960.method_60655("galdelix", path);
	}

	@Override
	public class_2960 getModelResource(MarleyAirshipEntity animatable) {
		return MODEL;
	}

	@Override
	public class_2960 getTextureResource(MarleyAirshipEntity animatable) {
		return TEXTURE;
	}

	@Override
	public class_2960 getAnimationResource(MarleyAirshipEntity animatable) {
		return ANIMATION;
	}
}
