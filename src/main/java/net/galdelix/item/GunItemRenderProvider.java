/*
 * Gives GeckoLib one GeoItemRenderer for all guns, built on the first request; its model resolves
 * files from the gun passed to each call, so STEN maps to galdelix geo/item/sten.geo.json,
 * textures/item/sten.png and animations/item/sten.animation.json.
 */
package net.galdelix.item;

import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;

import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoItemRenderer;

/** The guns' item renderer: each gun's model, texture and animations are named after its definition. */
@Environment(EnvType.CLIENT)
public class GunItemRenderProvider implements GeoRenderProvider {
    /**
     * Shared by every gun item; only the model looks at which gun is being drawn.
     */
    private GeoItemRenderer<GunItem> renderer;

    @Override
    public GeoItemRenderer<?> getGeoItemRenderer() {
        if (renderer == null) {
            renderer = new GeoItemRenderer<>(new GeoModel<GunItem>() {
                @Override
                public class_2960 getModelResource(GunItem gun) {
                    return class_2960.method_60655("galdelix", "geo/item/" + name(gun) + ".geo.json");
                }

                @Override
                public class_2960 getTextureResource(GunItem gun) {
                    return class_2960.method_60655("galdelix", "textures/item/" + name(gun) + ".png");
                }

                @Override
                public class_2960 getAnimationResource(GunItem gun) {
                    return class_2960.method_60655("galdelix", "animations/item/" + name(gun) + ".animation.json");
                }
            });
        }
        return renderer;
    }

    private static String name(GunItem gun) {
        // Locale.ROOT keeps the lowercasing independent of the default locale, so M3_GREASE always
        // becomes m3_grease and the asset paths stay stable.
        return gun.getDefinition().name().toLowerCase(Locale.ROOT);
    }
}
