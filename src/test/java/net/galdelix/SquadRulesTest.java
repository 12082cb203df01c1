/*
 * Drives /galdelix squad through commands typed by TestGame players and checks three things: the
 * command result (1 on success, 0 on refusal), the last chat line each player got, and the squad
 * state in SquadManager and SquadData. Chat lines carry untranslated keys followed by their
 * arguments. The tests cover the full life of a squad, leaving by leader or member, refusals
 * without a squad or invitation, leader-only actions and stale invitations.
 */
package net.galdelix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.galdelix.data.SquadData;
import net.galdelix.squad.SquadManager;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;

/** Job A2 (/galdelix squad) and the SquadManager / SquadData rules it rests on. Squads are static: names are per test. */
class SquadRulesTest {

    /**
     * The server is new for each test, but squads kept in SquadManager outlive it, which is why
     * every test uses its own squad and player names.
     */
    private final TestGame game = new TestGame();

    @Test
    void a2CreateInviteAcceptInfoKickAndDisband() {
        class_3222 leader = game.join("SqLead");
        class_3222 mate = game.join("SqMate");
        // Each step returns 1. The invite reaches the mate as a key with the squad name and the
        // leader's name, and accept tells the leader who joined.
        assertEquals(1, game.run(leader, "/galdelix squad create Alpha"));
        assertEquals(1, game.run(leader, "/galdelix squad invite SqMate"));
        assertEquals("message.galdelix.squad.invited Alpha SqLead", mate.lastMessage("chat"));
        assertEquals(1, game.run(mate, "/galdelix squad accept"));
        assertEquals("message.galdelix.squad.player_joined SqMate", leader.lastMessage("chat"));
        assertTrue(SquadManager.areInSameSquad(leader, mate));

        // info is run by a member, not the leader. containsAll only checks that these lines appear
        // somewhere in the mate's chat, not their order, and the member count includes the leader.
        game.run(mate, "/galdelix squad info");
        assertTrue(mate.messages("chat").containsAll(java.util.List.of(
                "commands.squad.info.header Alpha", "commands.squad.info.leader SqLead", "commands.squad.info.members 2",
                "  - SqLead (Leader)", "  - SqMate")));

        // After the kick the leader still leads the squad, so disband succeeds. Afterwards neither
        // the squad name nor the leader's SquadData points to a squad.
        assertEquals(1, game.run(leader, "/galdelix squad kick SqMate"));
        assertEquals("message.galdelix.squad.kicked Alpha", mate.lastMessage("chat"));
        assertFalse(SquadData.get(mate).isInSquad());
        assertEquals(1, game.run(leader, "/galdelix squad disband"));
        assertNull(SquadManager.getSquad("Alpha"));
        assertFalse(SquadData.get(leader).isInSquad());
    }

    @Test
    void leaderLeavingDisbandsTheSquadAndFreesItsMembers() {
        class_3222 leader = game.join("LvLead");
        class_3222 mate = game.join("LvMate");
        game.squad("Bravo", leader, mate);

        // The leader leaving removes the whole squad, not just himself. The freed mate can then
        // create a new squad at once, which shows his SquadData was cleared.
        assertEquals(1, game.run(leader, "/galdelix squad leave"));
        assertNull(SquadManager.getSquad("Bravo"));
        assertEquals("message.galdelix.squad.disbanded_leader_left Bravo", mate.lastMessage("chat"));
        assertFalse(SquadManager.areInSameSquad(leader, mate));
        assertEquals(1, game.run(mate, "/galdelix squad create Bravo2"));
    }

    @Test
    void memberLeavingKeepsTheSquad() {
        class_3222 leader = game.join("MlLead");
        class_3222 mate = game.join("MlMate");
        // The client is connected before the squad forms. Its player entity field_1724 is checked
        // both after joining and after leaving, so the squad state must reach the client each
        // time.
        class_310 client = TestGame.client(mate);
        game.squad("Charlie", leader, mate);
        assertTrue(SquadData.get(client.field_1724).isInSquad());
        assertEquals(1, game.run(mate, "/galdelix squad leave"));
        assertEquals("commands.squad.left Charlie", mate.lastMessage("chat"));
        // Only the leader remains a member.
        assertEquals(1, SquadManager.getSquad("Charlie").getMembers().size());
        assertFalse(SquadData.get(mate).isInSquad());
        assertFalse(SquadData.get(client.field_1724).isInSquad()); // what the info screen (key M) reads
    }

    @Test
    void errorsWithoutASquadOrInvitation() {
        class_3222 loner = game.join("Loner");
        // Every subcommand that needs a squad is refused with not_in_squad, even invite and kick
        // aimed at the loner himself. This shows the squad check runs before any check on the
        // target.
        for (String sub : new String[] {"leave", "info", "disband", "invite Loner", "kick Loner"}) {
            assertEquals(0, game.run(loner, "/galdelix squad " + sub), sub);
            assertEquals("commands.squad.not_in_squad", loner.lastMessage("chat"), sub);
        }
        // accept and refuse need a pending invitation instead, and answer no_invitation.
        for (String sub : new String[] {"accept", "refuse"}) {
            assertEquals(0, game.run(loner, "/galdelix squad " + sub), sub);
            assertEquals("commands.squad.no_invitation", loner.lastMessage("chat"), sub);
        }
    }

    @Test
    void leaderOnlyActionsAndKickTargets() {
        class_3222 leader = game.join("EkLead");
        class_3222 mate = game.join("EkMate");
        class_3222 stranger = game.join("EkStranger");
        game.squad("Delta", leader, mate);

        // Target checks one by one: the leader cannot kick himself, a non-member cannot be kicked,
        // a member cannot be invited again, and anyone already in a squad cannot create another.
        assertEquals(0, game.run(leader, "/galdelix squad kick EkLead"));
        assertEquals("commands.squad.cant_kick_self", leader.lastMessage("chat"));
        assertEquals(0, game.run(leader, "/galdelix squad kick EkStranger"));
        assertEquals("commands.squad.target_not_member EkStranger", leader.lastMessage("chat"));
        assertEquals(0, game.run(leader, "/galdelix squad invite EkMate"));
        assertEquals("commands.squad.target_in_squad EkMate", leader.lastMessage("chat"));
        assertEquals(0, game.run(leader, "/galdelix squad create Delta2"));
        assertEquals("commands.squad.already_in_squad", leader.lastMessage("chat"));

        // The same leader-only actions, run by an ordinary member, fail with not_leader. Here kick
        // EkLead fails on leadership, not on the rule against kicking yourself.
        for (String sub : new String[] {"invite EkStranger", "kick EkLead", "disband"}) {
            assertEquals(0, game.run(mate, "/galdelix squad " + sub), sub);
            assertEquals("commands.squad.not_leader", mate.lastMessage("chat"), sub);
        }
        // A squad name already in use is refused for another player, even though he is in no
        // squad.
        assertEquals(0, game.run(stranger, "/galdelix squad create Delta"));
        assertEquals("commands.squad.create.exists Delta", stranger.lastMessage("chat"));
    }

    @Test
    void refusedOrStaleInvitations() {
        class_3222 leader = game.join("InLead");
        class_3222 guest = game.join("InGuest");
        game.run(leader, "/galdelix squad create Echo");
        game.run(leader, "/galdelix squad invite InGuest");
        // Refusing uses up the invitation, so a later accept finds none and returns 0.
        assertEquals(1, game.run(guest, "/galdelix squad refuse"));
        assertEquals("message.galdelix.squad.invite_refused InGuest", leader.lastMessage("chat"));
        assertEquals(0, game.run(guest, "/galdelix squad accept"));

        // A fresh invitation whose squad is then disbanded: accept fails with the disbanded
        // message and leaves the guest outside any squad.
        game.run(leader, "/galdelix squad invite InGuest");
        game.run(leader, "/galdelix squad disband");
        assertEquals(0, game.run(guest, "/galdelix squad accept"));
        assertEquals("commands.squad.disbanded", guest.lastMessage("chat"));
        assertFalse(SquadData.get(guest).isInSquad());
    }
}
