/*
 * Armor item with GeckoLib animation support whose use action drives VMETestHandler tests on the
 * server. When used, it casts a 5-block ray from the player's eyes and looks for VMEMarkerEntity
 * instances near where the ray ends. It starts a test with the first one in range; using it with
 * no marker in view while already in a test stops that test. Rendering goes through the static
 * clientRendererConsumer hook.
 */
package net.galdelix.item;

import java.util.List;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1738;
import net.minecraft.class_1741;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_6880;
import net.galdelix.entity.VMEMarkerEntity;
import net.galdelix.handler.VMETestHandler;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

public class VMEItem extends class_1738 implements GeoItem {
    /**
     * Client renderer hook. While it is null, createGeoRenderer registers nothing, and any
     * exception it throws is swallowed there.
     */
    public static Consumer<Consumer<GeoRenderProvider>> clientRendererConsumer = null;

    /**
     * One GeckoLib instance cache per item object, built from this item.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public VMEItem(class_6880<class_1741> material, class_1738.class_8051 type, class_1792.class_1793 properties) {
        super(material, type, properties);
    }

    /**
     * No animation controllers are registered, so nothing here drives an animation on this item.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {

    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public boolean shouldPlayAnimsWhileGamePaused() {
        return false;
    }

    @Environment(EnvType.CLIENT)
    @Override
    public void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
        if (clientRendererConsumer != null)
            try {
                clientRendererConsumer.accept(consumer);
            } catch (Exception e) {
                // ignore
            }
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 level, class_1657 player, class_1268 hand) {
        class_1799 stack = player.method_5998(hand);

        // client-side: report success without doing anything else
        if (level.method_8608()) {
            return class_1271.method_22427(stack);
        }

        // server-side: find the VME marker entity the player is facing
        VMEMarkerEntity marker = getFacingMarker(player, level);
        if (marker != null) {
            // The cast to class_3222 holds because the client-side branch above has already
            // returned.
            if (VMETestHandler.startTest((class_3222) player, marker)) {
                return class_1271.method_22427(stack);
            }
        } else if (VMETestHandler.isInTest((class_3222) player)) {
            // if player is in test and clicks without target, stop test
            VMETestHandler.stopTest((class_3222) player);
            return class_1271.method_22427(stack);
        }

        // Reached when a marker was found but startTest returned false, or when no marker was
        // found and the player is not in a test.
        return class_1271.method_22430(stack);
    }

    private VMEMarkerEntity getFacingMarker(class_1657 player, class_1937 level) {
        class_243 eyePos = player.method_5836(1.0f);
        class_243 lookVec = player.method_5720();
        // The ray end is the eye position plus five times the look vector; e.g. eyes at (0, 65.6,
        // 0) looking along +X give (5, 65.6, 0).
        class_243 targetEnd = eyePos.method_1019(lookVec.method_1021(5.0));

        // raycast up to 5 blocks along the look direction
        class_3965 hitResult = level.method_17742(new class_3959(eyePos, targetEnd,
                class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player));

        // find marker entities near the hit point and within range of the player
        class_238 searchBox = new class_238(hitResult.method_17784().method_1023(1, 1, 1),
                hitResult.method_17784().method_1031(1, 1, 1));
        List<VMEMarkerEntity> entities = level.method_18467(VMEMarkerEntity.class, searchBox);
        for (VMEMarkerEntity marker : entities) {
            // Returns the first marker in list order that is under 5 blocks from the player, not
            // the nearest; markers in the box around the hit point but farther away are skipped.
            if (player.method_5739(marker) < 5.0f) {
                return marker;
            }
        }
        return null;
    }
}
