/*
 * Checks that refused actions report the expected message and leave state unchanged. Each test
 * joins a player (or an operator with game.op) on the TestGame, drives that player's client with
 * key taps, opened screens, typed text or packets sent directly, then compares the last chat or
 * action-bar message and inspects the state the refusal must have left alone. Messages are matched
 * either as literal text or as untranslated translation keys, so changing wording or keys breaks
 * these tests.
 */
package net.galdelix;

import static net.galdelix.TestGame.open;
import static net.galdelix.TestGame.tap;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import daot.DannysAot;
import daot.SmallTitanEntity;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.galdelix.data.PlayerRankData;
import net.galdelix.gui.AdminSettingsScreen;
import net.galdelix.gui.CustomSkinScreen;
import net.galdelix.network.SetDivisionPacket;
import net.galdelix.network.SwapTitanPacket;
import net.galdelix.network.UpdateSettingsPacket;
import net.galdelix.rank.DivisionType;
import net.galdelix.story.PlayerStoryData;
import net.galdelix.story.dialogue.InteractiveDialogueScreen;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** What the server (or the client) refuses in jobs B3-B5, B11-B16. */
class ActionRefusalsTest {

    /**
     * An instance field: with JUnit's default per-method lifecycle every test builds its own
     * TestGame, so joined players don't carry over between tests.
     */
    private final TestGame game = new TestGame();

    @Test
    void transformWithoutATitanPowerIsRefused() {
        class_3222 player = game.join("NoPowNell");
        class_310 client = TestGame.client(player);

        // The key is tapped twice and the server then runs 40 ticks, so handling that arrives on
        // later ticks has happened before the checks.
        tap(client, "key.galdelix.titan_transform");
        tap(client, "key.galdelix.titan_transform");
        game.server.tick(40);

        // Matched literally, including the leading section-sign colour code.
        assertEquals("\u00a7cYou don't have a titan power! Use /daot shifter to set your titan.", player.messages("chat").getLast());
        assertNull(player.method_5854());
    }

    @Test
    void titanWheelAndSwapNeedAStoredTitan() {
        class_3222 player = game.join("NoStoreNina");
        class_310 client = TestGame.client(player);

        tap(client, "key.galdelix.titan_wheel");
        // Refused on the client: the action-bar key arrives and field_1755 stays null.
        assertEquals("message.galdelix.titan_storage.none", player.lastMessage("actionbar"));
        assertNull(client.field_1755);

        // Sent straight as a packet to exercise the server's own check without the wheel key.
        ClientPlayNetworking.send(new SwapTitanPacket("armored"));
        assertEquals("message.galdelix.titan_storage.not_stored", player.lastMessage("actionbar"));
        assertFalse(player.method_5752().contains("armored"));
    }

    @Test
    void formKeyNeedsATitanWithFormsAndNoRide() {
        class_3222 player = game.join("NoFormFin");
        class_310 client = TestGame.client(player);

        tap(client, "key.galdelix.falco_jaw_form");
        assertEquals("You do not have a titan with alternate forms.", player.lastMessage("actionbar"));

        // Second case: the player gains falco_jaw via method_5780 and is passed to method_5873
        // with a fresh SmallTitanEntity, which now hits the ride refusal.
        player.method_5780("falco_jaw");
        SmallTitanEntity mount = new SmallTitanEntity(DannysAot.SMALL_TITAN, player.method_51469());
        player.method_51469().method_8649(mount);
        player.method_5873(mount, true);
        tap(client, "key.galdelix.falco_jaw_form");
        assertEquals("Untransform before changing titan form.", player.lastMessage("actionbar"));
        // The refused key must not add falco_jaw_wing_form.
        assertFalse(player.method_5752().contains("falco_jaw_wing_form"));
    }

    @Test
    void grabEscapeKeyWhenNotGrabbed() {
        class_3222 player = game.join("FreeFred");
        class_310 client = TestGame.client(player);

        tap(client, "key.galdelix.grab_escape");

        assertEquals("You are not being grabbed by a Titan.", player.lastMessage("actionbar"));
    }

    @Test
    void settingsPanelIsReadOnlyForNonOperatorsAndTheServerRefusesThem() {
        class_3222 player = game.join("NoOpOla");
        class_310 client = TestGame.client(player);

        // A non-operator still opens the panel: it shows VIEW ONLY, the Server tab works, and
        // clickButton returns false for Save server settings.
        open(client, "key.galdelix.settings", AdminSettingsScreen.class);
        assertTrue(client.screenTexts().contains("VIEW ONLY"), client.screenTexts()::toString);
        assertTrue(client.clickButton("Server"));
        assertFalse(client.clickButton("Save server settings"));

        // Hand-built packet with arbitrary values, so the message shows the server refusing even
        // without the screen.
        ClientPlayNetworking.send(new UpdateSettingsPacket("{}", "{}", "{}", false, false, false, false, false, false,
                0, false, false, 5, 5, false));
        assertEquals("Only operators can change server settings.", player.lastMessage("actionbar"));
    }

    @Test
    void settingsPanelRejectsABadNumberWithoutSending() {
        class_3222 admin = game.op("BadNumBo");
        class_310 client = TestGame.client(admin);
        // Kept to prove afterwards that the rejected input never reached the config.
        int before = GaldeLixConfig.server.titanFearKillsForImmunity;

        open(client, "key.galdelix.settings", AdminSettingsScreen.class);
        assertTrue(client.clickButton("Server"));
        client.typeText("x"); // the tab button holds the focus: the text goes to the first field ("15x")
        assertTrue(client.clickButton("Save server settings"));

        // The screen names the rejected field.
        assertTrue(client.screenTexts().contains("Invalid number: Titan Fear Kills For Immunity"), client.screenTexts()::toString);
        assertEquals(before, GaldeLixConfig.server.titanFearKillsForImmunity);
        // No action-bar reply, as the test expects nothing to be sent.
        assertNull(admin.lastMessage("actionbar"));
    }

    @Test
    void tooLongSkinUrlIsRefused() {
        class_3222 player = game.join("LongLuc");
        class_310 client = TestGame.client(player);

        open(client, "key.galdelix.custom_skin", CustomSkinScreen.class);
        // "file:/" plus 600 letters gives a 606-character URL.
        client.textFields().get(0).method_1852("file:/" + "a".repeat(600));
        client.clickButton("screen.galdelix.custom_skin.apply");

        assertEquals("\u00a7cSkin URL is too long!", player.messages("chat").getLast());
        // And no skin is stored under the player's method_5667 key.
        assertFalse(GaldeLixMod.CUSTOM_SKINS.containsKey(player.method_5667()));
    }

    @Test
    void aSecondDivisionIsRefused() {
        class_3222 player = game.join("TwiceTea");
        TestGame.client(player);

        // getId gives ordinals 1 and 3; the second packet is answered with has_division and
        // SURVEY_CORPS stays.
        ClientPlayNetworking.send(new SetDivisionPacket(DivisionType.SURVEY_CORPS.getId()));
        ClientPlayNetworking.send(new SetDivisionPacket(DivisionType.MILITARY_POLICE.getId()));

        assertEquals("message.galdelix.rank.has_division", player.messages("chat").getLast());
        assertEquals(DivisionType.SURVEY_CORPS, PlayerRankData.get(player).getDivision());
    }

    @Test
    void consciousnessViewNeedsARiddenShifterTitan() {
        // Only the client is kept, so the message is read from its field_1724.
        class_310 client = TestGame.client(game.join("NoMindMax"));

        tap(client, "key.galdelix.titan_consciousness");

        assertEquals("message.galdelix.consciousness.requires_titan", client.field_1724.lastMessage("actionbar"));
    }

    @Test
    void anEmptyDialogueAnswerIsNotSent() {
        class_3222 player = game.op("QuietQuin");
        class_310 client = game.meetTheFriends(player);

        for (int i = 0; i < 5; i++) client.pressKeyCode(GLFW.GLFW_KEY_ENTER); // up to the name question
        // An all-space answer, which the screen must not send.
        client.typeText("   ");
        client.pressKeyCode(GLFW.GLFW_KEY_ENTER);

        // Nothing is stored, and the dialogue stays open on the YOUR NAME question.
        assertEquals("", PlayerStoryData.get(player).chosenName());
        assertInstanceOf(InteractiveDialogueScreen.class, client.field_1755);
        assertTrue(client.screenTexts().contains("YOUR NAME"), client.screenTexts()::toString);
    }
}
