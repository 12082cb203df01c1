/*
 * Checks the refusals and costs behind the skill tree, ability loadouts, ability bar, dash and
 * healing. Most tests send the mod's packets from a test client and read the player's last
 * actionbar or chat line. They then check in PlayerSkillData or the loadout data that nothing was
 * granted or spent. Each assertion follows its packet with no tick in between.
 */
package net.galdelix;

import static net.galdelix.TestGame.clickTreeNode;
import static net.galdelix.TestGame.holdBladesWithParryInSlotOne;
import static net.galdelix.TestGame.open;
import static net.galdelix.TestGame.tap;
import static net.galdelix.TestGame.wearOdmGear;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import daot.ODMGearItem;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.galdelix.data.NonShifterAbilityLoadoutData;
import net.galdelix.data.PlayerSkillData;
import net.galdelix.data.SkillBranch;
import net.galdelix.gui.SkillTreeScreen;
import net.galdelix.network.AssignNonShifterAbilityPacket;
import net.galdelix.network.AssignTitanAbilityPacket;
import net.galdelix.network.DashPacket;
import net.galdelix.network.HealingAbilityPacket;
import net.galdelix.network.UnlockSkillPacket;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;

/** The rules behind the skill tree, loadouts, ability bar, dash and healing (jobs B2, B6-B9): refusals and costs. */
class ProgressionRulesTest {

    private final TestGame game = new TestGame();

    /**
     * Translation key of the generic refusal, shared by several checks below.
     */
    static final String CANNOT = "message.galdelix.skill_tree.cannot_unlock";

    @Test
    void branchLevelsNeedPointsTheLevelBeforeAndTheirPrerequisites() {
        class_3222 player = game.join("RuleRolf");
        TestGame.client(player);
        PlayerSkillData data = PlayerSkillData.get(player);

        ClientPlayNetworking.send(new UnlockSkillPacket("durability", 1));
        assertEquals(CANNOT, player.lastMessage("actionbar")); // no points
        // Twenty points cover the level 1 unlock made further down.
        data.addSkillPoints(20);
        ClientPlayNetworking.send(new UnlockSkillPacket("durability", 2));
        assertEquals(CANNOT, player.lastMessage("actionbar")); // level 1 skipped
        ClientPlayNetworking.send(new UnlockSkillPacket("gas_odm", 1));
        assertEquals(CANNOT, player.lastMessage("actionbar")); // needs Gas 2 and Mobility 2
        ClientPlayNetworking.send(new UnlockSkillPacket("shifter", 1));
        assertEquals("You need a Titan power to unlock Shifter skills.", player.lastMessage("actionbar"));
        // None of the four refusals spent a point.
        assertEquals(20, data.getSkillPoints());

        ClientPlayNetworking.send(new UnlockSkillPacket("durability", 1));
        assertEquals(1, data.getLevel(SkillBranch.DURABILITY));
        // The first level unlocks and costs some of the points.
        assertTrue(data.getSkillPoints() < 20);

        game.setRule("SpringProgression", "false");
        ClientPlayNetworking.send(new UnlockSkillPacket("durability", 2));
        // With SpringProgression off, unlocks are refused under their own key and the level stays
        // at 1.
        assertEquals("message.galdelix.skill_tree.disabled", player.lastMessage("actionbar"));
        assertEquals(1, data.getLevel(SkillBranch.DURABILITY));
    }

    @Test
    void skillTreeScreenDoesNotSendAnUnlockThePlayerCannotPay() {
        class_3222 player = game.join("RulePia");
        class_310 client = TestGame.client(player);

        open(client, "key.galdelix.skill_tree", SkillTreeScreen.class);
        clickTreeNode(client, 410, 430);
        // The click must bring up the screen's not-enough-points text; on failure the message
        // lists the screen's texts.
        assertTrue(client.clickText("Not enough Skill Points"), () -> client.screenTexts().toString());

        assertEquals(0, PlayerSkillData.get(player).getLevel(SkillBranch.DURABILITY));
        // The screen sent nothing: the level is still 0 and the server wrote no actionbar line.
        assertNull(player.lastMessage("actionbar"));
    }

    @Test
    void abilitiesNeedTheirBranchLevelAndPrerequisiteAndUnlockOnce() {
        class_3222 player = game.join("RuleAbe");
        TestGame.client(player, 20);
        PlayerSkillData data = PlayerSkillData.get(player);

        ClientPlayNetworking.send(new UnlockSkillPacket("ability:gas_burst", 0));
        assertEquals(CANNOT, player.lastMessage("actionbar")); // Gas branch level 1 missing
        // Gas level 1 is set directly, without paying for it.
        data.setLevel(SkillBranch.GAS, 1);
        ClientPlayNetworking.send(new UnlockSkillPacket("ability:smoke_flare", 0));
        assertEquals(CANNOT, player.lastMessage("actionbar")); // needs gas_burst first
        ClientPlayNetworking.send(new UnlockSkillPacket("ability:gas_burst", 0));
        assertEquals("message.galdelix.skill_tree.ability_unlocked ability.galdelix.non_shifter.gas_burst",
                player.lastMessage("actionbar"));
        // Points left after gas_burst; the repeated unlock must not change them.
        int left = data.getSkillPoints();
        ClientPlayNetworking.send(new UnlockSkillPacket("ability:gas_burst", 0));
        assertEquals(CANNOT, player.lastMessage("actionbar"));
        assertEquals(left, data.getSkillPoints());
        ClientPlayNetworking.send(new UnlockSkillPacket("ability:smoke_flare", 0));
        // With gas_burst owned, smoke_flare now unlocks.
        assertTrue(data.isAbilityUnlocked("smoke_flare"));
    }

    @Test
    void supporterOnlyAbilityIsRefusedToEveryone() {
        class_3222 player = game.join("RuleSue");
        TestGame.client(player, 50);

        ClientPlayNetworking.send(new UnlockSkillPacket("ability:nape_dive", 0));

        // This refusal goes to chat rather than the actionbar.
        assertEquals("Being tested. If you want early access, go to PATREON", player.messages("chat").getLast());
        assertFalse(PlayerSkillData.get(player).isAbilityUnlocked("nape_dive"));
    }

    @Test
    void loadoutRefusesBadSlotsUnknownAndLockedAbilities() {
        class_3222 player = game.join("RuleLou");
        TestGame.client(player);

        ClientPlayNetworking.send(new AssignNonShifterAbilityPacket(10, "blade_parry"));
        // Slot 10 is refused with the same key as an unknown ability name.
        assertEquals("message.galdelix.non_shifter.invalid_assignment", player.lastMessage("actionbar"));
        ClientPlayNetworking.send(new AssignNonShifterAbilityPacket(1, "no_such_ability"));
        assertEquals("message.galdelix.non_shifter.invalid_assignment", player.lastMessage("actionbar"));
        ClientPlayNetworking.send(new AssignNonShifterAbilityPacket(1, "blade_parry"));
        // A known ability that is not unlocked gets the locked key with its name key appended.
        assertEquals("message.galdelix.non_shifter.locked ability.galdelix.non_shifter.blade_parry", player.lastMessage("actionbar"));
        // All three refusals leave the loadout empty.
        assertTrue(NonShifterAbilityLoadoutData.getAll(player).isEmpty());

        ClientPlayNetworking.send(new AssignTitanAbilityPacket("armored", 1, "armored", "armored_kick"));
        assertEquals("message.galdelix.titan_skills.invalid_assignment", player.lastMessage("actionbar")); // not owned
        game.server.runCommand("daot shifter set RuleLou attack");
        game.server.runCommand("daot shifter add RuleLou armored");
        ClientPlayNetworking.send(new AssignTitanAbilityPacket("attack", 1, "armored", "armored_kick"));
        // An armored ability cannot go on the attack Titan's bar even though both Titans are
        // owned.
        assertEquals("message.galdelix.titan_skills.incompatible", player.lastMessage("actionbar"));
        ClientPlayNetworking.send(new AssignTitanAbilityPacket("attack", 1, "attack", "berserk"));
        // berserk fits attack but is not unlocked.
        assertEquals("message.galdelix.titan_skills.locked", player.lastMessage("actionbar"));
    }

    @Test
    void abilityBarNeedsGripsAndRefusesEmptySlotsAndCooldowns() {
        class_3222 player = game.join("RuleBea");
        class_310 client = TestGame.client(player);
        tap(client, "key.galdelix.non_shifter_ability_bar");
        // The bar key fails while no grips are held.
        assertEquals("message.galdelix.non_shifter_bar.requires_grips", client.field_1724.lastMessage("actionbar"));

        holdBladesWithParryInSlotOne(player, client);
        tap(client, "key.galdelix.non_shifter_ability_bar");
        tap(client, "key.dannys-aot.shifter_ability_2");
        // Slot 2 has nothing assigned.
        assertEquals("message.galdelix.non_shifter.empty_slot", player.lastMessage("actionbar"));
        tap(client, "key.dannys-aot.shifter_ability_1");
        client.tick();
        tap(client, "key.dannys-aot.shifter_ability_1");
        // Slot 1's ability runs once; a second use one client tick later reports the cooldown,
        // shown here as 3.
        assertEquals("message.galdelix.non_shifter.cooldown 3", player.lastMessage("actionbar"));
    }

    @Test
    void dashNeedsItsLevelAndGas() {
        class_3222 player = game.join("RuleDan");
        TestGame.client(player);
        class_1799 gear = wearOdmGear(player);

        ClientPlayNetworking.send(new DashPacket(0, 1));
        // Dash (0, 1) needs Gas & ODM level 1, which the player lacks.
        assertEquals("Unlock Gas & ODM 1 to use this dash.", player.lastMessage("actionbar"));
        PlayerSkillData.get(player).setLevel(SkillBranch.GAS_ODM, 1);
        ClientPlayNetworking.send(new DashPacket(1, 0));
        // At level 1 the (1, 0) direction still needs level 2.
        assertEquals("Unlock Gas & ODM 2 to use this dash.", player.lastMessage("actionbar")); // sideways
        ODMGearItem.setGas(gear, 0);
        ClientPlayNetworking.send(new DashPacket(0, 1));
        // With the level met for (0, 1), an empty tank gives the gas refusal.
        assertEquals("Out of ODM gas.", player.lastMessage("actionbar"));
    }

    @Test
    void healingNeedsATitanPowerAndHasACooldown() {
        class_3222 player = game.join("RuleHal");
        TestGame.client(player);

        ClientPlayNetworking.send(new HealingAbilityPacket());
        // Without a Titan, the healing packet gets a chat refusal that names the command to set
        // one.
        assertEquals("§cYou don't have a titan power! Use /daot shifter to set your titan.", player.messages("chat").getLast());

        game.server.runCommand("daot shifter set RuleHal attack");
        ClientPlayNetworking.send(new HealingAbilityPacket());
        ClientPlayNetworking.send(new HealingAbilityPacket());
        // The second request right after the first hits the cooldown; the message key is followed
        // by a value.
        assertTrue(player.messages("chat").getLast().startsWith("message.galdelix.healing.cooldown "),
                player.messages("chat")::toString);
    }
}
