/*
 * A client request to place an ability from one owned titan type into a slot of another owned
 * titan, or to clear that slot. Both titan names are normalized and checked against the player's
 * available titans. Then come catalog membership, cross-titan compatibility and unlock checks,
 * each with its own message. A successful change or clear sends all assignments back to the
 * client.
 */
package net.galdelix.network;

import java.util.List;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;
import net.galdelix.data.TitanAbilityCatalog;
import net.galdelix.data.TitanAbilityLoadoutData;
import net.galdelix.handler.TitanSwapHandler;
import net.galdelix.util.TitanUtil;

public record AssignTitanAbilityPacket(
    String targetTitan,
    int slot,
    String sourceTitan,
    String abilityId) implements class_8710 {
  public static final class_8710.class_9154<AssignTitanAbilityPacket> TYPE = new class_8710.class_9154<>(class_2960.method_60655("galdelix", "assign_titan_ability"));
  /**
   * Encodes as string, variable-length int, string, string, in record component order.
   */
  public static final class_9139<class_9129, AssignTitanAbilityPacket> CODEC = class_9139.method_56905(
      class_9135.field_48554, AssignTitanAbilityPacket::targetTitan,
      class_9135.field_49675, AssignTitanAbilityPacket::slot,
      class_9135.field_48554, AssignTitanAbilityPacket::sourceTitan,
      class_9135.field_48554, AssignTitanAbilityPacket::abilityId,
      AssignTitanAbilityPacket::new);

  @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }

  public static void handle(AssignTitanAbilityPacket packet, ServerPlayNetworking.Context context) {
    context.server().execute(() -> {
      class_3222 player = context.player();
      String targetTitan = TitanUtil.normalizeTitanType(packet.targetTitan());
      String sourceTitan = TitanUtil.normalizeTitanType(packet.sourceTitan());
      List<String> ownedTitans = TitanSwapHandler.getAvailableTitans(player);
      // An unowned target or a slot outside 1 to 9 is rejected without a resync.
      if (!ownedTitans.contains(targetTitan) || packet.slot() < 1 || packet.slot() > 9) {
        reject(player, "message.galdelix.titan_skills.invalid_assignment"); return;
      }

      // A clear needs both the ability id and the source titan blank; a blank id with a source
      // titan set goes on to the catalog lookup and is rejected there.
      if (packet.abilityId().isBlank() && packet.sourceTitan().isBlank()) {
        TitanAbilityLoadoutData.clear(player, targetTitan, packet.slot());
        sync(player);
        return;
      }

      // The ability must belong to the normalized source titan in the catalog, and the player must
      // own that titan too.
      if (!ownedTitans.contains(sourceTitan) || TitanAbilityCatalog.find(sourceTitan, packet.abilityId()).isEmpty()) {
        reject(player, "message.galdelix.titan_skills.invalid_assignment"); return;
      }
      // Unlike the earlier rejects, this one and the locked case also resync the loadouts after
      // the message.
      if (!TitanAbilityCatalog.canAssign(sourceTitan, packet.abilityId(), targetTitan)) {
        reject(player, "message.galdelix.titan_skills.incompatible");
        sync(player);
        return;
      }
      if (!TitanAbilityCatalog.isUnlocked(player, sourceTitan, packet.abilityId())) {
        reject(player, "message.galdelix.titan_skills.locked");
        sync(player);
        return;
      }
      TitanAbilityLoadoutData.assign(player, targetTitan, packet.slot(), sourceTitan, packet.abilityId());
      sync(player);
    });
  }

  public static void sync(class_3222 player) {
    ServerPlayNetworking.send(player, new SyncTitanLoadoutsPacket(TitanAbilityLoadoutData.encodeAssignments(player)));
  }

  /**
   * Shows the message in the action bar only; callers decide whether to resync.
   */
  private static void reject(class_3222 player, String translationKey) {
    player.method_7353(class_2561.method_43471(translationKey), true);
  }
}
