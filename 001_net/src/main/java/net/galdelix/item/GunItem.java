package net.galdelix.item;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_243;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/** A firearm: each use fires one shot along the player's look, hitting the first living entity in range. */
public class GunItem extends class_1792 implements GeoItem {
    public static BiConsumer<GunItem, Consumer<GeoRenderProvider>> clientRendererConsumer = null;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private final GunDefinition definition;
    private final Map<UUID, Long> lastShot = new ConcurrentHashMap<>();

    public GunItem(GunDefinition definition, class_1792.class_1793 properties) {
        super(properties);
        this.definition = definition;
    }

    public GunDefinition getDefinition() {
        return definition;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Environment(EnvType.CLIENT)
    @Override
    public void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
        if (clientRendererConsumer != null) {
            clientRendererConsumer.accept(this, consumer);
        }
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 level, class_1657 player, class_1268 hand) {
        class_1799 stack = player.method_5998(hand);
        if (level.method_8608()) {
            return class_1271.method_22427(stack);
        }
        long now = level.method_8510();
        Long last = lastShot.get(player.method_5667());
        if (last != null && now - last < definition.cooldownTicks()) {
            return class_1271.method_22431(stack);
        }
        lastShot.put(player.method_5667(), now);
        class_243 eye = player.method_33571();
        class_243 end = eye.method_1019(player.method_5720().method_1021(definition.range()));
        class_1309 hit = null;
        double best = Double.MAX_VALUE;
        for (class_1297 entity : level.method_8335(player, player.method_5829().method_1014(definition.range()))) {
            if (!(entity instanceof class_1309 living) || !living.method_5805()) continue;
            var point = entity.method_5829().method_1014(0.3).method_992(eye, end);
            if (point.isPresent() && point.get().method_1025(eye) < best) {
                best = point.get().method_1025(eye);
                hit = living;
            }
        }
        if (hit != null) {
            hit.method_5643(player.method_48923().method_48802(player), definition.damage());
        }
        return class_1271.method_22427(stack);
    }
}
