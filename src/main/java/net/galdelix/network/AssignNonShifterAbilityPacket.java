/*
 * A client request to put a non-shifter ability into loadout slot 1 to 9, or to clear that slot
 * with a blank id. The handler runs its checks on the server thread. It then sends the player's
 * full loadout back whatever the outcome, so the client view matches the server after a reject as
 * well.
 */
package net.galdelix.network;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;
import net.galdelix.data.NonShifterAbilityCatalog;
import net.galdelix.data.NonShifterAbilityLoadoutData;
import net.galdelix.handler.SkillProgressionHandler;

public record AssignNonShifterAbilityPacket(int slot, String abilityId) implements class_8710 {
  public static final class_8710.class_9154<AssignNonShifterAbilityPacket> TYPE =
      new class_8710.class_9154<>(class_2960.method_60655("galdelix", "assign_non_shifter_ability"));
  /**
   * Sends the slot as a variable-length int, then the ability id as a string.
   */
  public static final class_9139<class_9129, AssignNonShifterAbilityPacket> CODEC =
      class_9139.method_56435(
          class_9135.field_49675, AssignNonShifterAbilityPacket::slot,
          class_9135.field_48554, AssignNonShifterAbilityPacket::abilityId,
          AssignNonShifterAbilityPacket::new);

  @Override public class_8710.class_9154<? extends class_8710> method_56479() {
    return TYPE;
  }

  public static void handle(AssignNonShifterAbilityPacket packet, ServerPlayNetworking.Context context) {
    context.server().execute(() -> {
      class_3222 player = context.player();
      // Slots outside 1 to 9 are rejected before the id is looked at.
      if (packet.slot() < 1 || packet.slot() > 9) {
        reject(player);
        return;
      }

      // A blank or whitespace-only id clears the slot without any catalog or unlock check.
      if (packet.abilityId().isBlank()) {
        NonShifterAbilityLoadoutData.clear(player, packet.slot());
        sync(player);
        return;
      }

      NonShifterAbilityCatalog.Ability ability = NonShifterAbilityCatalog.find(packet.abilityId())
          .orElse(null);
      // An id missing from the catalog gets the generic invalid-assignment message, unlike a
      // locked one.
      if (ability == null) {
        reject(player);
        return;
      }
      // A locked ability shows its translated name in the message and leaves the slot unchanged.
      if (!SkillProgressionHandler.hasUnlockedAbility(player, ability)) {
        player.method_7353(class_2561.method_43469(
                "message.galdelix.non_shifter.locked",
                class_2561.method_43471(ability.nameKey())),
            true);
        sync(player);
        return;
      }

      NonShifterAbilityLoadoutData.assign(player, packet.slot(), packet.abilityId());
      sync(player);
    });
  }

  /**
   * Sends every slot's encoded assignment, not just the changed one.
   */
  public static void sync(class_3222 player) {
    ServerPlayNetworking.send(player, new SyncNonShifterLoadoutPacket(
        NonShifterAbilityLoadoutData.encodeAll(player)));
  }

  private static void reject(class_3222 player) {
    player.method_7353(class_2561.method_43471(
        "message.galdelix.non_shifter.invalid_assignment"), true);
    sync(player);
  }
}
