/*
 * Checks gameplay that follows from damage, deaths, ticks, joins, leaves and respawns rather than
 * from typed commands, stepping the client and the server by hand so that each effect is seen at a
 * known tick. Commands and TestGame helpers set up divisions, titans and game rules, and then key
 * presses, clicks and use-on-entity drive the player as a user would. The assertions read player
 * data, open screens, HUD text, attributes and Pehkui scales, often on both the server player and
 * the client's copy. Small private helpers hold the use key, swing blades, parse the /checkstamina
 * line and turn screen layouts into click points.
 */
package net.galdelix;

import static net.galdelix.TestGame.attack;
import static net.galdelix.TestGame.clickTreeNode;
import static net.galdelix.TestGame.killTitan;
import static net.galdelix.TestGame.lethal;
import static net.galdelix.TestGame.open;
import static net.galdelix.TestGame.poweredVillager;
import static net.galdelix.TestGame.spawn;
import static net.galdelix.TestGame.tap;
import static net.galdelix.TestGame.wearOdmGear;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import daot.ArmoredTitanEntity;
import daot.AttackTitanEntity;
import daot.BladeItem;
import daot.DannysAot;
import daot.SmallTitanEntity;
import daot.TitanPowerType;
import java.util.List;
import net.galdelix.data.PlayerFamilyData;
import net.galdelix.data.PlayerRankData;
import net.galdelix.data.PlayerSkillData;
import net.galdelix.data.PlayerTitanLevelData;
import net.galdelix.data.TitanStorageData;
import net.galdelix.family.FamilyType;
import net.galdelix.particle.GaldeLixParticles;
import net.galdelix.gui.DownedScreen;
import net.galdelix.gui.MedicalScreen;
import net.galdelix.gui.SkillTreeScreen;
import net.galdelix.handler.AIShifterHandler;
import net.galdelix.handler.DownedPlayerHandler;
import net.galdelix.handler.FirstTransformationHandler;
import net.galdelix.medical.BodyPart;
import net.galdelix.medical.InjuryInstance;
import net.galdelix.medical.MedicalManager;
import net.galdelix.medical.MedicalState;
import net.galdelix.medical.PlayerMedicalData;
import net.galdelix.rank.DivisionType;
import net.galdelix.rank.RankType;
import net.galdelix.squad.SquadManager;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1646;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.class_5134;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import virtuoel.pehkui.Pehkui;

/** Jobs C1-C11: gameplay driven by damage, deaths, ticks and players joining, leaving and respawning. */
class GameplayJobsTest {

    /**
     * A new game per test method, since JUnit creates a fresh instance for each one.
     */
    private final TestGame game = new TestGame();

    /** Holds key.use aimed at the target for up to n ticks of client and server. */
    private static void holdUseOn(TestGame game, class_310 client, class_1297 target, int n) {
        // Aims the client at the target by setting its hit result to an entity hit at the target's
        // position before the key goes down.
        client.field_1765 = new class_3966(target, target.method_19538());
        client.pressKey("key.use");
        // The loop always runs all n ticks, client first and then server, even if the action
        // finishes sooner.
        for (int i = 0; i < n; i++) {
            client.tick();
            game.server.tick();
        }
        // Releasing the key keeps a held use from leaking into later steps.
        client.releaseKey("key.use");
    }

    @Test
    void c1LethalDamageDownsThePlayerAndAHelperWithABandageRevivesHim() {
        class_3222 victim = game.join("DownDana");
        class_3222 helper = game.join("DownHugo");
        class_310 victimClient = TestGame.client(victim);
        class_310 helperClient = TestGame.client(helper);
        // Revive is set to take 1 second (20 ticks), so holding use for 25 ticks is enough to
        // finish it.
        game.setRule("springPlayerReviveSeconds", "1");
        // Two bandages in the main hand; the revive uses one, leaving the 1 that is checked
        // afterwards.
        helper.method_6122(class_1268.field_5808, new class_1799(GaldeLixMod.BANDAGE, 2));

        // Lethal damage leaves the victim alive but downed.
        lethal(victim);
        assertTrue(victim.method_5805());
        assertTrue(DownedPlayerHandler.isDowned(victim));
        // The client needs one tick before it shows the DownedScreen.
        victimClient.tick();
        assertInstanceOf(DownedScreen.class, victimClient.field_1755);

        holdUseOn(game, helperClient, victim, 25);
        assertFalse(DownedPlayerHandler.isDowned(victim));
        // A revived player comes back at 7 health, and the client's screen is closed again.
        assertEquals(7.0F, victim.method_6032());
        assertEquals(1, helper.method_6047().method_7947());
        assertEquals("message.galdelix.downed.revived", victim.lastMessage("actionbar"));
        assertNull(victimClient.field_1755);
    }

    @Test
    void c2KillingATitanGivesSkillPointKillXpAndTheFifthKillRaisesTheRank() {
        class_3222 slayer = game.join("SlayKurt");
        class_310 client = TestGame.client(slayer);
        PlayerRankData rank = PlayerRankData.get(slayer);
        rank.setDivision(DivisionType.SURVEY_CORPS);
        // Four earlier kills make the titan killed here the fifth, which is what raises the rank
        // to SURVEY_SQUAD_LEADER.
        for (int i = 0; i < 4; i++) rank.addTitanKill();

        SmallTitanEntity titan = killTitan(slayer);

        assertTrue(titan.method_29504());
        assertEquals(1, PlayerSkillData.get(slayer).getSkillPoints());
        assertEquals(PlayerTitanLevelData.XP_TITAN_KILL, PlayerTitanLevelData.get(slayer).getCurrentXp());
        assertEquals(RankType.SURVEY_SQUAD_LEADER, rank.getRank());
        assertTrue(slayer.messages("chat").stream().anyMatch(m -> m.startsWith("message.galdelix.rank.rank_up")),
                slayer.messages("chat")::toString);
        // The client's copy counts 5 kills as well, so the kill was synced.
        assertEquals(5, PlayerRankData.get(client.field_1724).getTotalTitanKills());

        // Moves the player about 2000 blocks from spawn, so any gain tied to the trip back after
        // respawning would show in the XP.
        game.server.runCommand("tp SlayKurt 0.5 64 2000.5");
        game.server.tick();
        // With revive off, the player is not downed; client.respawn must report a real respawn.
        game.setRule("springPlayerRevive", "false");
        slayer.method_5768();
        assertTrue(client.respawn());
        // The XP is read from the new server player after respawn, and two more ticks must leave
        // it unchanged.
        float xp = PlayerTitanLevelData.get(client.serverPlayer()).getCurrentXp();
        game.server.tick(2);
        assertEquals(xp, PlayerTitanLevelData.get(client.serverPlayer()).getCurrentXp()); // the way back to spawn earns none
    }

    @Test
    void c3ATitanKilledByAShiftedPlayerGoesIntoHisTitanWheel() {
        class_3222 shifter = game.join("AbsorbAda");

        // The helper kills an armored titan with the player's own titan, and one tick lets the
        // kill be stored.
        ArmoredTitanEntity prey = game.killArmoredTitanWithOwnTitan(shifter);
        game.server.tick();

        assertTrue(prey.method_29504());
        // Exactly one titan is stored, under the id "armored".
        assertEquals(java.util.Set.of("armored"), TitanStorageData.getStoredTitans(shifter));
        assertTrue(shifter.messages("chat").stream().anyMatch(m -> m.startsWith("message.galdelix.titan_storage.absorbed")));
    }

    @Test
    void c4SkillTreeSetsBladeWearGasUseAndMaximumStaminaAndAShifterRecoversByEatingAndResting() {
        class_3222 fighter = game.op("BladeBea");
        class_310 client = TestGame.client(fighter);
        SmallTitanEntity dummy = spawn(new SmallTitanEntity(DannysAot.SMALL_TITAN, fighter.method_51469()), fighter);
        // The unskilled swing comes first, before any points or shifter power exist.
        class_1799 unskilled = swingTwice(game, client, dummy);
        game.run(fighter, "/galdelix skilltree points add BladeBea 9");
        // Setting the Attack Titan makes the titan skills exist; the 20 ticks let them reach the
        // client's tree.
        game.run(fighter, "/daot shifter set BladeBea attack");
        game.server.tick(20); // the titan skills reach the client's tree
        open(client, "key.galdelix.skill_tree", SkillTreeScreen.class);
        clickTreeNode(client, 410, 430); // Blade Durability I
        unlockSelectedNode(client);
        clickTreeNode(client, 520, 320); // Gas Efficiency I
        unlockSelectedNode(client);
        client.pressKeyCode(84); // T: the view centres on Shifter II (450, 100), the top of the canvas at the view's top
        // Turns canvas coordinates into screen pixels at 624/900 per unit, with canvas x 90 at
        // screen x 72 and the canvas top at y 83: x = 72 + 50 × 0.693 ≈ 106.7, y = 83 + 100 ×
        // 0.693 ≈ 152.3.
        client.click(72 + (140 - 90) * 624.0 / 900.0, 83 + 100 * 624.0 / 900.0); // Shifter I (140, 100)
        unlockSelectedNode(client);
        client.pressKeyCode(GLFW.GLFW_KEY_ESCAPE);
        // A new blade again, so wear from the unskilled swings cannot carry over.
        class_1799 skilled = swingTwice(game, client, dummy);

        assertEquals(BladeItem.BladeState.CHIPPED_1, BladeItem.getBladeState(unskilled));
        assertEquals(BladeItem.BladeState.FRESH, BladeItem.getBladeState(skilled));
        assertEquals(2, BladeItem.getBladeDamage(skilled));
        game.run(fighter, "/attribute BladeBea minecraft:generic.attack_damage get"); // 1 + the blade's 5 - 3 (tier bonus 2)
        assertEquals("Value of attribute minecraft:generic.attack_damage is 3.0", fighter.lastMessage("chat"));

        wearOdmGear(fighter);
        class_2338 above = fighter.method_24515().method_10086(5);
        // Aims the client at the block five above the player's feet so the left hook has something
        // to latch on.
        client.field_1765 = new class_3965(class_243.method_24953(above), class_2350.field_11033, above, false);
        client.pressKey("key.dannys-aot.left_hook"); // latched at once; gas is burnt every 10 ticks
        for (int i = 0; i < 10; i++) client.tick();
        client.releaseKey("key.dannys-aot.left_hook");
        // Reads the gas from the gear held by the client's copy of the player, so the burn has
        // also synced to the client.
        assertEquals(497, DannysAot.getGasFromGear(client.field_1724.method_6118(class_1304.field_6174))); // 3.5 a burn, 5 unskilled
        // The first pass always ticks once; after that the loop stops as soon as the player is on
        // the ground, or after 60 ticks.
        for (int i = 0; i < 60 && (i == 0 || !fighter.method_24828()); i++) game.server.tick(); // pulled up by the hook, he lands

        float[] stamina = stamina(fighter); // Shifter I: the Attack Titan's 2000 x 0.5, 1/3 unskilled
        // Maximum stamina: 2000 × 0.5 = 1000.
        assertEquals(1000.0F, stamina[1]);
        fighter.method_6122(class_1268.field_5808, new class_1799(class_1802.field_8726));
        tap(client, "key.use"); // a chicken (2 food points): 0.5 % of the maximum each
        float fed = stamina(fighter)[0];
        // A chicken gives 2 food points, each 0.5 % of 1000, so +10.
        assertEquals(stamina[0] + 10.0F, fed, 0.01F);
        game.server.tick(20); // resting and fed: 0.238 a tick x 0.5 (Shifter I) x 1.5 (still on the ground) x 1.5 (saturated)
        // 20 × 0.238 × 0.5 × 2.25 = 5.355 stamina gained over the 20 ticks.
        assertEquals(fed + 20 * 0.238F * 0.5F * 2.25F, stamina(fighter)[0], 0.01F);
    }

    /** Clicks Unlock in the selected node's panel of the skill tree, then closes the panel (escape). */
    private static void unlockSelectedNode(class_310 client) {
        // On failure, the message lists the screen's texts to show what was there instead.
        assertTrue(client.clickText("Unlock"), () -> client.screenTexts().toString());
        client.pressKeyCode(GLFW.GLFW_KEY_ESCAPE);
    }

    /** The current and maximum stamina that /checkstamina shows ("<name> stamina: <current> / <maximum> (<percent>%)"). */
    private float[] stamina(class_3222 player) {
        game.run(player, "/checkstamina " + player.method_7334().getName());
        // Each run adds two chat lines with the stamina line first, so it is the second from last.
        // Split on spaces, word 2 is the current value and word 4 the maximum; this only works for
        // a name with no spaces.
        String[] words = player.messages("chat").get(player.messages("chat").size() - 2).split(" ");
        return new float[] {Float.parseFloat(words[2]), Float.parseFloat(words[4])};
    }

    /** Two blade swings (left clicks) with a new blade (each resolved on the next server tick); answers the blade. */
    private static class_1799 swingTwice(TestGame game, class_310 client, class_1297 target) {
        // The caller reads the blade's wear from the stack returned here.
        class_1799 blade = new class_1799(DannysAot.BLADE);
        client.serverPlayer().method_6122(class_1268.field_5808, blade);
        for (int i = 0; i < 2; i++) {
            attack(client, target);
            // A swing is resolved on the next server tick, so each one is followed by a tick.
            game.server.tick();
        }
        return blade;
    }

    @Test
    void c5LowHealthShifterBleedsAndShiftsAtOnceOnOnePress() {
        class_3222 player = game.join("BleedBo");
        class_310 client = TestGame.client(player);
        game.server.runCommand("daot shifter set BleedBo attack");
        // 17 damage brings the player low enough to bleed, and two ticks on each side let the
        // blood particles reach the client.
        player.method_5643(player.method_48923().method_48830(), 17);
        for (int i = 0; i < 2; i++) {
            game.server.tick();
            client.tick();
        }
        assertTrue(client.field_1687.shownParticles.getOrDefault(GaldeLixParticles.BLOOD, 0) > 0); // bleeding

        // One tap of the transform key must be enough; 60 ticks give the transformation time to
        // finish.
        TestGame.tap(client, "key.galdelix.titan_transform");
        game.server.tick(60);
        client.disconnect(); // the client keeps its low-health flag until it disconnects

        // The entity from method_5854 must be the Attack Titan the player now rides.
        assertInstanceOf(AttackTitanEntity.class, player.method_5854());
    }

    @Test
    void c6FirstTransformationRunsUncontrolledWithItsHudOverlay() {
        class_3222 player = game.join("FrenzyFin");
        class_310 client = TestGame.client(player);
        // This is the player's first ride on an Attack Titan, so after 5 ticks it runs
        // uncontrolled, and the first-transformation flag is set.
        game.rideAttackTitan(player);
        game.server.tick(5);

        assertTrue(FirstTransformationHandler.isUncontrolled(player));
        assertTrue(player.messages("actionbar").contains("You lost control of your Titan!"));
        assertTrue(PlayerSkillData.get(player).hasCompletedFirstTitanTransformation());
        client.tick();
        // One client tick lets the HUD draw the out_of_control key.
        assertTrue(client.renderHud().texts.contains("hud.galdelix.out_of_control"), () -> client.renderHud().texts.toString());
    }

    @Test
    void c7TitanBiteInjuresAndAMedicStabilisesTheWoundThroughTheMedicalScreen() {
        class_3222 patient = game.join("MedPia");
        class_3222 medic = game.op("MedMarc");
        class_310 medicClient = TestGame.client(medic);
        MedicalManager.activateSystem(game.server);

        // The bite leaves an injury that bleeds externally, and setting blood to 30 makes the
        // patient UNCONSCIOUS.
        game.biteByFalcoJaw(patient);
        InjuryInstance wound = PlayerMedicalData.get(patient).allInjuries().getFirst();
        assertTrue(wound.externalBleedingRate() > 0);
        game.run(medic, "/galdelix medical blood MedPia 30");
        assertEquals(MedicalState.UNCONSCIOUS, PlayerMedicalData.get(patient).state());

        medic.method_6122(class_1268.field_5808, new class_1799(GaldeLixMod.MEDICAL_KIT));
        // The medical kit goes in the main hand and three bandages in the other hand; stabilising
        // uses one, leaving 2.
        medic.method_6122(class_1268.field_5810, new class_1799(GaldeLixMod.BANDAGE, 3));
        // A single tick of use on the patient is enough to open the MedicalScreen.
        holdUseOn(game, medicClient, patient, 1);
        assertInstanceOf(MedicalScreen.class, medicClient.field_1755);
        clickBodyPart(medicClient, wound.bodyPart());
        assertTrue(medicClient.clickText("screen.galdelix.medical.examine"), () -> medicClient.screenTexts().toString());
        assertTrue(medicClient.clickText("screen.galdelix.medical.stabilize"), () -> medicClient.screenTexts().toString());

        assertTrue(wound.stabilized());
        assertEquals(2, medic.method_6079().method_7947());
        game.server.tick(20);
        // Once the wound is stabilised, the patient is no longer unconscious after 20 ticks.
        assertTrue(PlayerMedicalData.get(patient).state() != MedicalState.UNCONSCIOUS);
    }

    /** Clicks the centre of a body region of the MedicalScreen (panel 472x282 centred in 640x360, body canvas 158x242 at 92,68). */
    private static void clickBodyPart(class_310 client, BodyPart part) {
        // Each region is x, y, width and height as fractions of the body canvas. The switch has no
        // default, so it must cover every BodyPart constant. The left arm lies on the screen's
        // right side.
        float[] r = switch (part) {
            case HEAD -> new float[] {0.36F, 0.01F, 0.28F, 0.22F};
            case TORSO -> new float[] {0.29F, 0.23F, 0.42F, 0.34F};
            case LEFT_ARM -> new float[] {0.63F, 0.23F, 0.28F, 0.42F};
            case RIGHT_ARM -> new float[] {0.09F, 0.23F, 0.28F, 0.42F};
            case LEFT_LEG -> new float[] {0.49F, 0.53F, 0.24F, 0.46F};
            case RIGHT_LEG -> new float[] {0.27F, 0.53F, 0.24F, 0.46F};
        };
        // Clicks the region's centre; for TORSO that is x = 92 + 0.5 × 158 = 171, y = 68 + 0.4 ×
        // 242 = 164.8.
        client.click(92 + (r[0] + r[2] / 2) * 158, 68 + (r[1] + r[3] / 2) * 242);
    }

    @Test
    void c8PoweredVillagerHitLowTransformsIntoAnAiTitanTargetingItsAttacker() {
        class_3222 attacker = game.join("VillVic");
        class_1646 villager = poweredVillager(attacker, TitanPowerType.ARMORED);

        // 18 damage from the attacker puts the villager low, and 45 ticks give it time to
        // transform.
        villager.method_5643(villager.method_48923().method_48802(attacker), 18);
        game.server.tick(45);

        assertTrue(villager.method_31481());
        // Counts mobs that carry AI_SHIFTER_TAG; exactly one must exist, and it must target the
        // attacker.
        List<class_1308> titans = attacker.method_51469().method_8390(class_1308.class, null,
                mob -> mob.method_5752().contains(AIShifterHandler.AI_SHIFTER_TAG));
        assertEquals(1, titans.size());
        assertEquals(attacker, titans.getFirst().method_5968());
    }

    @Test
    void c9FamilyHeightWidthAndAttackApplyWhenSetOnRejoinAndAfterRespawn() {
        class_3222 player = game.op("FamKarl");
        game.run(player, "/galdelix families set FamKarl kirstein");
        assertKirsteinBuild(player);

        game.server.removePlayer(player); // leave, then join again: a new player object, read from the saved data
        class_3222 rejoined = game.join("FamKarl");
        assertKirsteinBuild(rejoined);

        game.setRule("springPlayerRevive", "false");
        class_310 client = TestGame.client(rejoined);
        // Revive is off, so after method_5768 the client respawns, and the build is checked on the
        // new server player.
        rejoined.method_5768();
        assertTrue(client.respawn());
        assertKirsteinBuild(client.serverPlayer());
    }

    /** Kirstein: height 1.12 and width 1.05 (Pehkui scales), attack damage 2.5. */
    private static void assertKirsteinBuild(class_3222 player) {
        // The base attack value is compared exactly as a double, and the scales to within 1e-6.
        assertEquals(1.12f, Pehkui.getScale(player, "pehkui:height"), 1e-6);
        assertEquals(1.05f, Pehkui.getScale(player, "pehkui:width"), 1e-6);
        assertEquals(2.5, player.method_5996(class_5134.field_23721).getBaseValue());
    }

    @Test
    void c10SquadMatesCannotHurtEachOther() {
        class_3222 leader = game.join("FfLeo");
        class_3222 mate = game.join("FfMia");
        game.squad("Foxtrot", leader, mate);
        assertTrue(SquadManager.areInSameSquad(leader, mate));

        // A client attack on a squad mate does no damage and warns the attacker in chat.
        attack(TestGame.client(leader), mate);

        assertEquals(20.0F, mate.method_6032());
        assertEquals("message.galdelix.squad.friendly_fire", leader.lastMessage("chat"));

        TestGame.holdBlades(leader); // a blade hit is dealt on the next tick, past the attack callback
        // A second path: a direct attack with blades, resolved on the next tick, which must also
        // leave the mate at 20 health.
        leader.attack(mate);
        game.server.tick();
        assertEquals(20.0F, mate.method_6032());
    }

    @Test
    void c11JoinSyncsThePlayersDataAndADownedPlayerWhoLeavesDies() {
        class_310[] client = new class_310[1];
        // The callback runs inside addPlayer before the join sync, so the data set there must
        // reach the client copy. The client goes into a one-element array because a lambda can
        // only assign to a captured variable through such a holder.
        class_3222 player = game.server.addPlayer("JoinJan", p -> {
            PlayerFamilyData.get(p).setFamily(FamilyType.ACKERMAN);
            PlayerRankData.get(p).setDivision(DivisionType.GARRISON);
            PlayerSkillData.get(p).addSkillPoints(3);
            client[0] = TestGame.client(p);
        });
        assertEquals(FamilyType.ACKERMAN, PlayerFamilyData.get(client[0].field_1724).getFamily());
        assertEquals(DivisionType.GARRISON, PlayerRankData.get(client[0].field_1724).getDivision());
        assertEquals(3, PlayerSkillData.get(client[0].field_1724).getSkillPoints());

        lethal(player);
        assertTrue(DownedPlayerHandler.isDowned(player));
        // Leaving while downed makes method_29504 true and clears the downed flag.
        game.server.removePlayer(player);

        assertTrue(player.method_29504());
        assertFalse(DownedPlayerHandler.isDowned(player));
    }
}
