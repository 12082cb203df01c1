package net.galdelix.entity;

import daot.DannysAot;

import net.minecraft.class_1259;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_3213;
import net.galdelix.mixin.dannys.OgreShifterTitanEntityAccessor;

/**
 * Ogre Shifter Titan with a nape protection and parry mechanic. A nape hit
 * makes the titan protect its nape for a while; once that ends a parry window
 * opens, during which performParry() turns the titan towards the attacker and
 * triggers ability 2.
 */
public class OgreShifterTitanEntity extends daot.OgreShifterTitanEntity {

    /* Count-down in ticks until the parry window closes. 0 = closed. */
    private int parryWindowTicks = 0;

    /* Cooldown after nape protection ends, before it can be triggered again. */
    private int protectCooldown = 0;

    /**
     * Remaining ticks of nape protection after the nape is struck.
     * At ~20 ticks/second the initial 100 ticks are about 5 seconds.
     */
    private int protectTicks = 0;

    public OgreShifterTitanEntity(class_1299<? extends class_1308> entityType, class_1937 level) {
        super((class_1299) entityType, level);
    }

    public void spawnHitboxes() {
        // The null check keeps repeated calls from spawning a second nape while one is tracked.
        if (!this.method_37908().method_8608() && this.napeEntity == null) {
            OgreShifterTitanNapeEntity nape = new OgreShifterTitanNapeEntity((class_1299<? extends class_1308>) (class_1299) GaldeLixEntities.OGRE_SHIFTER_TITAN_NAPE, this.method_37908());
            nape.setParentTitan(this);
            // The nape starts at the titan's own position.
            nape.method_24203(this.method_23317(), this.method_23318(), this.method_23321());
            this.method_37908().method_8649(nape);
            this.napeEntity = nape;
        }
    }

    /**
     * Creates a boss bar named after the shifting player, unless the player
     * is tagged "titan_stealth" or shift boss bars are disabled.
     */
    @Override
    public void onPlayerShift(class_1657 player) {
        super.onPlayerShift(player);
        // Each qualifying shift replaces any earlier bossBar with a new one.
        if (!this.method_37908().method_8608() && this.method_37908().method_8450().method_8355(DannysAot.RULE_SHIFT_BOSS_BARS) && !player.method_5752().contains("titan_stealth")) {
            String bossBarName = "Ogre Titan - " + player.method_5477().getString();
            this.bossBar = new class_3213(class_2561.method_43470(bossBarName), class_1259.class_1260.field_5784, class_1259.class_1261.field_5795);
            this.bossBar.method_5408(1.0f);
        }
    }

    /**
     * Counts down nape protection on the server; when it ends, the protection
     * cooldown and the parry window start.
     */
    @Override
    public void method_5773() {
        super.method_5773();
        if (!this.method_37908().method_8608()) {
            // Only protection started by onNapeHit, which sets protectTicks, is counted down here.
            if (this.isOgreProtecting() && this.protectTicks > 0) {
                this.protectTicks--;
                if (this.protectTicks <= 0) {
                    this.setOgreProtecting(false);
                    // Both timers start in the tick protection ends and are decremented in that
                    // same tick, leaving 399 and 199. Because onNapeHit is blocked while either is
                    // above 0, the 400-tick cooldown (about 20 s) covers the whole 200-tick parry
                    // window.
                    this.protectCooldown = 400;
                    this.parryWindowTicks = 200;
                }
            }
            if (this.protectCooldown > 0) {
                this.protectCooldown--;
            }
            if (this.parryWindowTicks > 0) {
                this.parryWindowTicks--;
            }
        }
    }

    /**
     * Starts nape protection and stops the current attack.
     *
     * Respects the parry window and the protection cooldown so it cannot be spammed.
     */
    public void onNapeHit() {
        // Block if titan is already protecting, dying, or still within the parry window or cooldown
        if (this.isOgreProtecting() || this.method_29504() || this.parryWindowTicks > 0 || this.protectCooldown > 0) {
            return;
        }
        this.setOgreProtecting(true);
        this.protectTicks = 100;
        this.setTitanAttacking(false);
        this.setAttackNumber(0);
    }


    /**
     * Returns true while the parry window is open and the titan is neither
     * protecting its nape nor dying.
     */
    public boolean isInParryWindow() {
        return this.parryWindowTicks > 0 && !this.isOgreProtecting() && !this.method_29504();
    }

    /**
     * Closes the parry window, clears the attack state, turns the titan towards
     * the attacker and triggers ability 2.
     */
    public void performParry(class_1309 attacker) {
        // Closing the window first means isInParryWindow() returns false for any second parry in
        // the same window. The protection cooldown keeps running.
        this.parryWindowTicks = 0;
        this.setTitanAttacking(false);
        this.setAttackNumber(0);

        if (attacker != null) {
            double dx = attacker.method_23317() - this.method_23317();
            double dz = attacker.method_23321() - this.method_23321();
            // If the attacker is within about 0.03 blocks horizontally, the direction is
            // meaningless, so the facing is left unchanged.
            if (dx * dx + dz * dz > 0.001) {
                // Turns atan2 degrees into yaw. An attacker straight along +z (dx 0, dz 5) gives
                // 90 - 90 = 0, and one along +x gives -90.
                float targetYRot = (float)(Math.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0f;
                this.method_36456(targetYRot);
                this.field_6283 = targetYRot;
                this.field_6241 = targetYRot;
            }
        }

        // Reset the attack cooldown through the mixin accessor so the ability can fire at once.
        ((OgreShifterTitanEntityAccessor) (Object) this).galdelix_setOgreAttackCooldown(0);
        this.triggerAbility(2);
    }

    @Override
    public void method_5650(class_1297.class_5529 reason) {
        // The nape was spawned as a separate entity, so it is taken down with the titan. The field
        // is cleared either way, so spawnHitboxes() can create a fresh one.
        if (this.napeEntity != null && !this.napeEntity.method_31481()) {
            this.napeEntity.method_31472();
        }
        this.napeEntity = null;
        super.method_5650(reason);
    }
}
