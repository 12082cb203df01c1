/*
 * Returns a single VMEItemRenderer as the armor renderer, creating it on the first request and
 * reusing it afterwards, so every wearer and slot shares one instance; none of the arguments are
 * read.
 */
package net.galdelix.item;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_572;

import software.bernie.geckolib.animatable.client.GeoRenderProvider;

@Environment(EnvType.CLIENT)
public class VMEItemRenderProvider implements GeoRenderProvider {
    private VMEItemRenderer renderer;

    @Override
    public <T extends class_1309> class_572<?> getGeoArmorRenderer(T livingEntity, class_1799 itemStack,
                                                                   class_1304 equipmentSlot, class_572<T> original) {
        if (renderer == null) renderer = new VMEItemRenderer();
        return renderer;
    }
}
