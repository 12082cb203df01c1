/*
 * Client helpers that pick a titan's weapon geometry and adjust its bones from the weapon index
 * the titan stores. model picks a per-variant geo file by weapon and bow-draw progress; pose hides
 * or shows weapon bones, resets scales and, for weapons ordered after the hammer, moves the hammer
 * bone onto the grip.
 */
package net.galdelix.client;

import daot.WarhammerTitanEntity;

import net.minecraft.class_2960;
import net.galdelix.data.WarhammerWeapon;
import net.galdelix.entity.WarhammerWeaponState;

import org.joml.Vector3f;

import software.bernie.geckolib.animation.AnimationProcessor;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;

public final class WarhammerWeaponModels {
    private WarhammerWeaponModels() {
    }

    public static void pose(WarhammerTitanEntity titan, GeoModel<?> model) {
        int weapon = ((WarhammerWeaponState)titan).galdelix$getWeapon();
        // A negative index means no weapon state, and the bones are left untouched.
        if (weapon < 0) return;

        AnimationProcessor<?> processor = model.getAnimationProcessor();
        GeoBone hammer = processor.getBone("hammer");
        // Without a hammer bone the loaded model has no weapon parts, so nothing else is changed.
        if (hammer == null) return;

        boolean equipped = weapon != WarhammerWeapon.NONE.ordinal();
        // Show the weapon bones only while a weapon is equipped.
        for (String name : new String[]{"hammer", "group", "hammer_hitbox"}) {
            GeoBone bone = processor.getBone(name);
            if (bone != null) bone.setHidden(!equipped);
        }

        // Leave bone transforms to the animations while transforming or dismounting.
        if (!equipped || titan.isTransforming() || titan.isDismounting()) return;

        // Reset the hammer scale.
        hammer.setScaleX(1F);
        hammer.setScaleY(1F);
        hammer.setScaleZ(1F);

        // Shrink the nocked arrow.
        GeoBone arrow = processor.getBone("galdelix_nocked_arrow");
        if (arrow != null) {
            arrow.setScaleX(0.32F);
            arrow.setScaleY(0.32F);
            arrow.setScaleZ(0.32F);
        }

        // This depends on enum order: only weapons declared after HAMMER get their grip anchored
        // to the Base bone.
        if (weapon > WarhammerWeapon.HAMMER.ordinal()) {
            GeoBone grip = processor.getBone("Base");
            if (grip != null) anchorGrip(hammer, grip);
        }
    }

    /** Moves the hammer bone so the weapon grip sits on the grip bone's pivot. */
    public static void anchorGrip(GeoBone hammer, GeoBone grip) {
        // The offset is a fixed 3 units along X, turned by the hammer's X, then Y, then Z
        // rotation, so it follows the hammer's current orientation.
        Vector3f offset = new Vector3f(3.0F, 0.0F, 0.0F)
                .rotateX(hammer.getRotX()).rotateY(hammer.getRotY()).rotateZ(hammer.getRotZ());
        // X is negated while Y and Z are not. With no rotation, a grip pivot X of 10 and a hammer
        // pivot X of 4 give posX = -(10 - 4 - 3) = -3.
        hammer.setPosX(-(grip.getPivotX() - hammer.getPivotX() - offset.x));
        hammer.setPosY(grip.getPivotY() - hammer.getPivotY() - offset.y);
        hammer.setPosZ(grip.getPivotZ() - hammer.getPivotZ() - offset.z);
    }

    public static class_2960 model(WarhammerTitanEntity titan, String variant, class_2960 fallback) {
        int id = ((WarhammerWeaponState)titan).galdelix$getWeapon();
        // A negative id means no weapon state, so the caller's default model is kept.
        if (id < 0) return fallback;

        WarhammerWeapon weapon = WarhammerWeapon.fromId(id);
        // Only variant3 has its own hammer model.
        if (weapon == WarhammerWeapon.HAMMER && !variant.equals("variant3")) return fallback;

        String pose = weapon.id();
        // The drawn-bow model replaces the plain bow once draw ticks reach 10.
        if (weapon == WarhammerWeapon.BOW && ((WarhammerWeaponState)titan).galdelix$getBowDrawTicks() >= 10) {
            pose = "bow_drawn";
        }

        // For example, variant "native" with a bow drawn for 12 ticks resolves to
        // galdelix:geo/warhammer_weapons/native_bow_drawn.geo.json.
        return class_2960.method_60655("galdelix", "geo/warhammer_weapons/" + variant + "_" + pose + ".geo.json");
    }
}
