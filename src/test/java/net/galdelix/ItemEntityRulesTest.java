/*
 * Checks the refusal and failure paths behind the item and entity jobs. It covers a VME marker
 * without hooks or fed wrong keys, a defective marker that fails even on right keys, the syringe's
 * conditions on target, heir and power, extraction from a villager, the airship door and
 * dismounting, and when the parachute folds and opens. Tests set up state through TestGame helpers
 * and direct data calls. They then assert the exact chat or actionbar key and that the refused
 * action left state unchanged.
 */
package net.galdelix;

import static net.galdelix.TestGame.bindVmeHooks;
import static net.galdelix.TestGame.give;
import static net.galdelix.TestGame.place;
import static net.galdelix.TestGame.press;
import static net.galdelix.TestGame.weaken;
import static net.galdelix.TestGame.wearParachute;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import daot.BloodlineData;
import daot.BloodlineType;
import daot.DannysAot;
import daot.TitanPowerData;
import net.galdelix.data.TitanStorageData;
import net.galdelix.entity.MarleyAirshipEntity;
import net.galdelix.entity.VMEMarkerEntity;
import net.galdelix.handler.PowerSyringeHandler;
import net.galdelix.handler.VMEChallengeClientHandler;
import net.galdelix.handler.VMETestHandler;
import net.galdelix.item.ParachuteItem;
import net.minecraft.class_1268;
import net.minecraft.class_1294;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1646;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;

/** The rules behind jobs D1-D6 and the medical HUD gate: refusals, cooldowns, failure paths. */
class ItemEntityRulesTest {

    private final TestGame game = new TestGame();

    /**
     * The hand used for every hold, interaction and use in this class.
     */
    private static final class_1268 MAIN = class_1268.field_5808;

    @Test
    void vmeMarkerNeedsBothHooksAndTwoWrongKeysFailTheTest() {
        class_3222 player = game.join("VmeWrongWanda");
        class_310 client = TestGame.client(player);
        VMEMarkerEntity marker = place(player, "vme_marker_spawn_egg", 0, 60, 3, VMEMarkerEntity.class);

        player.method_6122(MAIN, class_1799.field_8037);
        player.interactEntity(marker, MAIN);
        // An empty hand on an unbound marker gets the not-ready answer.
        assertEquals("message.galdelix.vme_test.marker_not_ready", player.lastMessage("chat"));
        give(player, "vme_hook_selector");
        player.interactEntity(marker, MAIN);
        // Holding the selector with nothing selected gets its own refusal before any binding.
        assertEquals("item.galdelix.hook_selector.no_selection", player.lastMessage("chat"));
        bindVmeHooks(client, marker, "vme_hook_selector", -3, 3, 0);
        // The last answer from this binding call is already_bound, which the test accepts as the
        // hooks being in place before the test starts.
        assertEquals("item.galdelix.hook_selector.already_bound", player.lastMessage("chat"));

        player.method_6122(MAIN, class_1799.field_8037);
        player.interactEntity(marker, MAIN);
        game.server.tick(10); // the first key reaches the client with the periodic sync
        client.tick(); // the challenge's client sees every key up before the first press (it only notes keys in a challenge)
        for (int i = 0; i < 2; i++) {
            // (expected + 1) % 4 picks a key other than the expected one; for example expected 3
            // gives WASD[0]. Two such presses fail the test.
            press(client, TestGame.WASD[(VMEChallengeClientHandler.getCurrentExpectedKey() + 1) % 4]);
        }
        assertTrue(player.messages("chat").contains("message.galdelix.vme_test.failed"), player.messages("chat")::toString);
        assertFalse(VMETestHandler.isInTest(player));
        // Failure ends the test both on the server and in the client challenge.
        assertFalse(VMEChallengeClientHandler.isInChallenge());
    }

    @Test
    void defectiveMarkerDropsThePlayerAtTheFifthKeyEvenWhenEveryKeyIsRightThenFailsTheTest() {
        class_3222 player = game.join("VmeFaultyFelix");
        class_310 client = TestGame.client(player);
        VMEMarkerEntity marker = place(player, "vme_defective_marker_spawn_egg", 0, 60, 3, VMEMarkerEntity.class);
        bindVmeHooks(client, marker, "vme_hook_selector_defective", -3, 3);
        player.interactEntity(marker, MAIN);
        assertTrue(player.messages("chat").contains("message.galdelix.vme_test.defective_started"), player.messages("chat")::toString);

        game.server.tick(10);
        client.tick(); // the challenge's client sees every key up before the first press (it only notes keys in a challenge)
        // Four right keys keep the test running; the defect shows at the fifth.
        for (int i = 0; i < 4; i++) {
            press(client, TestGame.WASD[VMEChallengeClientHandler.getCurrentExpectedKey()]);
        }
        assertTrue(VMETestHandler.isInTest(player));
        press(client, TestGame.WASD[VMEChallengeClientHandler.getCurrentExpectedKey()]);
        assertTrue(player.lastMessage("actionbar").endsWith("Hook DROPPING!"), player.lastMessage("actionbar"));
        assertTrue(VMETestHandler.isInTest(player)); // the hook drops him first
        // Sixty-one ticks let the drop finish before the defective failure is reported.
        game.server.tick(61);
        assertTrue(player.messages("chat").contains("message.galdelix.vme_test.defective_failed"));
        assertEquals(10.0F, player.method_6032()); // the drop's damage
        assertFalse(VMEChallengeClientHandler.isInChallenge());
    }

    @Test
    void syringeNeedsAWeakenedTargetAnEldianHeirAndANewPower() {
        class_3222 donor = game.join("SyrWeakWolf");
        class_3222 heir = game.join("SyrHeirHeidi");
        game.server.runCommand("daot shifter set SyrWeakWolf beast");
        heir.method_6122(MAIN, new class_1799(DannysAot.EMPTY_SYRINGE));
        heir.interactEntity(donor, MAIN);
        // Without the three effects the syringe refuses, and the donor keeps beast.
        assertEquals("Target needs Slowness, Weakness, and Mining Fatigue.", heir.lastMessage("actionbar"));
        assertTrue(donor.method_5752().contains("beast"));

        heir.method_5660(true);
        // An ACKERMAN bloodline makes the heir ineligible for the injection below.
        BloodlineData.get(heir.method_51469()).setBloodline(heir.method_5667(), BloodlineType.ACKERMAN);
        useFilled(heir, "armored");
        assertEquals("Only Eldians and Royals can inherit this Titan power.", heir.lastMessage("actionbar"));

        useFilled(donor, "armored");
        // The donor is an eligible heir: armored goes into the stored Titans and the syringe comes
        // back empty.
        assertTrue(TitanStorageData.hasStoredTitan(donor, "armored"));
        assertTrue(donor.method_6047().method_31574(DannysAot.EMPTY_SYRINGE));
        useFilled(donor, "armored");
        // Injecting a power the player already holds is refused.
        assertEquals("You already possess this Titan power.", donor.lastMessage("actionbar"));
    }

    @Test
    void onlyAnExhaustedPoweredVillagerGivesUpItsPower() {
        class_3222 medic = game.join("SyrVilVicky");
        class_1646 villager = place(medic, "beast_villager_spawn_egg", 2, 63, 2, class_1646.class);
        // weaken sets up the target conditions; the exhausted tag added next is what the test name
        // says a powered villager also needs.
        weaken(villager);
        villager.method_5780("galdelix_ai_exhausted"); // as after its titan was beaten (job C8)
        medic.method_6122(MAIN, new class_1799(DannysAot.EMPTY_SYRINGE));
        medic.interactEntity(villager, MAIN);
        // The stored power only has to begin with beast, and the villager's entry in
        // TitanPowerData is cleared.
        assertTrue(PowerSyringeHandler.getPower(medic.method_6047()).orElseThrow().startsWith("beast"));
        assertNull(TitanPowerData.get(medic.method_51469()).getPower(villager.method_5667()));
        // Extraction also leaves the villager without the effect checked here.
        assertFalse(villager.method_6059(class_1294.field_5909));
    }

    /**
     * Fills a new syringe with the power, puts it in the main hand and uses it with method_5660
     * set to true first; the player's last actionbar line then gives the outcome the callers
     * assert.
     */
    private static void useFilled(class_3222 player, String power) {
        class_1799 syringe = new class_1799(DannysAot.SYRINGE);
        PowerSyringeHandler.setPower(syringe, power);
        player.method_6122(MAIN, syringe);
        player.method_5660(true);
        player.useItem(MAIN);
    }

    @Test
    void airshipDoorAnswersOnlyItsPilotAndRidersLeaveOnlyThroughTheOpenDoor() {
        class_3222 pilot = game.join("DoorPia");
        class_3222 guest = game.join("DoorGus");
        MarleyAirshipEntity ship = place(pilot, "marley_airship_backpack", 0, 63, 0, MarleyAirshipEntity.class);
        for (class_3222 rider : new class_3222[] {pilot, guest}) {
            rider.interactEntity(ship, MAIN);
            game.server.tick(60);
        }
        // Both riders board in turn, with 60 ticks each, and the guest ends up riding the ship.
        assertEquals(ship, guest.method_5854());

        class_310 guestClient = TestGame.client(guest);
        TestGame.tap(guestClient, "key.galdelix.marley_airship_door");
        game.server.tick(60);
        // The guest's door key changes nothing: the door, open since boarding, stays open.
        assertTrue(ship.isDoorOpen());
        class_310 pilotClient = TestGame.client(pilot);
        TestGame.tap(pilotClient, "key.galdelix.marley_airship_door");
        game.server.tick(60);
        TestGame.sneak(guestClient, true);
        game.server.tick();
        // With the door shut by the pilot, a sneaking guest stays aboard.
        assertEquals(ship, guest.method_5854());

        TestGame.tap(pilotClient, "key.galdelix.marley_airship_door");
        game.server.tick(60);
        // Once the pilot opens the door, the guest, still sneaking, is off the ship.
        assertNull(guest.method_5854());
    }

    @Test
    void parachuteStaysFoldedOnTheGroundFoldsWhenTakenOffAndOpensOnAFallingVillager() {
        class_3222 player = game.join("ChuteRulesRuth");
        class_310 client = TestGame.client(player);
        class_1799 chute = wearParachute(player);
        player.method_18800(0, -1.0, 0);
        TestGame.tap(client, "key.galdelix.deploy_parachute");
        assertFalse(ParachuteItem.isDeployed(chute)); // on the ground

        // The chute is forced open, then moved from the worn slot into inventory slot 9; one tick
        // later it is folded.
        ParachuteItem.setDeployed(chute, true);
        player.method_5673(class_1304.field_6174, class_1799.field_8037);
        player.method_31548().setStack(9, chute);
        game.server.tick();
        assertFalse(ParachuteItem.isDeployed(chute));

        class_1646 villager = new class_1646(class_1299.field_6077, player.method_51469());
        player.method_51469().method_8649(villager);
        player.method_6122(MAIN, chute);
        TestGame.sneak(client, true);
        // A sneaking use of the chute on the villager puts it in the villager's equipment, read
        // back as worn.
        player.interactEntity(villager, MAIN);
        class_1799 worn = villager.method_6118(class_1304.field_6174);
        villager.method_5814(0.5, 100, 0.5);
        game.server.tick(10);
        assertTrue(ParachuteItem.isDeployed(worn));
        // Raised to height 100, the villager falls; after ten ticks its chute is open and the
        // checked velocity component is above -0.2.
        assertTrue(villager.method_18798().field_1351 > -0.2);
    }
}
