/*
 * GeckoLib model for the parachute that swaps between closed and open geometry and textures. The
 * overloads that take a renderer look up the stack that either parachute renderer is drawing and
 * choose the open assets when its flag is set. The overloads without a renderer always give the
 * closed assets, and no animation file is provided.
 */
package net.galdelix.item;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.galdelix.client.VillagerParachuteRenderer;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoRenderer;

@Environment(EnvType.CLIENT)
public final class ParachuteItemModel extends GeoModel<ParachuteItem> {
    private static final class_2960 CLOSED_MODEL = resource("geo/parachutesclose.geo.json");
    private static final class_2960 OPEN_MODEL = resource("geo/parachutesopen.geo.json");
    private static final class_2960 CLOSED_TEXTURE = resource("textures/entity/parachutesclose.png");
    private static final class_2960 OPEN_TEXTURE = resource("textures/entity/parachutesopen.png");

    /**
     * Builds identifiers in the galdelix namespace, for example
     * galdelix:geo/parachutesopen.geo.json.
     */
    private static class_2960 resource(String path) {
        return class_2960.method_60655("galdelix", path);
    }

    @Override
    public class_2960 getModelResource(ParachuteItem animatable) {
        return CLOSED_MODEL;
    }

    @Override
    public class_2960 getModelResource(ParachuteItem animatable, GeoRenderer<ParachuteItem> renderer) {
        return isDeployed(renderer) ? OPEN_MODEL : CLOSED_MODEL;
    }

    @Override
    public class_2960 getTextureResource(ParachuteItem animatable) {
        return CLOSED_TEXTURE;
    }

    @Override
    public class_2960 getTextureResource(ParachuteItem animatable, GeoRenderer<ParachuteItem> renderer) {
        return isDeployed(renderer) ? OPEN_TEXTURE : CLOSED_TEXTURE;
    }

    @Override
    public class_2960 getAnimationResource(ParachuteItem animatable) {
        return null;
    }

    /**
     * Only the two parachute renderers expose a current stack; any other renderer, or a null or
     * empty stack, falls back to the closed look.
     */
    private static boolean isDeployed(GeoRenderer<ParachuteItem> renderer) {
        if (renderer instanceof ParachuteItemRenderer parachuteRenderer) {
            return ParachuteItem.isDeployed(parachuteRenderer.getCurrentStack());
        }
        if (renderer instanceof VillagerParachuteRenderer villagerRenderer) {
            return ParachuteItem.isDeployed(villagerRenderer.getCurrentStack());
        }
        return false;
    }
}
