/*
 * Titan model that loads weapon-specific geometry under the "native" variant and re-poses the
 * weapon bones each frame.
 */
package net.galdelix.client;

import daot.WarhammerTitanEntity;
import daot.WarhammerTitanModel;

import net.minecraft.class_2960;

import software.bernie.geckolib.animation.AnimationState;

public final class WarhammerWeaponModel extends WarhammerTitanModel {
    @Override
    public void setCustomAnimations(WarhammerTitanEntity titan, long instanceId, AnimationState<WarhammerTitanEntity> state) {
        // The base animations run first, so the bone changes made in pose override them instead of
        // being overwritten.
        super.setCustomAnimations(titan, instanceId, state);
        WarhammerWeaponModels.pose(titan, this);
    }

    @Override
    public class_2960 getModelResource(WarhammerTitanEntity object) {
        return WarhammerWeaponModels.model(object, "native", super.getModelResource(object));
    }
}
