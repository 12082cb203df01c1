/*
 * Gives every entity the same fixed geometry, texture and animation resources under the "galdelix"
 * namespace, so any titan drawn with this model gets the Levi look; it exists only on the client.
 */
package net.galdelix.entity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;

import software.bernie.geckolib.model.GeoModel;

@Environment(EnvType.CLIENT)
public final class LeviTitanModel extends GeoModel<Attack2TitanEntity> {
	private static final class_2960 MODEL =
		class_2960.method_60655("galdelix", "geo/levi_titan.geo.json");
	private static final class_2960 TEXTURE =
		class_2960.method_60655("galdelix", "textures/entity/levi_titan.png");
	private static final class_2960 ANIMATION =
		class_2960.method_60655("galdelix", "animations/levi_titan.animation.json");

	@Override public class_2960 getModelResource(Attack2TitanEntity entity) { return MODEL; }
	@Override public class_2960 getTextureResource(Attack2TitanEntity entity) { return TEXTURE; }
	@Override public class_2960 getAnimationResource(Attack2TitanEntity entity) { return ANIMATION; }
}
