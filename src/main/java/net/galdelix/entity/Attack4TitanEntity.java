/*
 * Manages a titan that owns three separate hitbox entities: nape, eye and grab. On the server,
 * spawnHitboxes creates the three children, links each back to this titan and keeps references to
 * them. The titan forwards grab-bone sync positions to its grab child. It discards all three
 * children when it is removed itself. It also renames its boss bar when a player shifts in, and
 * logs each blindness.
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

public class Attack4TitanEntity extends AttackTitanEntity {

    // Server-side hitbox-entity references. null on client.
    private net.galdelix.entity.Attack4TitanNapeEntity attack4NapeEntity;
    private net.galdelix.entity.Attack4TitanEyeEntity attack4EyeEntity;
    private net.galdelix.entity.Attack4TitanGrabEntity attack4GrabHitboxEntity;

    public Attack4TitanEntity(class_1299<? extends class_1308> entityType, class_1937 level) {
        super((class_1299)entityType, level);
    }

    public static class_5132.class_5133 createAttributes() {
        // Returns the base titan attribute builder unchanged, so this type has the same stats as
        // the base titan.
        return AttackTitanEntity.createAttributes();
    }

    public net.galdelix.entity.Attack4TitanNapeEntity getAttack4NapeEntity() { return attack4NapeEntity; }
    public net.galdelix.entity.Attack4TitanEyeEntity getAttack4EyeEntity() { return attack4EyeEntity; }
    public net.galdelix.entity.Attack4TitanGrabEntity getAttack4GrabHitboxEntity() { return attack4GrabHitboxEntity; }

    /** Spawn the 3 child hitbox entities (nape / eye / grab). Server-side only. */
    public void spawnHitboxes() {
        if (this.method_37908().method_8608()) return;
        // If all three children are still alive, nothing happens, so repeated calls do not create
        // duplicates. If only some are alive, the survivors are discarded below and all three are
        // spawned again together.
        if (hasLiveAttack4Hitboxes()) return;
        discardAttack4Hitboxes();

        net.galdelix.entity.Attack4TitanNapeEntity nape =
                new net.galdelix.entity.Attack4TitanNapeEntity(GaldeLixEntities.ATTACK_4_TITAN_NAPE, this.method_37908());
        nape.setParentTitan(this);
        // Each child starts at the titan's current position, yaw and pitch. It is added to the
        // world before its reference is stored.
        nape.method_5808(this.method_23317(), this.method_23318(), this.method_23321(), this.method_36454(), this.method_36455());
        this.method_37908().method_8649(nape);
        this.attack4NapeEntity = nape;

        net.galdelix.entity.Attack4TitanEyeEntity eye =
                new net.galdelix.entity.Attack4TitanEyeEntity(GaldeLixEntities.ATTACK_4_TITAN_EYE, this.method_37908());
        eye.setParentTitan(this);
        eye.method_5808(this.method_23317(), this.method_23318(), this.method_23321(), this.method_36454(), this.method_36455());
        this.method_37908().method_8649(eye);
        this.attack4EyeEntity = eye;

        net.galdelix.entity.Attack4TitanGrabEntity grab =
                new net.galdelix.entity.Attack4TitanGrabEntity(GaldeLixEntities.ATTACK_4_TITAN_GRAB, this.method_37908());
        grab.setParentTitan(this);
        grab.method_5808(this.method_23317(), this.method_23318(), this.method_23321(), this.method_36454(), this.method_36455());
        this.method_37908().method_8649(grab);
        this.attack4GrabHitboxEntity = grab;
    }

    @Override
    public void triggerAbility(int abilityNumber) {
        super.triggerAbility(abilityNumber);
        // No custom ability logic
    }

    @Override
    public void onPlayerShift(class_1657 player) {
        super.onPlayerShift(player);
        if (this.bossBar != null) {
            // Players with the "titan_stealth" tag get the bare title. Any other player's name is
            // appended after " - ", for example "Attack Titan 4 - " followed by that name.
            String bossBarName = player.method_5752().contains("titan_stealth")
                    ? "Attack Titan 4"
                    : "Attack Titan 4 - " + player.method_5477().getString();
            this.bossBar.method_5413(class_2561.method_43470(bossBarName));
        }
    }

    @Override
    public void triggerBlindness() {
        super.triggerBlindness();
        // Only logs here. The blindness itself, and how long it lasts, are handled by the base
        // class; the message states the duration as text.
        DannysAot.LOGGER.info("Attack Titan 4 blinded for 6 seconds!");
    }

    /** Sync grab hitbox position to child entity. */
    @Override
    public void setGrabSyncedPosition(double x, double y, double z, int tick) {
        // The base class records the position first. It is then passed to the grab child only
        // while that child exists and is alive.
        super.setGrabSyncedPosition(x, y, z, tick);
        if (this.attack4GrabHitboxEntity != null && this.attack4GrabHitboxEntity.method_5805()) {
            this.attack4GrabHitboxEntity.setSyncedPosition(x, y, z);
        }
    }

    @Override
    public void method_5650(class_1297.class_5529 reason) {
        // Children are discarded before the base removal runs, so the hitboxes are removed along
        // with the titan whatever the removal reason.
        discardAttack4Hitboxes();
        super.method_5650(reason);
    }

    private boolean hasLiveAttack4Hitboxes() {
        // True only when all three references are set and each child is alive. A single missing or
        // dead child makes this false.
        return this.attack4NapeEntity != null && this.attack4NapeEntity.method_5805()
                && this.attack4EyeEntity != null && this.attack4EyeEntity.method_5805()
                && this.attack4GrabHitboxEntity != null && this.attack4GrabHitboxEntity.method_5805();
    }

    private void discardAttack4Hitboxes() {
        // Children that are already removed are skipped. Nulling the references afterwards makes
        // hasLiveAttack4Hitboxes false, so the next spawn creates a fresh set.
        if (this.attack4NapeEntity != null && !this.attack4NapeEntity.method_31481()) this.attack4NapeEntity.method_31472();
        if (this.attack4EyeEntity != null && !this.attack4EyeEntity.method_31481()) this.attack4EyeEntity.method_31472();
        if (this.attack4GrabHitboxEntity != null && !this.attack4GrabHitboxEntity.method_31481()) this.attack4GrabHitboxEntity.method_31472();
        this.attack4NapeEntity = null;
        this.attack4EyeEntity = null;
        this.attack4GrabHitboxEntity = null;
    }
}
