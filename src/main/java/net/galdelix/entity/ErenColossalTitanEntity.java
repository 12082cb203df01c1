package net.galdelix.entity;

import daot.ColossalTitanEntity;
import daot.DismountSmokeHelper;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_5132;

/**
 * Eren's Colossal Titan — inherits behavior from {@link ColossalTitanEntity}
 * but uses its own Geckolib model/animation files (erencolossal.*).
 */
public class ErenColossalTitanEntity extends ColossalTitanEntity {

    public ErenColossalTitanEntity(class_1299<? extends class_1308> entityType, class_1937 level) {
        super((class_1299) entityType, level);
    }

    /**
     * Spawns the shifter smoke and cancels any pending dismount for the player.
     */
    @Override
    public void onPlayerShift(class_1657 player) {
        // The parent handler runs first. The smoke and dismount helpers run only when
        // method_8608() is false.
        super.onPlayerShift(player);
        if (!method_37908().method_8608()) {
            DismountSmokeHelper.onShifterSpawn(this);
            DismountSmokeHelper.cancelPendingDismount(player.method_5667());
        }
    }

    @Override
    public void method_5650(class_1297.class_5529 reason) {
        super.method_5650(reason);
    }

    /**
     * This reuses the parent attribute set unchanged, so tuning ColossalTitanEntity changes this
     * titan too.
     */
    public static class_5132.class_5133 createAttributes() {
        return ColossalTitanEntity.createAttributes();
    }
}
