/*
 * Drives a simulated client and server through TestGame: each test joins one or more players,
 * attaches a client, presses keys or clicks screen text on that client, then ticks and checks the
 * server's data, the messages sent to the player, or the client's copy of that data. The only
 * state the tests share is the per-instance game field, and JUnit's default lifecycle builds a new
 * instance for every test method. Order inside a test matters. Data set on the server usually
 * needs a server or client tick before the client can show or use it. Screens close or send their
 * choice only after more client ticks.
 */
package net.galdelix;

import static net.galdelix.TestGame.clickTreeNode;
import static net.galdelix.TestGame.holdBladesWithParryInSlotOne;
import static net.galdelix.TestGame.open;
import static net.galdelix.TestGame.press;
import static net.galdelix.TestGame.saveFirstServerSetting;
import static net.galdelix.TestGame.tap;
import static net.galdelix.TestGame.wearOdmGear;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import daot.AttackTitanGrabEntity;
import daot.DannysAot;
import net.galdelix.client.CustomSkinManager;
import net.galdelix.client.NonShifterAbilityClientState;
import net.galdelix.client.TitanSkillLoadoutScreen;
import net.galdelix.client.TitanWheelScreen;
import net.galdelix.client.consciousness.ConsciousnessViewClient;
import net.galdelix.data.NonShifterAbilityLoadoutData;
import net.galdelix.data.NonShifterLoadoutClientData;
import net.galdelix.data.PlayerFamilyData;
import net.galdelix.data.PlayerRankData;
import net.galdelix.data.PlayerSkillData;
import net.galdelix.data.SkillBranch;
import net.galdelix.data.TitanAbilityLoadoutData;
import net.galdelix.data.TitanStorageData;
import net.galdelix.entity.FalcoJawTitanEntity;
import net.galdelix.entity.FoundingTitanEntity;
import net.galdelix.family.FamilyType;
import net.galdelix.gui.ChooseDivisionScreen;
import net.galdelix.gui.CustomSkinScreen;
import net.galdelix.gui.PlayerInfoScreen;
import net.galdelix.gui.SkillTreeScreen;
import net.galdelix.network.GrabEscapeInputPacket;
import net.galdelix.rank.DivisionType;
import net.galdelix.story.PlayerStoryData;
import net.galdelix.story.dialogue.InteractiveDialogueScreen;
import net.minecraft.class_1268;
import net.minecraft.class_1294;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Jobs B1-B16: a player presses the mod's keys and uses its screens on the client; the server answers. */
class ClientActionJobsTest {

    /**
     * A fresh TestGame for each test method, so players joined in one test never appear in
     * another.
     */
    private final TestGame game = new TestGame();

    /**
     * The family is written straight into the server's data before the key is pressed, and the
     * screen must show it right after open returns. The second argument given to TestGame.client
     * is expected on the screen as the text "7".
     */
    @Test
    void b1PlayerInfoKeyRequestsASyncAndShowsTheServersData() {
        class_3222 player = game.join("InfoIlse");
        class_310 client = TestGame.client(player, 7);
        PlayerFamilyData.get(player).setFamily(FamilyType.ACKERMAN);

        open(client, "key.galdelix.player_info", PlayerInfoScreen.class);
        var texts = client.screenTexts();
        assertTrue(texts.contains("InfoIlse"), texts::toString);
        assertTrue(texts.contains("family.galdelix.ackerman"), texts::toString);
        assertTrue(texts.contains("7"), texts::toString);
    }

    /**
     * clickButton returns false when no label matches, and the failure message then lists every
     * button label the client has.
     */
    @Test
    void b1InventoryButtonOpensPlayerInfo() {
        class_310 client = TestGame.client(game.join("InvIda"));

        tap(client, "key.inventory");
        assertTrue(client.clickButton("\u2605"), client.buttonLabels()::toString); // the star added by InventoryButtonMixin

        assertInstanceOf(PlayerInfoScreen.class, client.field_1755);
    }

    /**
     * The coordinates 410, 430 are screen positions in the unzoomed tree. Unlocking must raise
     * DURABILITY to 1 and leave fewer than the 5 points granted. The client's copy must then
     * report the same remaining points, which checks the sync back to the client.
     */
    @Test
    void b2SkillTreeKeyThenUnlockingANodeSpendsPointsOnTheServer() {
        class_3222 player = game.join("TreeTom");
        class_310 client = TestGame.client(player, 5);

        open(client, "key.galdelix.skill_tree", SkillTreeScreen.class);
        clickTreeNode(client, 410, 430); // "Blade Durability I", left of the core node
        assertTrue(client.clickText("Unlock"), () -> client.screenTexts().toString());

        PlayerSkillData data = PlayerSkillData.get(player);
        assertEquals(1, data.getLevel(SkillBranch.DURABILITY));
        assertTrue(data.getSkillPoints() < 5);
        // The action-bar text is the translation key followed by its argument, here 1.
        assertEquals("message.galdelix.skill_tree.unlocked 1", player.lastMessage("actionbar"));
        assertEquals(data.getSkillPoints(), PlayerSkillData.get(client.field_1724).getSkillPoints());
    }

    /**
     * The transform key is tapped twice, and only after both taps plus 60 server ticks is
     * method_5854 expected to return a FoundingTitanEntity.
     */
    @Test
    void b3TransformKeyPressedTwiceShiftsIntoTheModsTitan() {
        class_3222 player = game.join("ShiftSven");
        class_310 client = TestGame.client(player);
        game.server.runCommand("daot shifter set ShiftSven founding");

        tap(client, "key.galdelix.titan_transform");
        tap(client, "key.galdelix.titan_transform");
        game.server.tick(60);

        assertInstanceOf(FoundingTitanEntity.class, player.method_5854());
        open(client, "key.galdelix.player_info", PlayerInfoScreen.class);
        // Matched by prefix, since only the presence of an "Active - " line is required here and
        // not the titan's name.
        assertTrue(client.screenTexts().stream().anyMatch(t -> t.startsWith("Active - ")), client.screenTexts()::toString);
    }

    /**
     * One long flow on a single bird entity: take off, fly forward, descend, then leave. Each
     * phase depends on the state the one before it left.
     */
    @Test
    void b4FalcoJawBirdFormTakesOffWithAbilityOneFliesOnHeldForwardDescendsSneakingAndIsLeftByItsKey() {
        class_3222 player = game.join("FormFalk");
        class_310 client = TestGame.client(player);
        game.server.runCommand("daot shifter set FormFalk jaw");
        player.method_5780("falco_jaw");

        tap(client, "key.galdelix.falco_jaw_form");
        // The form key must answer at once with the Bird text, before the shifter takes control.
        assertEquals("Falco Jaw form: Bird", player.lastMessage("actionbar"));
        game.shiftInControl(client, player, "falco_jaw");
        FalcoJawTitanEntity falco = assertInstanceOf(FalcoJawTitanEntity.class, player.method_5854());

        // Ability one on the bird form must leave it flying within 40 server ticks.
        tap(client, "key.dannys-aot.shifter_ability_1");
        game.server.tick(40);
        assertTrue(falco.isFlying());
        client.pressKey("key.forward");
        // Client and server tick in pairs, so the held key reaches the server on every tick. After
        // 10 pairs, field_1350 of the bird's method_18798 must be above 0.5.
        for (int i = 0; i < 10; i++) { client.tick(); game.server.tick(); }
        assertTrue(falco.method_18798().field_1350 > 0.5, () -> falco.method_18798().toString());
        client.releaseKey("key.forward");

        // The height is captured before sneaking, and ten paired ticks with sneak held must lower
        // method_23318 by more than 1.0.
        double flying = falco.method_23318();
        client.pressKey("key.sneak"); // the flight's descend input: the shifter stays seated
        for (int i = 0; i < 10; i++) { client.tick(); game.server.tick(); }
        client.releaseKey("key.sneak");
        assertTrue(falco.method_23318() < flying - 1.0, () -> flying + " -> " + falco.method_23318());
        open(client, "key.galdelix.player_info", PlayerInfoScreen.class);
        assertTrue(client.screenTexts().contains("Active - Jaw Titan"), client.screenTexts()::toString);
        // Escape closes the info screen, so the next tap is not sent to an open screen.
        client.pressKeyCode(GLFW.GLFW_KEY_ESCAPE);

        tap(client, "key.dannys-aot.leave_titan");
        game.server.tick(40); // the titan's dismount ticks
        open(client, "key.galdelix.player_info", PlayerInfoScreen.class);
        assertTrue(client.screenTexts().stream().noneMatch(t -> t.startsWith("Active - ")), client.screenTexts()::toString);
        // After the info screen shows no Active line, the bird entity itself is checked as well.
        assertTrue(falco.method_31481());
    }

    /**
     * Attack is the active titan and armored sits in storage. Picking AR must swap them: armored
     * appears in method_5752's set, and attack moves into TitanStorageData.
     */
    @Test
    void b5TitanWheelOpensWithStoredTitansAndSwapsOnSelection() {
        class_3222 player = game.join("WheelWim");
        class_310 client = TestGame.client(player);
        game.server.runCommand("daot shifter set WheelWim attack");
        game.server.runCommand("daot shifter add WheelWim armored");

        open(client, "key.galdelix.titan_wheel", TitanWheelScreen.class);
        assertTrue(client.clickText("AR"), () -> client.screenTexts().toString());
        // the wheel fades out (110 ms of the clock) before it closes and sends the choice
        for (long end = System.currentTimeMillis() + 2000; client.field_1755 != null && System.currentTimeMillis() < end; ) {
            client.tick();
        }
        assertNull(client.field_1755);
        assertTrue(player.method_5752().contains("armored"), player.method_5752()::toString);
        assertTrue(TitanStorageData.getStoredTitans(player).contains("attack"));
    }

    @Test
    void b6LoadoutScreenAssignsAnUnlockedAbilityToASlot() {
        class_3222 player = game.join("LoadLea");
        class_310 client = TestGame.client(player);
        PlayerSkillData.get(player).setUnlockedNonShifterAbilities(List.of("blade_parry"));
        game.server.tick(); // the first tick syncs the skill data to the client

        // The blade_parry unlock is the only ability text on screen, so clicking the ability key's
        // prefix selects it.
        open(client, "key.galdelix.titan_skills", TitanSkillLoadoutScreen.class);
        assertTrue(client.clickText("ability.galdelix."), () -> client.screenTexts().toString());
        assertTrue(client.clickText("-")); // the first empty hotbar slot

        // Slot 1 is checked both in the server's loadout data and in the client's copy, so the
        // assignment has to reach the server and come back.
        assertEquals("blade_parry", NonShifterAbilityLoadoutData.get(player, 1).orElseThrow().abilityId());
        assertEquals("blade_parry", NonShifterLoadoutClientData.get(1).orElseThrow());
    }

    @Test
    void b6TitanTabAssignsAnUnlockedTitanAbility() {
        class_3222 player = game.join("LoadTitus");
        class_310 client = TestGame.client(player);
        game.server.runCommand("daot shifter set LoadTitus attack");
        PlayerSkillData.get(player).setUnlockedNonShifterAbilities(List.of("titan/attack/berserk"));
        game.server.tick();

        // A tap rather than open: no screen class is required here, only that Berserk can be
        // clicked.
        tap(client, "key.galdelix.titan_skills");
        assertTrue(client.clickText("Berserk"), () -> client.screenTexts().toString());
        assertTrue(client.clickText("-"));

        // The encoded assignment is compared as a whole string. Any difference in one of its four
        // bar-separated fields fails the test.
        assertEquals(List.of("attack|1|attack|berserk"), TitanAbilityLoadoutData.encodeAssignments(player));
    }

    @Test
    void b7AbilityBarKeyThenAbilityKeyUsesTheSlottedAbility() {
        class_3222 player = game.join("BarBen");
        class_310 client = TestGame.client(player);
        holdBladesWithParryInSlotOne(player, client);

        // The bar must be toggled on first; the enabled message is read from the client player's
        // action bar. Only then does ability key 1 fire the parry slotted by the helper.
        tap(client, "key.galdelix.non_shifter_ability_bar");
        assertEquals("message.galdelix.non_shifter_bar.enabled", client.field_1724.lastMessage("actionbar"));
        tap(client, "key.dannys-aot.shifter_ability_1");

        assertTrue(NonShifterAbilityClientState.isActive("blade_parry"));
        // A positive remaining cooldown shows the use was counted on the client, not only drawn.
        assertTrue(NonShifterAbilityClientState.cooldownRemainingMs("blade_parry") > 0);
    }

    /**
     * The healing key on a set shifter must add the field_5924 effect and send the activated key
     * in chat.
     */
    @Test
    void b8HealingKeyRegeneratesAShifter() {
        class_3222 player = game.join("HealHanna");
        class_310 client = TestGame.client(player);
        game.server.runCommand("daot shifter set HealHanna attack");

        tap(client, "key.galdelix.healing_ability");

        assertTrue(player.method_6059(class_1294.field_5924));
        assertTrue(player.messages("chat").contains("message.galdelix.healing.activated"), player.messages("chat")::toString);
    }

    @Test
    void b9DoubleTapForwardDashesSpendsGasThenCoolsDown() {
        // An op player, because the points are granted through a /galdelix command.
        class_3222 player = game.op("DashDora");
        class_310 client = TestGame.client(player);
        class_1799 gear = wearOdmGear(player);
        game.run(player, "/galdelix skilltree points add DashDora 40");
        open(client, "key.galdelix.skill_tree", SkillTreeScreen.class);
        client.field_1755.method_25401(570, 269, 0, -5); // zoomed out, Gas & ODM I (above the view) comes in sight
        for (int[] node : new int[][] {{520, 320}, {520, 210}, {630, 430}, {740, 430}, {740, 210}}) { // Gas I-II, Mobility I-II, Gas & ODM I
            TestGame.clickZoomedOutTreeNode(client, node[0], node[1]);
            assertTrue(client.clickText("Unlock"), () -> client.screenTexts().toString());
            client.pressKeyCode(GLFW.GLFW_KEY_ESCAPE); // the node's panel closes
        }
        // The earlier four nodes are unlocked first in the loop's order, and only afterwards is
        // GAS_ODM expected at level 1.
        assertEquals(1, PlayerSkillData.get(player).getLevel(SkillBranch.GAS_ODM));
        client.pressKeyCode(GLFW.GLFW_KEY_ESCAPE); // and the tree
        // One server tick after the tree closes, before any dash input is sent.
        game.server.tick();

        // Two forward taps with one client tick between them make the double tap. After it, the
        // length of the player's method_18798 must exceed 2.0, and the gear's gas must be below
        // 500.
        tap(client, "key.forward");
        client.tick();
        tap(client, "key.forward");

        assertTrue(player.method_18798().method_1033() > 2.0, () -> player.method_18798() + " " + player.messages);
        assertTrue(DannysAot.getGasFromGear(gear) < 500);
        // A second double tap right away must be refused with a 3s cooldown message instead of
        // another dash.
        client.tick();
        tap(client, "key.forward");
        client.tick();
        tap(client, "key.forward");
        assertEquals("Dash cooldown: 3s", player.lastMessage("actionbar"));
    }

    @Test
    void b10TheHookPullsThePlayerAndAFastLandingAfterItRollsAndTheOtherPlayersClientShowsIt() {
        class_3222 roller = game.op("RollRia");
        // A second player whose client must show the roller's landing animation.
        class_310 watcher = TestGame.client(game.join("RollRon"));
        class_310 client = TestGame.client(roller);
        wearOdmGear(roller);
        PlayerSkillData.get(roller).setLevel(SkillBranch.GAS_ODM, 1);
        game.server.tick();

        // Lifting the roller 3 blocks first makes the end of the pull and dash a fall that lands.
        assertEquals(1, game.run(roller, "tp ~ ~3 ~"));
        class_2338 ahead = roller.method_24515().method_10069(0, -4, 8);
        // field_1765 is replaced with a hit on the ahead block, so the hook key has that block in
        // sight without turning the camera.
        client.field_1765 = new class_3965(class_243.method_24953(ahead), class_2350.field_11036, ahead, false);
        double start = roller.method_23321();
        client.pressKey("key.dannys-aot.left_hook"); // the hook fires at the block in sight and pulls
        for (int i = 0; i < 5; i++) { client.tick(); game.server.tick(); }
        // Only method_23321 is checked for the pull, and it must grow by more than 0.5 over five
        // paired ticks.
        assertTrue(roller.method_23321() > start + 0.5, () -> start + " -> " + roller.method_23321());
        client.releaseKey("key.dannys-aot.left_hook");
        tap(client, "key.forward");
        client.tick();
        tap(client, "key.forward"); // the dash carries the player forward
        // The loop runs at least once and at most 20 times. It stops as soon as method_24828 is
        // true, so it also ends if the roller never lands.
        for (int i = 0; i < 20 && (i == 0 || !roller.method_24828()); i++) { game.server.tick(); client.tick(); } // falls, lands

        assertEquals("roll_forward", TestGame.traversalAnimationShown(watcher, roller));
    }

    @Test
    void b11AShiftedTitanGrabsAPlayerWhoAnswersTheEscapeChallenge() {
        class_3222 shifter = game.join("GrabGreta");
        class_310 client = TestGame.client(shifter);
        game.server.runCommand("daot shifter set GrabGreta attack");
        game.shiftInControl(client, shifter, "attack");
        class_3222 player = game.join("GrabGus");
        class_310 grabbed = TestGame.client(player);

        tap(client, "key.dannys-aot.shifter_ability_7"); // Grab
        assertInstanceOf(AttackTitanGrabEntity.class, player.method_5854());

        // The grabbed player's own client starts the challenge. Each of the five steps reads the
        // title prompt, presses the matching key and waits five ticks.
        tap(grabbed, "key.galdelix.grab_escape");
        for (int step = 0; step < 5; step++) {
            String prompt = player.lastMessage("title");
            int key = 0;
            while (!prompt.equals("[ " + GrabEscapeInputPacket.getKeyName(key) + " ]")) key++;
            press(grabbed, TestGame.WASD[key]);
            game.server.tick(5);
        }

        assertEquals("Escaped from Titan grab!", player.lastMessage("actionbar"));
        assertNull(player.method_5854());
    }

    /**
     * The setting is a static field shared across tests, so the finally block restores it even
     * when an assertion fails.
     */
    @Test
    void b12OperatorSavesAServerSettingFromTheSettingsPanel() {
        class_3222 admin = game.op("SetSam");
        class_310 client = TestGame.client(admin);
        int before = GaldeLixConfig.server.titanFearKillsForImmunity;
        try {
            // The new value is typed as text, so a stored 3 is saved as "4".
            saveFirstServerSetting(client, Integer.toString(before + 1));

            assertEquals(before + 1, GaldeLixConfig.server.titanFearKillsForImmunity);
            assertEquals("GaldeLix settings saved.", admin.lastMessage("actionbar"));
        } finally {
            GaldeLixConfig.server.titanFearKillsForImmunity = before;
        }
    }

    /**
     * The skin is chosen on the screen; afterwards the URL must be in the mod's CUSTOM_SKINS map,
     * keyed by the player's method_5667.
     */
    @Test
    void b13CustomSkinIsAppliedAndSentToEveryClient() {
        class_3222 player = game.join("SkinKai");
        class_310 client = TestGame.client(player);

        open(client, "key.galdelix.custom_skin", CustomSkinScreen.class);
        client.typeText("file:/skins/kai.png"); // not http: nothing is downloaded here
        // The wide button is clicked before apply, and isSlimModel is then expected to be true.
        assertTrue(client.clickButton("screen.galdelix.custom_skin.wide"));
        assertTrue(client.clickButton("screen.galdelix.custom_skin.apply"));

        // Apply must also close the screen.
        assertNull(client.field_1755);
        assertEquals("file:/skins/kai.png", GaldeLixMod.CUSTOM_SKINS.get(player.method_5667()).url());
        assertTrue(CustomSkinManager.getInstance().isSlimModel(player.method_5667()));
    }

    @Test
    void b14DivisionPaperOpensTheChoiceAndEnrolsThePlayer() {
        class_3222 player = game.join("DivDirk");
        class_310 client = TestGame.client(player);
        // The paper is placed with method_6122, so the following use key acts on it.
        player.method_6122(class_1268.field_5808, new class_1799(GaldeLixMod.DIVISION_PAPER));

        tap(client, "key.use");
        // One client tick after the use, before the screen's class is checked.
        client.tick();
        assertInstanceOf(ChooseDivisionScreen.class, client.field_1755);
        assertTrue(client.clickButton("division.galdelix.garrison"));

        assertEquals(DivisionType.GARRISON, PlayerRankData.get(player).getDivision());
        // The division is checked in the server's data and in the client's copy. The first chat
        // line must start with the joined key followed by the division key.
        assertEquals(DivisionType.GARRISON, PlayerRankData.get(client.field_1724).getDivision());
        assertTrue(player.messages("chat").getFirst().startsWith("message.galdelix.rank.joined_division division.galdelix.garrison"));
    }

    @Test
    void b15ConsciousnessKeyWhileRidingOwnTitanTurnsTheViewOn() {
        class_3222 player = game.join("MindMia");
        class_310 client = TestGame.client(player);
        game.rideAttackTitan(player);
        // A client tick after mounting, so the client sees the ride before the consciousness key
        // is handled.
        client.tick();

        tap(client, "key.galdelix.titan_consciousness");

        assertTrue(ConsciousnessViewClient.isActiveFor(client.field_1724));
        assertEquals("message.galdelix.consciousness.enabled", client.field_1724.lastMessage("actionbar"));
    }

    @Test
    void b16ServerOpenedDialogueSendsTheTypedNameBack() {
        class_3222 player = game.op("StoryStan");
        // meetTheFriends hands back the client, and the dialogue is opened from the server side.
        class_310 client = game.meetTheFriends(player);

        for (int i = 0; i < 5; i++) client.pressKeyCode(GLFW.GLFW_KEY_ENTER); // reveal and pass two lines, reveal the question
        client.typeText("Stan");
        // The last Enter submits the typed name, which must then be stored as chosenName in the
        // server's story data.
        client.pressKeyCode(GLFW.GLFW_KEY_ENTER);

        assertEquals("Stan", PlayerStoryData.get(player).chosenName());
    }

    @Test
    void b16ChatCommandOpensASampleDialogue() {
        class_310 client = TestGame.client(game.join("StoryArno"));

        // Chat is opened with its key, so the typed text is sent as a command line; one more
        // client tick lets the dialogue screen open.
        tap(client, "key.chat");
        client.typeText("/storydialogue armin");
        client.pressKeyCode(GLFW.GLFW_KEY_ENTER);
        client.tick();

        assertInstanceOf(InteractiveDialogueScreen.class, client.field_1755);
        assertTrue(client.screenTexts().contains("The curious dreamer"), client.screenTexts()::toString);
    }
}
