package net.galdelix.command;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.galdelix.data.SquadData;
import net.galdelix.network.ClearSquadPacket;
import net.galdelix.network.SyncSquadPacket;
import net.galdelix.squad.SquadManager;

/**
 * Command for managing squads.
 * 
 * <p>Registers {@code /galdelix squad} commands:</p>
 * <ul>
 *   <li>{@code create <name>} - Create a new squad</li>
 *   <li>{@code invite <player>} - Invite a player to your squad</li>
 *   <li>{@code accept} - Accept a pending invitation</li>
 *   <li>{@code refuse} - Decline a pending invitation</li>
 *   <li>{@code leave} - Leave your current squad</li>
 *   <li>{@code kick <player>} - Kick a member (leader only)</li>
 *   <li>{@code disband} - Disband your squad (leader only)</li>
 *   <li>{@code info} - View squad information</li>
 * </ul>
 * 
 * @see SquadData
 * @see SquadManager
 */
public class SquadCommand {
    
    /**
     * Registers all squad subcommands.
     * 
     * @param root The root command builder
     */
    public static void register(LiteralArgumentBuilder<class_2168> root) {
        // Every handler gets the executing player through source.method_9207(), which throws
        // CommandSyntaxException according to the throws clauses. Only player sources can
        // therefore reach the squad logic.
        root.then(class_2170.method_9247("squad")
            .then(class_2170.method_9247("create")
                .then(class_2170.method_9244("name", StringArgumentType.string())
                    .executes(ctx -> {
                        String name = StringArgumentType.getString(ctx, "name");
                        return createSquad(ctx.getSource(), name);
                    })))
            .then(class_2170.method_9247("invite")
                .then(class_2170.method_9244("player", class_2186.method_9305())
                    .executes(ctx -> {
                        class_3222 target = class_2186.method_9315(ctx, "player");
                        return inviteToSquad(ctx.getSource(), target);
                    })))
            .then(class_2170.method_9247("accept")
                .executes(ctx -> acceptSquad(ctx.getSource())))
            .then(class_2170.method_9247("refuse")
                .executes(ctx -> refuseSquad(ctx.getSource())))
            .then(class_2170.method_9247("leave")
                .executes(ctx -> leaveSquad(ctx.getSource())))
            .then(class_2170.method_9247("kick")
                .then(class_2170.method_9244("player", class_2186.method_9305())
                    .executes(ctx -> {
                        class_3222 target = class_2186.method_9315(ctx, "player");
                        return kickFromSquad(ctx.getSource(), target);
                    })))
            .then(class_2170.method_9247("disband")
                .executes(ctx -> disbandSquad(ctx.getSource())))
            .then(class_2170.method_9247("info")
                .executes(ctx -> infoSquad(ctx.getSource())))
        );
    }

    /**
     * Creates a new squad.
     * 
     * @param source The command source
     * @param name The squad name
     * @return 1 on success, 0 on failure
     * @throws CommandSyntaxException If player is invalid
     */
    private static int createSquad(class_2168 source, String name) throws CommandSyntaxException {
        class_3222 player = source.method_9207();
        SquadData data = SquadData.get(player);
        
        // Check if already in squad
        if (data.isInSquad()) {
            source.method_9213(class_2561.method_43471("commands.squad.already_in_squad"));
            return 0;
        }

        // Check if squad name is taken
        if (SquadManager.getSquad(name) != null) {
            source.method_9213(class_2561.method_43469("commands.squad.create.exists", name));
            return 0;
        }

        // Create squad
        SquadManager.SquadInfo squad = SquadManager.createSquad(name, player.method_5667());
        if (squad != null) {
            // Update player data
            data.setSquadName(name);
            data.setSquadLeader(player.method_5667());
            data.setInSquad(true);
            
            // Add creator as member
            data.addMember(player.method_5667());
            
            source.method_9226(() -> class_2561.method_43469("commands.squad.create.success", name), true);
            return 1;
        } else {
            source.method_9213(class_2561.method_43471("commands.squad.create.failed"));
            return 0;
        }
    }

    /**
     * Invites a player to the squad.
     * 
     * @param source The command source
     * @param target The player to invite
     * @return 1 on success, 0 on failure
     * @throws CommandSyntaxException If players are invalid
     */
    private static int inviteToSquad(class_2168 source, class_3222 target) throws CommandSyntaxException {
        class_3222 inviter = source.method_9207();
        SquadData inviterData = SquadData.get(inviter);
        
        // Check if inviter is in a squad
        if (!inviterData.isInSquad()) {
            source.method_9213(class_2561.method_43471("commands.squad.not_in_squad"));
            return 0;
        }

        String squadName = inviterData.getSquadName();
        SquadManager.SquadInfo squad = SquadManager.getSquad(squadName);
        
        // Check if inviter is the leader
        if (squad == null || !squad.isLeader(inviter.method_5667())) {
            source.method_9213(class_2561.method_43471("commands.squad.not_leader"));
            return 0;
        }

        // Check if target is already in a squad
        SquadData targetData = SquadData.get(target);
        // Targets already in a squad are rejected before any invitation is stored. A false result
        // from invitePlayer is reported as invite.failed.
        if (targetData.isInSquad()) {
            source.method_9213(class_2561.method_43469("commands.squad.target_in_squad", target.method_5477().getString()));
            return 0;
        }

        // Send invitation
        if (SquadManager.invitePlayer(squadName, inviter.method_5667(), target.method_5667())) {
            source.method_9226(() -> class_2561.method_43469("commands.squad.invite.sent", target.method_5477().getString()), true);
            
            // Notify target
            target.method_43496(class_2561.method_43469("message.galdelix.squad.invited", squadName, inviter.method_5477().getString()));
            return 1;
        } else {
            source.method_9213(class_2561.method_43471("commands.squad.invite.failed"));
            return 0;
        }
    }

    /**
     * Accepts a pending squad invitation.
     * 
     * @param source The command source
     * @return 1 on success, 0 on failure
     * @throws CommandSyntaxException If player is invalid
     */
    private static int acceptSquad(class_2168 source) throws CommandSyntaxException {
        class_3222 player = source.method_9207();
        
        // The invitation is looked up first, so a player who has none gets no_invitation even if
        // they are already in a squad.
        var invitation = SquadManager.getPendingInvitation(player.method_5667());
        if (invitation == null) {
            source.method_9213(class_2561.method_43471("commands.squad.no_invitation"));
            return 0;
        }

        // Check if already in a squad
        SquadData data = SquadData.get(player);
        if (data.isInSquad()) {
            source.method_9213(class_2561.method_43471("commands.squad.already_in_squad"));
            return 0;
        }

        // Check if squad still exists
        SquadManager.SquadInfo squad = SquadManager.getSquad(invitation.squadName);
        // The squad may have been disbanded after the invitation was sent. In that case the
        // invitation is neither accepted nor changed.
        if (squad == null) {
            source.method_9213(class_2561.method_43471("commands.squad.disbanded"));
            return 0;
        }

        // Accept invitation
        if (SquadManager.acceptInvitation(player.method_5667())) {
            data.setSquadName(invitation.squadName);
            data.setSquadLeader(squad.getLeader());
            data.setInSquad(true);
            
            // Sync squad data to all members
            SyncSquadPacket syncPacket = new SyncSquadPacket(
                invitation.squadName,
                squad.getLeader(),
                new java.util.ArrayList<>(squad.getMembers())
            );
            
            for (UUID memberId : squad.getMembers()) {
                class_3222 member = player.method_5682().method_3760().method_14602(memberId);
                // Members who are not online resolve to null and are skipped, so they receive no
                // sync here.
                if (member != null) {
                    ServerPlayNetworking.send(member, syncPacket);
                }
            }
            
            source.method_9226(() -> class_2561.method_43469("commands.squad.joined", invitation.squadName), true);
            
            // Notify leader
            class_3222 leader = player.method_5682().method_3760().method_14602(squad.getLeader());
            if (leader != null) {
                leader.method_43496(class_2561.method_43469("message.galdelix.squad.player_joined", player.method_5477().getString()));
            }
            return 1;
        } else {
            source.method_9213(class_2561.method_43471("commands.squad.join_failed"));
            return 0;
        }
    }

    /**
     * Refuses a pending squad invitation.
     * 
     * @param source The command source
     * @return 1 on success, 0 on failure
     * @throws CommandSyntaxException If player is invalid
     */
    private static int refuseSquad(class_2168 source) throws CommandSyntaxException {
        class_3222 player = source.method_9207();
        
        var invitation = SquadManager.getPendingInvitation(player.method_5667());
        if (invitation == null) {
            source.method_9213(class_2561.method_43471("commands.squad.no_invitation"));
            return 0;
        }

        // The invitation is refused before the squad lookup. The leader is notified only if the
        // squad still exists and the leader is online.
        SquadManager.refuseInvitation(player.method_5667());
        source.method_9226(() -> class_2561.method_43469("commands.squad.refused", invitation.squadName), true);

        // Notify leader
        SquadManager.SquadInfo squad = SquadManager.getSquad(invitation.squadName);
        if (squad != null) {
            class_3222 leader = player.method_5682().method_3760().method_14602(squad.getLeader());
            if (leader != null) {
                leader.method_43496(class_2561.method_43469("message.galdelix.squad.invite_refused", player.method_5477().getString()));
            }
        }
        return 1;
    }

    /**
     * Leaves the current squad.
     * If the leader leaves, the squad is disbanded.
     * 
     * @param source The command source
     * @return 1 on success, 0 on failure
     * @throws CommandSyntaxException If player is invalid
     */
    private static int leaveSquad(class_2168 source) throws CommandSyntaxException {
        class_3222 player = source.method_9207();
        SquadData data = SquadData.get(player);
        
        if (!data.isInSquad()) {
            source.method_9213(class_2561.method_43471("commands.squad.not_in_squad"));
            return 0;
        }

        String squadName = data.getSquadName();
        SquadManager.SquadInfo squad = SquadManager.getSquad(squadName);
        
        // When the leader leaves, the squad is disbanded. A null squad (stale data) falls through
        // to the regular-member branch.
        if (squad != null && squad.isLeader(player.method_5667())) {
            // Leader leaves = disband squad
            for (UUID member : squad.getMembers()) {
                class_3222 memberPlayer = player.method_5682().method_3760().method_14602(member);
                // The leaving leader is skipped in this loop because their data is cleared at the
                // end. Offline members are also skipped, so their stored squad data is left
                // unchanged here.
                if (memberPlayer != null && !member.equals(player.method_5667())) {
                    memberPlayer.method_43496(class_2561.method_43469("message.galdelix.squad.disbanded_leader_left", squadName));
                    
                    // Tell the member's client to clear its squad data
                    ClearSquadPacket.sendToPlayer(memberPlayer);
                    SquadData.get(memberPlayer).clearSquad();
                }
            }
            // This runs after the member loop, which reads squad.getMembers() from the squad
            // object fetched above.
            SquadManager.disbandSquad(squadName);
            source.method_9226(() -> class_2561.method_43469("commands.squad.disbanded", squadName), true);
        } else {
            // Regular member leaves
            SquadManager.removeFromSquad(squadName, player.method_5667());
            
            // Sync squad data to all remaining members
            if (squad != null) {
                // Built after removeFromSquad, so the packet is taken from the squad's state after
                // the removal.
                SyncSquadPacket syncPacket = new SyncSquadPacket(
                    squadName,
                    squad.getLeader(),
                    new java.util.ArrayList<>(squad.getMembers())
                );
                
                for (UUID memberId : squad.getMembers()) {
                    class_3222 member = player.method_5682().method_3760().method_14602(memberId);
                    if (member != null) {
                        ServerPlayNetworking.send(member, syncPacket);
                    }
                }
            }
            
            source.method_9226(() -> class_2561.method_43469("commands.squad.left", squadName), true);
        }

        // Clear squad data
        data.clearSquad();
        ClearSquadPacket.sendToPlayer(player);
        return 1;
    }

    /**
     * Kicks a member from the squad.
     * Only the leader can kick members.
     * 
     * @param source The command source
     * @param target The player to kick
     * @return 1 on success, 0 on failure
     * @throws CommandSyntaxException If players are invalid
     */
    private static int kickFromSquad(class_2168 source, class_3222 target) throws CommandSyntaxException {
        class_3222 player = source.method_9207();
        SquadData data = SquadData.get(player);
        
        if (!data.isInSquad()) {
            source.method_9213(class_2561.method_43471("commands.squad.not_in_squad"));
            return 0;
        }

        String squadName = data.getSquadName();
        SquadManager.SquadInfo squad = SquadManager.getSquad(squadName);
        
        if (squad == null || !squad.isLeader(player.method_5667())) {
            source.method_9213(class_2561.method_43471("commands.squad.not_leader"));
            return 0;
        }

        // Membership is checked before the self-kick check. The leader, being a member, therefore
        // reaches cant_kick_self rather than target_not_member.
        if (!squad.isMember(target.method_5667())) {
            source.method_9213(class_2561.method_43469("commands.squad.target_not_member", target.method_5477().getString()));
            return 0;
        }

        if (target.method_5667().equals(player.method_5667())) {
            source.method_9213(class_2561.method_43471("commands.squad.cant_kick_self"));
            return 0;
        }

        // Kick member
        SquadManager.removeFromSquad(squadName, target.method_5667());
        
        // Clear target squad data
        ClearSquadPacket.sendToPlayer(target);
        SquadData targetData = SquadData.get(target);
        targetData.clearSquad();
        
        target.method_43496(class_2561.method_43469("message.galdelix.squad.kicked", squadName));
        
        source.method_9226(() -> class_2561.method_43469("commands.squad.kick.success", target.method_5477().getString(), squadName), true);

        // Sync squad data to all remaining members
        SyncSquadPacket syncPacket = new SyncSquadPacket(
            squadName,
            squad.getLeader(),
            new java.util.ArrayList<>(squad.getMembers())
        );
        
        for (UUID memberId : squad.getMembers()) {
            class_3222 member = player.method_5682().method_3760().method_14602(memberId);
            if (member != null) {
                ServerPlayNetworking.send(member, syncPacket);
            }
        }

        return 1;
    }

    /**
     * Disbands the entire squad.
     * Only the leader can disband.
     * 
     * @param source The command source
     * @return 1 on success, 0 on failure
     * @throws CommandSyntaxException If player is invalid
     */
    private static int disbandSquad(class_2168 source) throws CommandSyntaxException {
        class_3222 player = source.method_9207();
        SquadData data = SquadData.get(player);
        
        if (!data.isInSquad()) {
            source.method_9213(class_2561.method_43471("commands.squad.not_in_squad"));
            return 0;
        }

        String squadName = data.getSquadName();
        SquadManager.SquadInfo squad = SquadManager.getSquad(squadName);
        
        if (squad == null || !squad.isLeader(player.method_5667())) {
            source.method_9213(class_2561.method_43471("commands.squad.not_leader"));
            return 0;
        }

        // Disband squad
        for (UUID member : squad.getMembers()) {
            class_3222 memberPlayer = player.method_5682().method_3760().method_14602(member);
            if (memberPlayer != null) {
                memberPlayer.method_43496(class_2561.method_43469("message.galdelix.squad.disbanded", squadName));
                
                // Clear squad data
                ClearSquadPacket.sendToPlayer(memberPlayer);
                SquadData memberData = SquadData.get(memberPlayer);
                memberData.clearSquad();
            }
        }

        SquadManager.disbandSquad(squadName);
        source.method_9226(() -> class_2561.method_43469("commands.squad.disbanded", squadName), true);

        return 1;
    }

    /**
     * Displays information about the player's squad.
     * 
     * @param source The command source
     * @return 1 on success, 0 on failure
     * @throws CommandSyntaxException If player is invalid
     */
    private static int infoSquad(class_2168 source) throws CommandSyntaxException {
        class_3222 player = source.method_9207();
        SquadData data = SquadData.get(player);
        
        if (!data.isInSquad()) {
            source.method_9213(class_2561.method_43471("commands.squad.not_in_squad"));
            return 0;
        }

        String squadName = data.getSquadName();
        SquadManager.SquadInfo squad = SquadManager.getSquad(squadName);
        
        if (squad == null) {
            source.method_9213(class_2561.method_43469("commands.squad.not_found", squadName));
            return 0;
        }

        source.method_9226(() -> class_2561.method_43469("commands.squad.info.header", squadName), false);
        
        class_3222 leader = player.method_5682().method_3760().method_14602(squad.getLeader());
        // The leader is shown as "Unknown" when not online, because names are only resolved for
        // connected players.
        String leaderName = leader != null ? leader.method_5477().getString() : "Unknown";
        source.method_9226(() -> class_2561.method_43469("commands.squad.info.leader", leaderName), false);
        source.method_9226(() -> class_2561.method_43469("commands.squad.info.members", squad.getMembers().size()), false);
        
        boolean isLeader = squad.isLeader(player.method_5667());
        for (UUID member : squad.getMembers()) {
            class_3222 memberPlayer = player.method_5682().method_3760().method_14602(member);
            // Offline members are shown by the first 8 characters of their UUID string, which is
            // the first hyphen-separated group, for example "123e4567".
            String memberName = memberPlayer != null ? memberPlayer.method_5477().getString() : member.toString().substring(0, 8);
            boolean isMemberLeader = member.equals(squad.getLeader());
            
            final String displayName = memberName + (isMemberLeader ? " (Leader)" : "");
            source.method_9226(() -> class_2561.method_43470("  - " + displayName), false);
        }

        return 1;
    }
}
