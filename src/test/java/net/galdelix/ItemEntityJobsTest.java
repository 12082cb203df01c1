/*
 * Runs the mod's item and entity jobs end to end. Items are taken by id, then placed, used on
 * blocks or entities, or driven by keys on a test client, with server ticks between steps so both
 * sides catch up. Each test ends by reading server or client state rather than trusting the
 * action: chat keys, the ridden entity, positions, velocities, stored powers or a watcher's
 * animation. Each player's client is created before its keys are pressed or packets are sent.
 */
package net.galdelix;

import static net.galdelix.TestGame.WASD;
import static net.galdelix.TestGame.bindVmeHooks;
import static net.galdelix.TestGame.give;
import static net.galdelix.TestGame.only;
import static net.galdelix.TestGame.place;
import static net.galdelix.TestGame.press;
import static net.galdelix.TestGame.sneak;
import static net.galdelix.TestGame.tap;
import static net.galdelix.TestGame.useOnBlock;
import static net.galdelix.TestGame.weaken;
import static net.galdelix.TestGame.wearParachute;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.List;

import daot.DannysAot;
import daot.TitanPowerData;
import daot.TitanPowerType;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.galdelix.data.PlayerFamilyData;
import net.galdelix.data.OdmTraversalMode;
import net.galdelix.entity.GaldeLixEntities;
import net.galdelix.entity.MarleyAirshipEntity;
import net.galdelix.entity.VMEMarkerEntity;
import net.galdelix.family.FamilyType;
import net.galdelix.handler.PowerSyringeHandler;
import net.galdelix.handler.VMEChallengeClientHandler;
import net.galdelix.item.ParachuteItem;
import net.galdelix.network.OdmTraversalStatePacket;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1646;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;

/** Jobs D1-D7: a player uses the mod's items (taken from the item registry by id) on air, blocks and entities. */
class ItemEntityJobsTest {

    private final TestGame game = new TestGame();

    @Test
    void d1VmeMarkerHooksAndBalanceGameEndInAMasteredTest() {
        class_3222 player = game.join("VmeVera");
        class_310 client = TestGame.client(player);
        VMEMarkerEntity marker = place(player, "vme_marker_spawn_egg", 0, 60, 3, VMEMarkerEntity.class);
        // Both hooks are bound with the selector before the ready check; on failure the assertion
        // prints the chat log.
        bindVmeHooks(client, marker, "vme_hook_selector", -3, 3);
        assertTrue(marker.isReady(), player.messages("chat")::toString);
        // Emptying the main hand makes the next interaction start the test; holding the selector
        // instead gets the hook-selection answer checked in the rules test.
        player.method_6122(class_1268.field_5808, class_1799.field_8037);
        player.interactEntity(marker, class_1268.field_5808);
        assertTrue(player.messages("chat").contains("message.galdelix.vme_test.started"), player.messages("chat")::toString);

        game.server.tick(10); // the first key reaches the client with the periodic sync
        client.tick(); // the challenge's client sees every key up before the first press (it only notes keys in a challenge)
        // Each round presses the key the client currently expects; the bound of 20 only stops a
        // runaway loop, and the mastered message decides the outcome.
        for (int i = 0; i < 20 && VMEChallengeClientHandler.isInChallenge(); i++) {
            press(client, WASD[VMEChallengeClientHandler.getCurrentExpectedKey()]);
        }
        assertTrue(player.messages("chat").contains("message.galdelix.vme_test.mastered"), player.messages("chat")::toString);
    }

    @Test
    void d2AirshipBackpackSpawnsAShipThatBoardsFliesAndClosesItsDoor() {
        class_3222 player = game.join("ShipSiegfried");
        class_310 client = TestGame.client(player);
        MarleyAirshipEntity ship = place(player, "marley_airship_backpack", 0, 63, 0, MarleyAirshipEntity.class);

        player.interactEntity(ship, class_1268.field_5808);
        game.server.tick(60);
        // After 60 ticks the player rides the ship, and boarding leaves its door open.
        assertEquals(ship, player.method_5854());
        assertTrue(ship.isDoorOpen());

        double z = ship.method_23321();
        client.pressKey("key.forward");
        client.tick();
        game.server.tick(10);
        client.releaseKey("key.forward");
        // Forward held for one client tick and ten server ticks must shift z by more than 0.01.
        assertNotEquals(z, ship.method_23321(), 0.01);

        double x = ship.method_23317();
        z = ship.method_23321();
        double yaw = Math.toRadians(ship.method_36454());
        client.pressKey("key.right");
        client.tick();
        game.server.tick(10);
        client.releaseKey("key.right");
        // Projects the move (dx, dz) on the direction (-cos yaw, -sin yaw), which this test takes
        // as the ship's right; for example with yaw 0 a move of dx = -1, dz = 0 gives rightward =
        // 1.
        double rightward = -(ship.method_23317() - x) * Math.cos(yaw) - (ship.method_23321() - z) * Math.sin(yaw);
        assertTrue(rightward > 0.5, "drifted " + rightward + " to the right"); // it turns right and drifts that way

        tap(client, "key.galdelix.marley_airship_door");
        game.server.tick(60);
        // The pilot's door key closes the door within 60 ticks.
        assertFalse(ship.isDoorOpen());
    }

    @Test
    void d3ParachuteKeyDeploysItAndSlowsTheFall() {
        class_3222 player = game.op("ChuteChris");
        class_310 client = TestGame.client(player);
        class_1799 chute = wearParachute(player);
        assertInstanceOf(ParachuteItem.class, chute.method_7909());
        // A result of 1 means the teleport ran; the ten ticks that follow start the fall before
        // the key is tapped.
        assertEquals(1, game.run(player, "tp 0.5 100 0.5"));
        game.server.tick(10);

        tap(client, "key.galdelix.deploy_parachute");
        // The deployed flag is checked straight after the tap, with no server tick in between.
        assertTrue(ParachuteItem.isDeployed(chute));
        game.server.tick(10);
        // Ten ticks later the checked velocity component must stay above -0.2, the slowed fall; on
        // failure the message prints the whole velocity.
        assertTrue(player.method_18798().field_1351 > -0.2, player.method_18798()::toString);
        game.server.tick(200);
        assertTrue(player.method_24828());
    }

    @Test
    void d4PoweredVillagerEggSpawnsAVillagerHoldingItsPower() {
        class_3222 player = game.join("EggElke");
        class_1799 egg = give(player, "beast_villager_spawn_egg");
        useOnBlock(player, 2, 63, 2);

        class_1646 villager = only(player, class_1646.class);
        // The power is looked up in the world's TitanPowerData by the villager's UUID, not on the
        // villager itself.
        assertEquals(TitanPowerType.BEAST, TitanPowerData.get(player.method_51469()).getPower(villager.method_5667()));
        // The stack is empty afterwards, so using the egg consumed it.
        assertTrue(egg.method_7960());
    }

    @Test
    void d5SyringeExtractsAPowerAndAnotherPlayerInheritsIt() {
        class_3222 donor = game.join("SyrDonor");
        class_3222 medic = game.op("SyrMedic");
        game.server.runCommand("daot shifter set SyrDonor armored");
        // The donor needs all three effects before the syringe takes anything; each effect command
        // must return 1.
        for (String effect : List.of("slowness", "weakness", "mining_fatigue")) assertEquals(1, game.run(medic, "effect give SyrDonor " + effect + " 10"));
        medic.method_6122(class_1268.field_5808, new class_1799(DannysAot.EMPTY_SYRINGE));

        medic.interactEntity(donor, class_1268.field_5808);
        assertEquals("armored", PowerSyringeHandler.getPower(medic.method_6047()).orElseThrow());
        // Extraction moves the power: the syringe names armored and the donor no longer lists it.
        assertFalse(donor.method_5752().contains("armored"));

        sneak(TestGame.client(medic), true);
        medic.useItem(class_1268.field_5808);
        // With sneaking on, using the filled syringe injects it into the holder, who then lists
        // armored, and leaves an empty syringe.
        assertTrue(medic.method_5752().contains("armored"), medic.method_5752()::toString);
        assertTrue(medic.method_6047().method_31574(DannysAot.EMPTY_SYRINGE));
    }

    @Test
    void d6RerollGivesAFamilyApgSuitCountsAsOdmGear() {
        class_3222 player = game.join("GunGerd");
        // A second player's client is the watcher, because the animation is checked as another
        // client sees it.
        class_310 watcher = TestGame.client(game.join("GunGisela"));
        TestGame.client(player);
        give(player, "family_reroll");
        player.useItem(class_1268.field_5808);
        assertNotEquals(FamilyType.NONE, PlayerFamilyData.get(player).getFamily());
        assertTrue(player.method_6047().method_7960());

        give(player, "apg_suit_chestplate");
        player.useItem(class_1268.field_5808);
        // The client's landing detection asks Danny's AoT whether ODM gear is worn, which the APG suit is not (only the
        // server's approval counts it): the roll packet the client sends after an ODM landing is sent directly.
        ClientPlayNetworking.send(new OdmTraversalStatePacket(OdmTraversalMode.ROLL_FORWARD.ordinal()));
        // The watcher showing roll_forward means the server accepted the roll from the APG suit
        // wearer and passed it on.
        assertEquals("roll_forward", TestGame.traversalAnimationShown(watcher, player));
    }

    @Test
    void d7EveryEntityTypeOfTheModSpawnsAndTicks() throws IllegalAccessException {
        class_3218 world = game.server.getOverworld();
        int spawned = 0;
        for (Field field : GaldeLixEntities.class.getFields()) {
            // Reads each public field of GaldeLixEntities and goes on only with those holding an
            // entity type.
            if (!(field.get(null) instanceof class_1299<?> type)) continue;
            class_1297 entity = type.method_5883(world);
            // Spawns are spaced 40 blocks apart along x at height 64; the field name labels any
            // spawn the world refuses.
            entity.method_5808(spawned * 40.0, 64, 0, 0, 0);
            assertTrue(world.method_8649(entity), field.getName());
            spawned++;
        }
        game.server.tick(40);
        // Forty ticks run all spawned entities; more than 50 types must have been found, so a
        // reflection pass that found nothing cannot succeed.
        assertTrue(spawned > 50, "types: " + spawned);
    }
}
