/*
 * Stops players in the same squad from damaging each other, both through the direct-attack
 * callback and through damage-source checks. For a projectile, the player who fired it counts as
 * the attacker. Squad membership comes from SquadManager, and the attacker is told about the
 * friendly fire.
 */
package net.galdelix.handler;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1676;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_3966;
import net.galdelix.squad.SquadManager;

public class SquadFriendlyFireHandler {

    /**
     * 同じ分隊の Player への攻撃をキャンセルする
     */
    public static class_1269 onAttack(class_1657 player, class_1937 world, class_1268 hand, class_1297 entity, class_3966 hitResult) {
        // The client side returns the pass-through result without checking squads.
        if (world.field_9236) return class_1269.field_5811;

        // ターゲットが別の Player なら分隊判定
        if (entity instanceof class_1657 target) {
            if (SquadManager.areInSameSquad(player, target)) {
                // メッセージだけ出して実際のダメージをキャンセル
                player.method_43496(class_2561.method_43471("message.galdelix.squad.friendly_fire"));
                return class_1269.field_5814; // ← 攻撃そのものをキャンセルする
            }
            return class_1269.field_5811;
        }

        return class_1269.field_5811;
    }

    /**
     * Squad version of vanilla friendly fire.
     * Returns true when the damage must be cancelled.
     */
    public static boolean shouldCancelDamage(class_1282 source, class_1309 target) {
        if (!(target instanceof class_1657 targetPlayer)) return false;

        class_1297 attacker = source.method_5529();
        // A projectile with a player owner is attributed to that owner, so shots between squad
        // mates are blocked too.
        if (attacker instanceof class_1676 projectile && projectile.method_24921() instanceof class_1657 owner) {
            attacker = owner;
        }

        if (!(attacker instanceof class_1657 attackerPlayer)) return false;

        if (SquadManager.areInSameSquad(attackerPlayer, targetPlayer)) {
            // The message is sent only from the server side, but the cancellation applies on both
            // sides.
            if (!attackerPlayer.method_37908().field_9236) {
                attackerPlayer.method_43496(class_2561.method_43471("message.galdelix.squad.friendly_fire"));
            }
            return true;
        }

        return false;
    }
}
