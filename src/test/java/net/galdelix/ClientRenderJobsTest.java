/*
 * Sets up state on the server, renders the client's HUD, and searches the class_332 that renderHud
 * returns, which lists drawn texts and textures and counts fills. Server changes usually need a
 * server tick and a client tick before rendering, and the story test waits on wall-clock time with
 * Thread.sleep. The last test builds every entity renderer the dispatcher lists and counts those
 * whose entity id has the galdelix namespace.
 */
package net.galdelix;

import static net.galdelix.TestGame.lethal;
import static net.galdelix.TestGame.tap;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;

import daot.SmallTitanEntity;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.galdelix.client.VillagerParachuteLayer;
import net.galdelix.client.consciousness.ConsciousnessMusclesLayer;
import net.galdelix.data.PlayerSkillData;
import net.galdelix.medical.MedicalManager;
import net.galdelix.network.AssignNonShifterAbilityPacket;
import net.minecraft.class_1268;
import net.minecraft.class_1299;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3222;
import net.minecraft.class_3966;
import net.minecraft.class_5617;
import net.minecraft.class_7923;
import net.minecraft.class_898;
import net.minecraft.class_922;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Jobs E1-E2: the mod's HUD renderers draw through the client's HUD, and its entity renderers are built. */
class ClientRenderJobsTest {

    private final TestGame game = new TestGame();

    /**
     * Passes when any drawn text contains the fragment, so translation keys followed by arguments
     * still match. The failure message lists every drawn text.
     */
    private static void assertDrawn(class_332 hud, String text) {
        assertTrue(hud.texts.stream().anyMatch(t -> t.contains(text)), () -> text + " not in " + hud.texts);
    }

    @Test
    void e1TitanXpBarShowsTheSyncedLevel() {
        class_3222 player = game.op("XpXaver");
        class_310 client = TestGame.client(player);
        game.run(player, "/galdelix setlevel XpXaver 3");
        // The client tick brings the new level over before rendering, and the level must be drawn
        // as the exact text "3".
        client.tick();

        class_332 hud = client.renderHud();
        assertTrue(hud.textures.contains("galdelix:textures/gui/xpbar_background.png"), hud.textures::toString);
        assertTrue(hud.texts.contains("3"), hud.texts::toString);
    }

    @Test
    void e1NonShifterBarShowsTheSlottedAbilityAndEmptySlots() {
        class_3222 player = game.join("BarBettina");
        class_310 client = TestGame.client(player);
        TestGame.holdBlades(player);
        PlayerSkillData.get(player).setUnlockedNonShifterAbilities(List.of("blade_parry"));
        game.server.tick();
        // Assigns slot 1 from the client side without opening the loadout screen.
        ClientPlayNetworking.send(new AssignNonShifterAbilityPacket(1, "blade_parry"));

        tap(client, "key.galdelix.non_shifter_ability_bar");
        class_332 hud = client.renderHud();
        assertTrue(hud.textures.stream().anyMatch(t -> t.contains("blade_parry")), hud.textures::toString);
        // Exactly eight "-" texts are expected besides the parry icon, which is found by texture
        // name.
        assertEquals(8, Collections.frequency(hud.texts, "-"), hud.texts::toString);
    }

    @Test
    void e1TitanAbilityBarReplacesDannysBarWhileRidingOwnTitan() {
        class_3222 player = game.server.addPlayer("BarTheo", TestGame::client); // connected before the join syncs
        class_310 client = class_310.forPlayer(player);
        game.rideAttackTitan(player);
        game.server.tick();
        client.tick();

        class_332 hud = client.renderHud();
        // The unselected slot texture must appear exactly nine times.
        assertEquals(9, Collections.frequency(hud.textures, "dannys-aot:textures/gui/abilities_slot_unselected.png"), hud.textures::toString);
    }

    @Test
    void e1MedicalHudShowsTheInjuryWithTheSystemActivated() {
        class_3222 player = game.join("MedMarta");
        class_310 client = TestGame.client(player);
        MedicalManager.activateSystem(game.server);

        player.method_5643(player.method_48923().method_48827(), 19.0F); // at 19 the injury chance reaches 1
        // Two server ticks, then a client tick, before the HUD is rendered.
        game.server.tick(2);
        client.tick();

        class_332 hud = client.renderHud();
        assertDrawn(hud, "hud.galdelix.medical.title");
        assertDrawn(hud, "hud.galdelix.medical.pain.");
    }

    @Test
    void e1ReviveBarNamesTheDownedPlayerInSight() {
        class_3222 downed = game.join("ReviveRosa");
        class_3222 helper = game.join("ReviveRudi");
        class_310 client = TestGame.client(helper);
        lethal(downed);
        helper.method_6122(class_1268.field_5808, new class_1799(GaldeLixMod.BANDAGE));
        // field_1765 is set to an entity hit on the downed player at its method_19538, so the HUD
        // has that player in sight while the helper holds a bandage.
        client.field_1765 = new class_3966(downed, downed.method_19538());
        game.server.tick();
        client.tick();

        // The revive text must carry the downed player's name as its argument.
        assertDrawn(client.renderHud(), "hud.galdelix.revive.hold ReviveRosa");
    }

    @Test
    void e1StoryHudShowsTheFirstQuest() throws InterruptedException {
        class_3222 player = game.join("StoryStella");
        class_310 client = TestGame.client(player);
        game.run(player, "startstorymode");
        game.server.tick();
        client.tick();

        // The story HUD runs on wall-clock time. After 100 ms only the start card shows; after
        // another 2200 ms the quest text must be drawn.
        Thread.sleep(100);
        class_332 startCard = client.renderHud();
        assertDrawn(startCard, "Meet Eren and friends");
        assertTrue(startCard.texts.stream().noneMatch(t -> t.contains("Find Eren")), startCard.texts::toString); // fades in after the card
        Thread.sleep(2200);
        assertDrawn(client.renderHud(), "Find Eren, Mikasa, and Armin");
    }

    @Test
    void e1OverlaysForTitanFearAndBorrowedConsciousnessTransfer() {
        class_3222 player = game.op("FearFrida");
        class_310 client = TestGame.client(player);
        // Baseline fill count with no titan near, so the summoned titan is measured as at least 24
        // extra fills.
        int plainFills = client.renderHud().fills;

        assertEquals(1, game.run(player, "summon dannys-aot:small_titan 0.5 64 8.5"));
        client.tick(10);
        int fearFills = client.renderHud().fills;
        assertTrue(fearFills >= plainFills + 24, plainFills + " -> " + fearFills);
        // The titan is removed with method_31472, and 40 client ticks pass before the transfer
        // part begins.
        TestGame.only(player, SmallTitanEntity.class).method_31472();
        client.tick(40);

        game.server.runCommand("daot shifter set FearFrida attack");
        game.server.runCommand("daot shifter add FearFrida armored");
        game.shiftInControl(client, player, "attack");
        tap(client, "key.galdelix.titan_skills");
        // Matched by a text fragment rather than the full ability name.
        assertTrue(client.clickText("Consciousness Tr"), () -> client.screenTexts().toString());
        assertTrue(client.clickText("-")); // the Attack Titan's first empty slot: 5
        client.pressKeyCode(GLFW.GLFW_KEY_ESCAPE);
        tap(client, "key.dannys-aot.shifter_ability_5");
        assertDrawn(client.renderHud(), "hud.galdelix.borrowed_consciousness.transfer");
    }

    @Test
    void e2EveryEntityRendererIsBuiltWithTheFeatureLayersOfTheMod() {
        class_5617.class_5618 context = class_5617.class_5618.create();
        class_898 dispatcher = class_310.method_1551().method_1561();
        int mod = 0;
        for (class_1299<?> type : class_898.rendererTypes()) {
            assertNotNull(dispatcher.build(type, context), type::toString);
            // A type counts as the mod's when the method_12836 of its method_10221 id equals
            // "galdelix"; at least 50 are required.
            if (class_7923.field_41177.method_10221(type).method_12836().equals("galdelix")) mod++;
        }
        assertTrue(mod >= 50, "galdelix renderers: " + mod);
        // Two existing types are built again and cast to class_922 to check the mod's layers in
        // their feature lists: the parachute layer on field_6077 and the muscles layer on
        // field_6097.
        assertTrue(((class_922<?, ?>) dispatcher.build(class_1299.field_6077, context)).features().stream().anyMatch(VillagerParachuteLayer.class::isInstance));
        assertTrue(((class_922<?, ?>) dispatcher.build(class_1299.field_6097, context)).features().stream().anyMatch(ConsciousnessMusclesLayer.class::isInstance));
    }
}
