/*
 * Extends the base titan with two companion entities, a nape and an eye, that it spawns on the
 * server, keeps in fields and removes along with itself. spawnHitboxes does nothing on the client
 * or while both companions are alive; otherwise it discards any leftover and spawns a fresh pair
 * at the titan's position and rotation, each linked back through setParentTitan. Removing the
 * titan discards the pair first, and triggerBlindness forwards to the eye only while the eye is
 * alive.
 */
package net.galdelix.entity;

import daot.WarhammerTitanEntity;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_5132;

/**
 * Warhammer2-specific Titan entity with dual-hitbox system.
 */
public class Warhammer2TitanEntity extends WarhammerTitanEntity {

    // Dual-hitbox system for Warhammer2
    private Warhammer2TitanNapeEntity warhammer2NapeEntity;
    /**
     * Both fields are null until spawnHitboxes runs, and again after discardWarhammer2Hitboxes.
     */
    private Warhammer2TitanEyeEntity warhammer2EyeEntity;

    public Warhammer2TitanEntity(class_1299<? extends class_1308> entityType, class_1937 level) {
        // The raw cast lets the narrower entity type reach the base constructor.
        super((class_1299) entityType, level);
    }

    public static class_5132.class_5133 createAttributes() {
        // Reuses the base titan's attributes unchanged.
        return WarhammerTitanEntity.createAttributes();
    }

    public Warhammer2TitanNapeEntity getWarhammer2NapeEntity() {
        return warhammer2NapeEntity;
    }

    public Warhammer2TitanEyeEntity getWarhammer2EyeEntity() {
        return warhammer2EyeEntity;
    }

    public void spawnHitboxes() {
        if (method_37908().method_8608()) {
            return;
        }

        // Don't spawn if already have valid hitboxes
        if (hasLiveWarhammer2Hitboxes()) {
            // If only one companion is alive this check fails and both are replaced, so the pair
            // always comes from the same call.
            return;
        }

        // Clean up any old hitboxes first
        discardWarhammer2Hitboxes();

        // Spawn Warhammer2 hitboxes
        Warhammer2TitanNapeEntity nape = new Warhammer2TitanNapeEntity(GaldeLixEntities.WARHAMMER_2_TITAN_NAPE, method_37908());
        nape.setParentTitan(this);
        // Companions start at the titan's own position and rotation; any later placement is up to
        // the companion classes.
        nape.method_5808(method_23317(), method_23318(), method_23321(), method_36454(), method_36455());
        method_37908().method_8649(nape);
        this.warhammer2NapeEntity = nape;

        Warhammer2TitanEyeEntity eye = new Warhammer2TitanEyeEntity(GaldeLixEntities.WARHAMMER_2_TITAN_EYE, method_37908());
        eye.setParentTitan(this);
        eye.method_5808(method_23317(), method_23318(), method_23321(), method_36454(), method_36455());
        method_37908().method_8649(eye);
        this.warhammer2EyeEntity = eye;
    }

    @Override
    public void triggerAbility(int abilityNumber) {
        // Same abilities as the base titan
        super.triggerAbility(abilityNumber);
    }

    @Override
    public void onPlayerShift(class_1657 player) {
        super.onPlayerShift(player);
        if (!method_37908().method_8608()) {
            // No special access logic for warhammer2
        }
    }
    
    /**
     * Triggers blindness effect on nearby players (called by eye entity).
     */
    public void triggerBlindness() {
        // Does nothing when the eye is missing or not alive.
        if (warhammer2EyeEntity != null && warhammer2EyeEntity.method_5805()) {
            warhammer2EyeEntity.triggerBlindness();
        }
    }

    /**
     * Companions are discarded before super runs with the same reason, so neither outlives the
     * titan.
     */
    @Override
    public void method_5650(class_1297.class_5529 reason) {
        // Discard hitboxes first
        discardWarhammer2Hitboxes();

        // Then call super to remove the entity
        super.method_5650(reason);
    }

    /**
     * True only when both companions exist and are alive.
     */
    private boolean hasLiveWarhammer2Hitboxes() {
        return warhammer2NapeEntity != null && warhammer2NapeEntity.method_5805() &&
               warhammer2EyeEntity != null && warhammer2EyeEntity.method_5805();
    }

    private void discardWarhammer2Hitboxes() {
        // Only companions not yet removed are discarded, and both fields are cleared either way,
        // so repeated calls do nothing further.
        if (warhammer2NapeEntity != null && !warhammer2NapeEntity.method_31481()) {
            warhammer2NapeEntity.method_31472();
        }
        if (warhammer2EyeEntity != null && !warhammer2EyeEntity.method_31481()) {
            warhammer2EyeEntity.method_31472();
        }
        warhammer2NapeEntity = null;
        warhammer2EyeEntity = null;
    }
}
