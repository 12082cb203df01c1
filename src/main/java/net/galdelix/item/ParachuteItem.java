/*
 * Wearable chest-slot parachute whose open or folded state is a boolean in the stack's custom
 * data, read by isDeployed and written by setDeployed. A sneaking player can use it on a villager
 * to equip a one-item copy. On the server, the player tick in method_7888 and tickVillager fold
 * the parachute once the wearer is grounded, in water or riding. While it is open they cap
 * downward speed at TERMINAL_FALL_SPEED and clear fall tracking. Villagers open theirs by
 * themselves, while the player tick only folds or brakes an already open one. Rendering goes to
 * GeckoLib through a client-supplied renderer hook.
 */
package net.galdelix.item;

import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1646;
import net.minecraft.class_1657;
import net.minecraft.class_1738;
import net.minecraft.class_1741;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_6880;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

public final class ParachuteItem extends class_1738 implements GeoItem {
    /**
     * Boolean key inside the stack's custom data; when the key is absent the parachute counts as
     * folded.
     */
    private static final String DEPLOYED_TAG = "ParachuteDeployed";
    /**
     * Speed in blocks per tick that an open parachute clamps falling to: a wearer moving at -0.5
     * is set to -0.18, while -0.1 is left alone because it is already slower.
     */
    private static final double TERMINAL_FALL_SPEED = -0.18D;

    /**
     * Static hook read by createGeoRenderer; while it is null, no GeckoLib renderer is supplied.
     */
    public static Consumer<Consumer<GeoRenderProvider>> clientRendererConsumer;

    private final AnimatableInstanceCache animationCache = GeckoLibUtil.createInstanceCache(this);

    public ParachuteItem(class_6880<class_1741> material, class_1738.class_8051 type, class_1792.class_1793 properties) {
        super(material, type, properties);
    }

    /**
     * Null or empty stacks and stacks without custom data read as folded, and so does custom data
     * lacking the key, because a missing boolean reads as false.
     */
    public static boolean isDeployed(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return false;
        }

        class_9279 data = stack.method_57824(class_9334.field_49628);
        return data != null && data.method_57461().method_10577(DEPLOYED_TAG);
    }

    /**
     * Applies the change to the stack's custom data and leaves its other entries in place.
     */
    public static void setDeployed(class_1799 stack, boolean deployed) {
        class_9279.method_57452(class_9334.field_49628, stack, tag -> tag.method_10556(DEPLOYED_TAG, deployed));
    }

    /**
     * Player threshold: the wearer must be airborne, not riding, not in water, not gliding, and
     * falling faster than 0.08 blocks per tick, so a drift of -0.05 does not qualify.
     */
    public static boolean canDeploy(class_1309 wearer) {
        return canDeployAtSpeed(wearer, -0.08D);
    }

    /**
     * Vertical speed is negative when falling, so a more negative limit demands a faster fall;
     * tickVillager passes -0.01, which lets villagers open on almost any descent.
     */
    private static boolean canDeployAtSpeed(class_1309 wearer, double maximumVerticalSpeed) {
        return !wearer.method_24828()
            && !wearer.method_5765()
            && !wearer.method_5816()
            && !wearer.method_6128()
            && wearer.method_18798().field_1351 < maximumVerticalSpeed;
    }

    @Override
    public class_1269 method_7847(class_1799 stack, class_1657 player, class_1309 target, class_1268 hand) {
        // Only a sneaking player using it on a villager is handled, and everything else passes so
        // normal interaction runs; an occupied villager chest slot fails instead of swapping.
        if (!player.method_5715() || !(target instanceof class_1646 villager)) {
            return class_1269.field_5811;
        }

        if (!villager.method_6118(class_1304.field_6174).method_7960()) {
            return class_1269.field_5814;
        }

        if (!villager.method_37908().method_8608()) {
            // The equipped one-item copy has its flag cleared so an open state on the held stack
            // does not carry over; the held stack shrinks separately, and only outside creative
            // mode.
            class_1799 equippedParachute = stack.method_46651(1);
            setDeployed(equippedParachute, false);
            villager.method_5673(class_1304.field_6174, equippedParachute);
            villager.method_25939(class_1304.field_6174);

            if (!player.method_31549().field_7477) {
                stack.method_7934(1);
            }
        }

        // Reports success on the client and the consume result on the server, matching the side
        // split above.
        return class_1269.method_29236(villager.method_37908().method_8608());
    }

    @Override
    public void method_7888(class_1799 stack, class_1937 level, class_1297 entity, int slotId, boolean isSelected) {
        super.method_7888(stack, level, entity, slotId, isSelected);

        if (level.method_8608() || !(entity instanceof class_1657 player)) {
            return;
        }

        // Identity comparison: only the exact stack object in the chest slot counts as worn, and
        // anywhere else the flag is cleared so a stowed parachute is not kept open.
        boolean equipped = player.method_6118(class_1304.field_6174) == stack;
        if (!equipped) {
            if (isDeployed(stack)) {
                setDeployed(stack, false);
            }
            return;
        }

        if (!isDeployed(stack)) {
            return;
        }

        // Landing, water or riding folds the parachute without braking on that tick.
        if (player.method_24828() || player.method_5816() || player.method_5765()) {
            setDeployed(stack, false);
            return;
        }

        class_243 velocity = player.method_18798();
        // Velocity is only clamped, never raised, and the velocity-modified flag is set so the new
        // motion is sent to the player's client.
        if (velocity.field_1351 < TERMINAL_FALL_SPEED) {
            player.method_18800(velocity.field_1352, TERMINAL_FALL_SPEED, velocity.field_1350);
            player.field_6037 = true;
        }
        // Clears the accumulated fall distance on every tick the parachute stays open.
        player.method_38785();
    }

    /**
     * Server-side villager counterpart of the player tick; it reads whatever sits in the chest
     * slot and returns early for anything that is not a parachute.
     */
    public static void tickVillager(class_1646 villager) {
        if (villager.method_37908().method_8608()) {
            return;
        }

        class_1799 stack = villager.method_6118(class_1304.field_6174);
        if (!(stack.method_7909() instanceof ParachuteItem)) {
            return;
        }

        if (villager.method_24828() || villager.method_5816() || villager.method_5765()) {
            if (isDeployed(stack)) {
                setDeployed(stack, false);
            }
            return;
        }

        // Unlike the player tick, villagers open their parachute by themselves once falling faster
        // than 0.01 blocks per tick.
        if (!isDeployed(stack) && canDeployAtSpeed(villager, -0.01D)) {
            setDeployed(stack, true);
        }
        if (!isDeployed(stack)) {
            return;
        }

        class_243 velocity = villager.method_18798();
        if (velocity.field_1351 < TERMINAL_FALL_SPEED) {
            villager.method_18800(velocity.field_1352, TERMINAL_FALL_SPEED, velocity.field_1350);
            villager.field_6037 = true;
        }
        villager.method_38785();
    }

    /**
     * No controllers are registered, so nothing animates; the model also supplies no animation
     * file.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return animationCache;
    }

    @Override
    public boolean shouldPlayAnimsWhileGamePaused() {
        return false;
    }

    @Override
    @Environment(EnvType.CLIENT)
    public void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
        if (clientRendererConsumer != null) {
            clientRendererConsumer.accept(consumer);
        }
    }
}
