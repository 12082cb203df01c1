/*
 * Drives the mod's commands through a TestGame and checks each one by what the player then
 * receives on the chat, title and action-bar channels, and by the player's data objects
 * afterwards. game.run returns the command's result, which the tests read as 1 for success and 0
 * for a refusal or a failed parse. game.op gives an operator and game.join a plain player. Several
 * tests also fetch the client view with TestGame.client to prove that a change reached the
 * client's copy of the player.
 */
package net.galdelix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import daot.DannysAot;
import daot.world.ParadisChunkGenerator;
import net.galdelix.data.PlayerFamilyData;
import net.galdelix.data.PlayerRankData;
import net.galdelix.data.PlayerSkillData;
import net.galdelix.data.PlayerTitanLevelData;
import net.galdelix.data.SkillBranch;
import net.galdelix.data.TitanStorageData;
import net.galdelix.entity.VMEMarkerEntity;
import net.galdelix.family.FamilyType;
import net.galdelix.gui.SkillTreeScreen;
import net.galdelix.handler.VMETestHandler;
import net.galdelix.medical.MedicalManager;
import net.galdelix.medical.MedicalState;
import net.galdelix.medical.PlayerMedicalData;
import net.galdelix.rank.DivisionType;
import net.galdelix.rank.RankType;
import net.galdelix.story.PlayerStoryData;
import net.galdelix.story.StoryStage;
import net.galdelix.util.PlayerHeightUtil;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;
import virtuoel.pehkui.Pehkui;

/** Jobs A1-A11: typed commands, read back from what the player sees. */
class CommandJobsTest {

    /**
     * JUnit makes a new test instance for each test method by default, so every test starts with
     * its own game and with no players or data left over from another test.
     */
    private final TestGame game = new TestGame();

    /**
     * Matches a whole chat line anywhere in the history, so it ignores order; tests that depend on
     * the newest reply use lastMessage instead.
     */
    private static boolean saw(class_3222 player, String line) {
        return player.messages("chat").contains(line);
    }

    @Test
    void a1FamiliesSetCheckRemoveAndRoll() {
        class_3222 op = game.op("FamOp");
        class_310 client = TestGame.client(op);
        // A successful set sends three replies: a chat confirmation, a title with the family key
        // and an action-bar line with the colour-coded rarity label.
        assertEquals(1, game.run(op, "/galdelix families set FamOp ackerman"));
        assertTrue(saw(op, "Family family.galdelix.ackerman set for FamOp"));
        assertEquals("family.galdelix.ackerman", op.lastMessage("title"));
        assertEquals("§6Legendary", op.lastMessage("actionbar"));
        // Reads the family from the player object the client holds, so this passes only if the set
        // was also synced to the client.
        assertEquals(FamilyType.ACKERMAN, PlayerFamilyData.get(client.field_1724).getFamily());

        game.run(op, "/galdelix families check FamOp");
        // The check reply puts the rarity label and the family key into one colour-coded line, and
        // it is the newest chat message.
        assertEquals("§eThe player §rFamOp §ebelongs to family §6Legendary§r§e family.galdelix.ackerman",
                op.lastMessage("chat"));

        assertEquals(1, game.run(op, "/galdelix families remove FamOp ackerman"));
        assertEquals(FamilyType.NONE, PlayerFamilyData.get(op).getFamily());
        // Remove must reset both copies to NONE, not just the server one.
        assertEquals(FamilyType.NONE, PlayerFamilyData.get(client.field_1724).getFamily());

        assertEquals(1, game.run(op, "/galdelix families roll FamOp"));
        // Roll picks at random, so the test asserts only that some family other than NONE was
        // given and that the reply starts with the fixed prefix.
        assertNotEquals(FamilyType.NONE, PlayerFamilyData.get(op).getFamily());
        assertTrue(op.messages("chat").stream().anyMatch(m -> m.startsWith("§aYour family has been rolled: ")));
    }

    @Test
    void a3SkillPointsAddRemoveCheckAndReset() {
        class_3222 op = game.op("SkillOp");
        game.run(op, "/galdelix skilltree points add SkillOp 5");
        assertTrue(saw(op, "Added 5 Skill Points to SkillOp. New total: 5."));
        game.run(op, "/galdelix skilltree points remove SkillOp 8");
        // Removing more than the player holds stops at zero: 5 - 8 gives 0, not -3, and the reply
        // still says "up to 8".
        assertTrue(saw(op, "Removed up to 8 Skill Points from SkillOp. New total: 0."));
        game.run(op, "/galdelix skilltree points set SkillOp 4");
        game.run(op, "/galdelix skilltree points check SkillOp");
        assertEquals("SkillOp has 4 Skill Points.", op.lastMessage("chat"));

        class_310 client = TestGame.client(op);
        TestGame.open(client, "key.galdelix.skill_tree", SkillTreeScreen.class);
        // These are canvas coordinates of the node in the tree. Unlocking it spends points: 4 held
        // before and the reset refunds 3, which gives the total of 4 in the reset message.
        TestGame.clickTreeNode(client, 410, 430); // "Blade Durability I"
        assertTrue(client.clickText("Unlock"));
        assertEquals(1, PlayerSkillData.get(op).getLevel(SkillBranch.DURABILITY));
        // Reset must also drop the branch level back to 0, as the last assertion checks.
        game.run(op, "/galdelix skilltree reset SkillOp");
        assertEquals("Reset SkillOp's Skill Tree and refunded 3 Skill Points. New total: 4.", op.lastMessage("chat"));
        assertEquals(0, PlayerSkillData.get(op).getLevel(SkillBranch.DURABILITY));
    }

    @Test
    void a4SetLevelAndLevelDebug() {
        class_3222 op = game.op("LevelOp");
        // The three Pehkui scales below are the values level 7 must produce, compared to within
        // 1e-6; any change to the level buff table changes them.
        assertEquals(1, game.run(op, "/galdelix setlevel LevelOp 7"));
        assertEquals(7, PlayerTitanLevelData.get(op).getLevel());
        assertTrue(saw(op, "Your Titan Level has been set to 7"));
        assertTrue(saw(op, "Set LevelOp's Titan Level to 7"));
        assertEquals(1.35f, Pehkui.getScale(op, "pehkui:motion"), 1e-6);
        assertEquals(1.7f, Pehkui.getScale(op, "pehkui:attack"), 1e-6);
        assertEquals(1.175f, Pehkui.getScale(op, "pehkui:defense"), 1e-6);

        // leveldebug sends one line to the operator and one to the target, and here both are the
        // same player, so both lines land in one history.
        assertEquals(1, game.run(op, "/galdelix leveldebug LevelOp"));
        assertTrue(saw(op, "Refreshed Titan Level buffs for LevelOp"));
        assertTrue(saw(op, "§e[TitanLevel] Attributes and scales have been refreshed for your current level (7)."));

        // Level 11 is refused with 0, and the stored level stays at the previous 7.
        assertEquals(0, game.run(op, "/galdelix setlevel LevelOp 11"));
        assertEquals(7, PlayerTitanLevelData.get(op).getLevel());
    }

    @Test
    void a5CheckStaminaStandaloneAndUnderGaldelix() {
        class_3222 op = game.op("StamOp");
        assertEquals(1, game.run(op, "/checkstamina StamOp"));
        // The stamina line is the first chat message of the first run; a new player is at full
        // stamina, so it ends in (100.00%).
        String standalone = op.messages("chat").get(0);
        assertTrue(standalone.startsWith("StamOp stamina: ") && standalone.endsWith("(100.00%)"), standalone);
        assertEquals(1, game.run(op, "/galdelix checkstamina StamOp"));
        // Each run adds two chat lines, the stamina line first, so the second run's stamina line
        // sits at index 2 and must match the standalone text exactly.
        assertEquals(standalone, op.messages("chat").get(2));
    }

    @Test
    void a6VmeTestNeedsAReadyMarkerWithinTenBlocks() {
        class_3222 player = game.join("VmeUser");
        // With no marker nearby, start returns 0 and names the missing marker on the action bar.
        assertEquals(0, game.run(player, "/galdelix vmetest start"));
        assertEquals("message.galdelix.vme_test.no_marker", player.lastMessage("actionbar"));

        // This marker at x 14.5 has both hooks set, so the refusal that follows rests only on its
        // distance from the player.
        VMEMarkerEntity far = new VMEMarkerEntity(player.method_37908(), 14.5, 64, 0.5, 0f);
        far.setLeftHookPos(new class_2338(12, 70, 0));
        far.setRightHookPos(new class_2338(16, 70, 0));
        player.method_37908().method_8649(far);
        assertEquals(0, game.run(player, "/galdelix vmetest start"));

        // The near marker at x 3.5 gets its hooks bound through the client, and only then does
        // start succeed.
        VMEMarkerEntity near = new VMEMarkerEntity(player.method_37908(), 3.5, 64, 0.5, 0f);
        player.method_37908().method_8649(near);
        TestGame.bindVmeHooks(TestGame.client(player), near, "vme_hook_selector", 1, 5);
        assertEquals(1, game.run(player, "/galdelix vmetest start"));
        assertTrue(VMETestHandler.isInTest(player));
        game.run(player, "/galdelix vmetest status");
        assertEquals("commands.vmetest.status.in_test VmeUser", player.lastMessage("chat"));

        assertEquals(1, game.run(player, "/galdelix vmetest stop"));
        assertFalse(VMETestHandler.isInTest(player));
        // A second stop returns 0 with the not_in_test key, so stop cannot succeed twice.
        assertEquals(0, game.run(player, "/galdelix vmetest stop"));
        assertEquals("commands.vmetest.error.not_in_test", player.lastMessage("actionbar"));
    }

    @Test
    void a7StoryModeStartsInParadisAndItsScenarios() {
        class_3222 player = game.join("StoryUser");
        // Run by the server itself rather than a player, the command returns 0, because it needs a
        // player to move.
        assertEquals(0, game.server.runCommand("startstorymode"));
        assertEquals(1, game.run(player, "/startstorymode"));
        // The first start moves the player into the PARADIS dimension at stage FIND_FRIENDS; a
        // scenario argument then sets its stage directly.
        assertEquals(ParadisChunkGenerator.PARADIS, player.method_37908().method_27983());
        assertEquals(StoryStage.FIND_FRIENDS, PlayerStoryData.get(player).stage());
        assertEquals(1, game.run(player, "/startstorymode invasion"));
        assertEquals(StoryStage.INVASION_RUN, PlayerStoryData.get(player).stage());
        assertEquals(1, game.run(player, "/startstorymode rescue"));
        assertEquals(StoryStage.RESCUE_APPROACH, PlayerStoryData.get(player).stage());
    }

    @Test
    void a8ShifterAddPutsATitanIntoTheWheelOnce() {
        class_3222 op = game.op("WheelOp");
        // The type is given capitalised but stored as lower-case "founding".
        assertEquals(1, game.run(op, "/daot shifter add WheelOp Founding"));
        assertTrue(TitanStorageData.hasStoredTitan(op, "founding"));
        assertTrue(saw(op, "Added titan.galdelix.founding to WheelOp's titan wheel."));
        // The lower-case repeat counts as the same titan and is refused, so names match without
        // regard to case.
        assertEquals(0, game.run(op, "/daot shifter add WheelOp founding"));
        assertEquals("WheelOp already has titan.galdelix.founding stored.", op.lastMessage("chat"));
        assertEquals(0, game.run(op, "/daot shifter add WheelOp Dragon"));
        // The unknown name is echoed in lower case in the error.
        assertEquals("Unknown titan type: dragon", op.lastMessage("chat"));
    }

    @Test
    void a9DaotShifterSetAndRemoveKnowTheModsTwentyTitans() {
        class_3222 op = game.op("ShifterOp");
        var dispatcher = game.server.method_3734().method_9235();
        // Asking Brigadier for completions after the trailing space lists the titan ids that set
        // accepts; join waits for the suggestions future to complete.
        List<String> offered = dispatcher.getCompletionSuggestions(
                dispatcher.parse("daot shifter set ShifterOp ", op.method_5671())).join().texts();
        List<String> mods = List.of("founding", "support_fish", "ogre", "attack_2", "attack_3", "attack_4", "frieda",
                "support_femalewolf", "supporter_levititan", "beast_2", "support_catbeast", "founding_2", "warhammer_2",
                "support_warhammer", "erencolossal", "armincolossal", "falco_jaw", "support_wildmutt", "ymirfounding",
                "supporter_rodreiss");
        // containsAll lets the list offer more than these twenty ids.
        assertTrue(offered.containsAll(mods), offered::toString);

        assertEquals(1, game.run(op, "/daot shifter set ShifterOp supporter_levititan"));
        assertTrue(saw(op, "Set ShifterOp as the Levi Titan."));
        // set adds the titan id to the collection from method_5752, and setting another titan
        // removes the old id before remove clears the current one.
        assertTrue(op.method_5752().contains("supporter_levititan"));
        game.run(op, "/daot shifter set ShifterOp founding");
        assertFalse(op.method_5752().contains("supporter_levititan"));
        assertEquals(1, game.run(op, "/daot shifter remove ShifterOp"));
        assertFalse(op.method_5752().contains("founding"));
    }

    @Test
    void a10PersonalCloakSkinsAreOwnerOnly() {
        class_3222 op = game.op("CloakOp");
        // Walks the command tree to the apply node to prove the personal skins are registered as
        // subcommands.
        var apply = game.server.method_3734().method_9235().getRoot().getChild("daot").getChild("skin").getChild("apply");
        assertNotNull(apply.getChild("spring"));
        assertNotNull(apply.getChild("darkguard2"));

        // With a cloak in slot 0, applying the spring skin returns 0 and the stack from
        // method_6047 gets no CLOAK_SKIN component, because this operator is not the skin's owner.
        op.method_31548().setStack(0, new class_1799(DannysAot.CLOAK));
        assertEquals(0, game.run(op, "/daot skin apply spring"));
        assertNull(op.method_6047().method_57824(DannysAot.CLOAK_SKIN));
    }

    @Test
    void a11RankCommandMovesADivisionMemberAndRefusesOthers() {
        class_3222 op = game.op("RankOp");
        game.run(op, "/galdelix rank up RankOp");
        // Without a division the rank command is refused with a plain chat line.
        assertEquals("RankOp is not in a division", op.lastMessage("chat"));

        PlayerRankData rank = PlayerRankData.get(op);
        rank.setDivision(DivisionType.GARRISON);
        // With 5 kills towards the next rank, rank up moves the player from the starting garrison
        // rank to squad leader, and rank down returns them to GARRISON_SOLDIER.
        rank.setKillsTowardsNextRank(5);
        game.run(op, "/galdelix rank up RankOp");
        assertEquals("RankOp's rank is now rank.galdelix.garrison_squad_leader", op.lastMessage("chat"));
        game.run(op, "/galdelix rank down RankOp");
        assertEquals(RankType.GARRISON_SOLDIER, rank.getRank());
    }

    @Test
    void a11PlayerInfoAndHeight() {
        class_3222 op = game.op("InfoOp");
        game.run(op, "/galdelix setlevel InfoOp 3");
        game.run(op, "/galdelix playerinfo InfoOp");
        // playerinfo joins the translation keys for family, division and rank (all none here) with
        // the counters; the titan level is the 3 just set.
        assertEquals("InfoOp: family family.galdelix.none, division division.galdelix.none, rank rank.galdelix.none,"
                + " titan kills 0, titan level 3, skill points 0", op.lastMessage("chat"));

        assertEquals(1, game.run(op, "/galdelix height set InfoOp 1.2"));
        assertEquals(1.2f, Pehkui.getScale(op, "pehkui:base"), 1e-6);
        // 2 is outside the range 0.85 to 1.25, so it is refused and the scale keeps its earlier
        // 1.2.
        assertEquals(0, game.run(op, "/galdelix height set InfoOp 2"));
        assertEquals("Height must be between 0.85 and 1.25", op.lastMessage("chat"));
        assertEquals(1.2f, Pehkui.getScale(op, "pehkui:base"), 1e-6);
        game.run(op, "/galdelix height reset InfoOp");
        assertFalse(PlayerFamilyData.get(op).hasCustomHeight());
        // Reset clears the custom-height flag and goes back to the height derived from the
        // player's UUID.
        assertEquals(PlayerHeightUtil.getHeightForUUID(op.method_5667()), Pehkui.getScale(op, "pehkui:base"), 1e-6);
    }

    @Test
    void a11MedicalAdminTools() {
        // The medical system is activated on this server before any medical command runs.
        MedicalManager.activateSystem(game.server);
        class_3222 op = game.op("MedicOp");
        assertEquals(1, game.run(op, "/galdelix medical injure MedicOp left_arm laceration moderate"));
        assertEquals("Added laceration to left_arm", op.lastMessage("chat"));
        assertEquals(1, PlayerMedicalData.get(op).allInjuries().size());
        // wing is no body part; one message covers a bad body part, injury type or severity alike.
        assertEquals(0, game.run(op, "/galdelix medical injure MedicOp wing laceration moderate"));
        assertEquals("Unknown body part, injury type or severity", op.lastMessage("chat"));

        game.run(op, "/galdelix medical blood MedicOp 40");
        assertEquals(40f, PlayerMedicalData.get(op).bloodLevel(), 1e-3);
        game.run(op, "/galdelix medical clear MedicOp");
        assertTrue(PlayerMedicalData.get(op).allInjuries().isEmpty());
        game.run(op, "/galdelix medical unconscious MedicOp true");
        // The test ticks 20 times before it reads the state, so the unconscious flag is checked
        // after the server has handled it.
        game.server.tick(20);
        assertEquals(MedicalState.UNCONSCIOUS, PlayerMedicalData.get(op).state());
    }

    @Test
    void commandsNeedOperatorLevelTwo() {
        class_3222 player = game.join("PlainUser");
        // Each of these ten commands needs operator level 2, so the plain player gets 0 for every
        // one.
        for (String line : List.of("/galdelix families set PlainUser yeager", "/galdelix skilltree points set PlainUser 9",
                "/galdelix setlevel PlainUser 9", "/checkstamina PlainUser", "/galdelix checkstamina PlainUser",
                "/daot shifter add PlainUser founding", "/daot shifter set PlainUser founding",
                "/galdelix rank up PlainUser", "/galdelix height set PlainUser 1.1", "/galdelix vmetest start PlainUser")) {
            assertEquals(0, game.run(player, line), line);
        }
        // None of the refused commands changed any of the player's data.
        assertEquals(FamilyType.NONE, PlayerFamilyData.get(player).getFamily());
        assertEquals(0, PlayerSkillData.get(player).getSkillPoints());
        assertEquals(0, PlayerTitanLevelData.get(player).getLevel());
        assertTrue(TitanStorageData.getStoredTitans(player).isEmpty());
        assertFalse(player.method_5752().contains("founding"), player.method_5752()::toString);
        // A command node whose requirement the source fails is hidden from it, so at least one
        // refusal surfaces as Brigadier's unknown-or-incomplete message.
        assertTrue(player.messages("chat").stream().anyMatch(m -> m.startsWith("Unknown or incomplete command")));
    }
}
