/*
 * An Attack Titan variant that owns three companion entities: nape, eye and grab hitbox. It spawns
 * them into the world, keeps references to them and discards them when it is removed.
 * spawnHitboxes does nothing while all three are alive; if any one is missing or dead, it discards
 * the survivors and spawns a fresh set of three at the titan's position and rotation. Synced grab
 * positions are forwarded to the grab hitbox. Shifting in a player renames the boss bar, leaving
 * out the player's name when they carry the titan_stealth tag.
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

public class Attack2TitanEntity extends AttackTitanEntity {
    /**
     * These stay null until spawnHitboxes runs, and discardAttack2Hitboxes sets them back to null.
     */
    private Attack2TitanNapeEntity attack2NapeEntity;
    private Attack2TitanEyeEntity attack2EyeEntity;
    private Attack2TitanGrabEntity attack2GrabHitboxEntity;

    public Attack2TitanEntity(class_1299<? extends class_1308> entityType, class_1937 level) {
        super((class_1299) entityType, level);
    }

    public static class_5132.class_5133 createAttributes() {
        return AttackTitanEntity.createAttributes();
    }

    public Attack2TitanNapeEntity getAttack2NapeEntity() {
        return attack2NapeEntity;
    }

    public Attack2TitanEyeEntity getAttack2EyeEntity() {
        return attack2EyeEntity;
    }

    public Attack2TitanGrabEntity getAttack2GrabHitboxEntity() {
        return attack2GrabHitboxEntity;
    }

    public void spawnHitboxes() {
        // Returns without spawning anything on the client-side level.
        if (method_37908().method_8608()) {
            return;
        }

        if (hasLiveAttack2Hitboxes()) {
            return;
        }

        // Stops a partial set from leaving orphans: if the nape is alive but the eye is dead, the
        // nape is discarded and all three are created again.
        discardAttack2Hitboxes();

        Attack2TitanNapeEntity nape = new Attack2TitanNapeEntity(GaldeLixEntities.ATTACK_2_TITAN_NAPE, method_37908());
        // The parent link and position are set before the entity is added to the world.
        nape.setParentTitan(this);
        nape.method_5808(method_23317(), method_23318(), method_23321(), method_36454(), method_36455());
        method_37908().method_8649(nape);
        attack2NapeEntity = nape;

        Attack2TitanEyeEntity eye = new Attack2TitanEyeEntity(GaldeLixEntities.ATTACK_2_TITAN_EYE, method_37908());
        eye.setParentTitan(this);
        eye.method_5808(method_23317(), method_23318(), method_23321(), method_36454(), method_36455());
        method_37908().method_8649(eye);
        attack2EyeEntity = eye;

        Attack2TitanGrabEntity grab = new Attack2TitanGrabEntity(GaldeLixEntities.ATTACK_2_TITAN_GRAB, method_37908());
        grab.setParentTitan(this);
        grab.method_5808(method_23317(), method_23318(), method_23321(), method_36454(), method_36455());
        method_37908().method_8649(grab);
        attack2GrabHitboxEntity = grab;
    }

    @Override
    public void triggerAbility(int abilityNumber) {
        super.triggerAbility(abilityNumber);
    }

    @Override
    public void onPlayerShift(class_1657 player) {
        super.onPlayerShift(player);

        if (bossBar != null) {
            String bossBarName = player.method_5752().contains("titan_stealth")
                    ? "Attack Titan 2"
                    : "Attack Titan 2 - " + player.method_5477().getString();
            bossBar.method_5413(class_2561.method_43470(bossBarName));
        }
    }

    @Override
    public void triggerBlindness() {
        super.triggerBlindness();
        DannysAot.LOGGER.info("Attack Titan 2 blinded for 6 seconds!");
    }

    @Override
    public void setGrabSyncedPosition(double x, double y, double z, int tick) {
        super.setGrabSyncedPosition(x, y, z, tick);
        // Only a live grab hitbox is moved; the parent's own grab state is updated by super first.
        if (attack2GrabHitboxEntity != null && attack2GrabHitboxEntity.method_5805()) {
            attack2GrabHitboxEntity.setSyncedPosition(x, y, z);
        }
    }

    @Override
    public void method_5650(class_1297.class_5529 reason) {
        // Companions are discarded before the titan's own removal so none of them outlives it.
        discardAttack2Hitboxes();
        super.method_5650(reason);
    }

    private boolean hasLiveAttack2Hitboxes() {
        // True only when all three references are set and each entity is alive.
        return attack2NapeEntity != null && attack2NapeEntity.method_5805()
                && attack2EyeEntity != null && attack2EyeEntity.method_5805()
                && attack2GrabHitboxEntity != null && attack2GrabHitboxEntity.method_5805();
    }

    /**
     * Discards only companions not already removed, then clears every reference so a later
     * spawnHitboxes builds a full new set.
     */
    private void discardAttack2Hitboxes() {
        if (attack2NapeEntity != null && !attack2NapeEntity.method_31481()) {
            attack2NapeEntity.method_31472();
        }
        if (attack2EyeEntity != null && !attack2EyeEntity.method_31481()) {
            attack2EyeEntity.method_31472();
        }
        if (attack2GrabHitboxEntity != null && !attack2GrabHitboxEntity.method_31481()) {
            attack2GrabHitboxEntity.method_31472();
        }

        attack2NapeEntity = null;
        attack2EyeEntity = null;
        attack2GrabHitboxEntity = null;
    }
}
