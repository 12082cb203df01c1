/*
 * Adds three companion hitbox entities (nape, eye and grab) to the base titan and ties their
 * lifetime to it. spawnHitboxes creates them only in the server world. It returns early while all
 * three are alive, and otherwise clears any survivors first, so a partial old set is never mixed
 * with new ones. Grab positions synced through setGrabSyncedPosition are passed on to the grab
 * hitbox. Removing the titan discards all three before the superclass removal runs, and shifting a
 * player also renames the boss bar.
 */
package net.galdelix.entity;

import daot.AttackTitanEntity;
import daot.DannysAot;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_5132;

public class Beast2TitanEntity extends AttackTitanEntity {

    /**
     * References to the spawned hitboxes, held only on the side that spawned them; they are null
     * before spawnHitboxes and after discardBeast2Hitboxes.
     */
    private Beast2TitanNapeEntity beast2NapeEntity;
    private Beast2TitanEyeEntity beast2EyeEntity;
    private Beast2TitanGrabEntity beast2GrabHitboxEntity;

    public Beast2TitanEntity(class_1299<? extends class_1308> entityType, class_1937 level) {
        super((class_1299) entityType, level);
    }

    public static class_5132.class_5133 createAttributes() {
        return AttackTitanEntity.createAttributes();
    }

    public Beast2TitanNapeEntity getBeast2NapeEntity() { return beast2NapeEntity; }
    public Beast2TitanEyeEntity getBeast2EyeEntity() { return beast2EyeEntity; }
    public Beast2TitanGrabEntity getBeast2GrabHitboxEntity() { return beast2GrabHitboxEntity; }

    public void spawnHitboxes() {
        // Hitboxes are only ever created in the server world; a client call does nothing.
        if (method_37908().method_8608()) return;
        if (hasLiveBeast2Hitboxes()) return;

        // Reaching this line means at least one hitbox is missing or dead, so any remaining ones
        // are discarded to keep exactly one live set.
        discardBeast2Hitboxes();

        // Each hitbox is bound to this titan and starts at the titan's own position and rotation;
        // the eye and grab ticks then move it to its own offset.
        Beast2TitanNapeEntity nape = new Beast2TitanNapeEntity(
                GaldeLixEntities.BEAST_2_TITAN_NAPE, method_37908());
        nape.setParentTitan(this);
        nape.method_5808(method_23317(), method_23318(), method_23321(), method_36454(), method_36455());
        method_37908().method_8649(nape);
        beast2NapeEntity = nape;

        Beast2TitanEyeEntity eye = new Beast2TitanEyeEntity(
                GaldeLixEntities.BEAST_2_TITAN_EYE, method_37908());
        eye.setParentTitan(this);
        eye.method_5808(method_23317(), method_23318(), method_23321(), method_36454(), method_36455());
        method_37908().method_8649(eye);
        beast2EyeEntity = eye;

        Beast2TitanGrabEntity grab = new Beast2TitanGrabEntity(
                GaldeLixEntities.BEAST_2_TITAN_GRAB, method_37908());
        grab.setParentTitan(this);
        grab.method_5808(method_23317(), method_23318(), method_23321(), method_36454(), method_36455());
        method_37908().method_8649(grab);
        beast2GrabHitboxEntity = grab;
    }

    @Override
    public void triggerAbility(int abilityNumber) {
        super.triggerAbility(abilityNumber);
    }

    @Override
    public void onPlayerShift(class_1657 player) {
        super.onPlayerShift(player);

        if (bossBar != null) {
            String bossBarName;
            // A player carrying the titan_stealth command tag gets a bar without a name; otherwise
            // the bar reads "Beast Titan 2 - " followed by the player's name.
            if (player.method_5752().contains("titan_stealth")) {
                bossBarName = "Beast Titan 2";
            } else {
                bossBarName = "Beast Titan 2 - " + player.method_5477().getString();
            }
            bossBar.method_5413(class_2561.method_43470(bossBarName));
        }
    }

    @Override
    public void triggerBlindness() {
        super.triggerBlindness();
        DannysAot.LOGGER.info("Beast Titan 2 blinded for 6 seconds!");
    }

    @Override
    public void setGrabSyncedPosition(double x, double y, double z, int tick) {
        super.setGrabSyncedPosition(x, y, z, tick);
        // Only a live grab hitbox takes the position; before spawnHitboxes, or after the grab
        // dies, the call only updates the base titan.
        if (beast2GrabHitboxEntity != null && beast2GrabHitboxEntity.method_5805()) {
            beast2GrabHitboxEntity.setSyncedPosition(x, y, z);
        }
    }

    @Override
    public void method_5650(class_1297.class_5529 reason) {
        // Hitboxes are discarded first so none outlives the titan.
        discardBeast2Hitboxes();
        super.method_5650(reason);
    }

    private boolean hasLiveBeast2Hitboxes() {
        // True only if all three exist and are alive; a single dead hitbox makes spawnHitboxes
        // rebuild the whole set.
        return beast2NapeEntity != null && beast2NapeEntity.method_5805()
                && beast2EyeEntity != null && beast2EyeEntity.method_5805()
                && beast2GrabHitboxEntity != null && beast2GrabHitboxEntity.method_5805();
    }

    private void discardBeast2Hitboxes() {
        // Hitboxes already removed are skipped, and all fields are nulled either way so stale
        // references are never reused.
        if (beast2NapeEntity != null && !beast2NapeEntity.method_31481()) beast2NapeEntity.method_31472();
        if (beast2EyeEntity != null && !beast2EyeEntity.method_31481()) beast2EyeEntity.method_31472();
        if (beast2GrabHitboxEntity != null && !beast2GrabHitboxEntity.method_31481()) beast2GrabHitboxEntity.method_31472();
        beast2NapeEntity = null;
        beast2EyeEntity = null;
        beast2GrabHitboxEntity = null;
    }
}
