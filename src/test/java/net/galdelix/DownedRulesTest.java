/*
 * Checks the downed-state rules, one scenario per test, each on its own TestGame. Each test joins
 * named players, sets any game rules before calling lethal, and then steps server or client ticks.
 * It then checks DownedPlayerHandler.isDowned, whether the player is alive or dead, and the last
 * actionbar message.
 */
package net.galdelix;

import static net.galdelix.TestGame.lethal;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.galdelix.entity.FoundingTitanEntity;
import net.galdelix.handler.DownedPlayerHandler;
import net.galdelix.network.ReviveIntentPacket;
import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;

/** Rules behind job C1 (downed, revive, bleed-out, give up) and the lethal-damage alternatives (no revive rule, forced shift). */
class DownedRulesTest {

    /**
     * JUnit builds a new instance for each test method by default, so every test gets its own
     * game.
     */
    private final TestGame game = new TestGame();

    @Test
    void bleedingOutAtTheEndOfTheTimerKills() {
        class_3222 player = game.join("BleedOut");
        game.setRule("springPlayerBleedOutSeconds", "5");
        lethal(player);
        // A bleed-out of 5 seconds is 100 ticks at 20 a second. After 99 ticks the player must
        // still be downed and alive, and the one tick after these asserts is the 100th, which ends
        // it.
        game.server.tick(99);
        assertTrue(DownedPlayerHandler.isDowned(player));
        assertTrue(player.method_5805());

        game.server.tick();
        assertTrue(player.method_29504());
        assertFalse(DownedPlayerHandler.isDowned(player));
        assertEquals("message.galdelix.downed.bled_out", player.lastMessage("actionbar"));
    }

    @Test
    void giveUpOnTheDownedScreenDies() {
        class_3222 player = game.join("GiveUpGus");
        class_310 client = TestGame.client(player);
        lethal(player);
        // The client tick comes before the click, so the downed screen is open when clickButton
        // looks for the give-up button; clickButton returns whether it found one.
        client.tick();

        assertTrue(client.clickButton("screen.galdelix.downed.give_up"));
        assertTrue(player.method_29504());
        assertEquals("message.galdelix.downed.gave_up", player.lastMessage("actionbar"));
    }

    @Test
    void reviveIntentsWithoutABandageOrFromAfarDoNothing() {
        class_3222 downed = game.join("NoBandDan");
        class_3222 empty = game.join("NoBandEd");
        class_3222 far = game.join("NoBandFay");
        // A 1-second revive is 20 ticks, so 30 intents sent one a tick outlast it. If the player
        // is still downed afterwards, the intents were refused; they were not simply too short.
        game.setRule("springPlayerReviveSeconds", "1");
        // Only far holds a bandage, and far is moved 10 blocks along x, so each helper fails for
        // one reason: empty has no bandage and far is out of reach.
        far.method_6122(class_1268.field_5808, new class_1799(GaldeLixMod.BANDAGE));
        far.method_5814(far.method_23317() + 10, far.method_23318(), far.method_23321());
        lethal(downed);

        for (class_3222 helper : new class_3222[] {empty, far}) {
            TestGame.client(helper);
            for (int i = 0; i < 30; i++) {
                ClientPlayNetworking.send(new ReviveIntentPacket(downed.method_5667(), true));
                game.server.tick();
            }
            // The helper's name is the failure message, so a failure shows which helper got
            // through.
            assertTrue(DownedPlayerHandler.isDowned(downed), helper.method_5477().getString());
        }
        // far still holds 1 bandage, so a refused intent used none.
        assertEquals(1, far.method_6047().method_7947());
    }

    @Test
    void downedPlayersCannotAttackAndFurtherDamageDoesNotKillThem() {
        class_3222 downed = game.join("WeakWes");
        class_3222 other = game.join("WeakOtto");
        lethal(downed);

        // Once downed, the attack leaves other at its full 20 health, and the second lethal leaves
        // downed alive and still downed.
        downed.attack(other);
        lethal(downed);

        assertEquals(20.0F, other.method_6032());
        assertTrue(downed.method_5805());
        assertTrue(DownedPlayerHandler.isDowned(downed));
    }

    @Test
    void withoutTheReviveRuleLethalDamageKills() {
        class_3222 player = game.join("NoRevRay");
        game.setRule("springPlayerRevive", "false");
        // With springPlayerRevive off there is no downed state, and the same hit kills within the
        // call, with no tick needed.
        lethal(player);
        assertTrue(player.method_29504());
        assertFalse(DownedPlayerHandler.isDowned(player));
    }

    @Test
    void forceShiftingTurnsLethalDamageIntoATransformation() {
        class_3222 player = game.join("ForceFoe");
        // The player is made a founding shifter before forceShifting is turned on. The hit then
        // leaves his health at the full 20 without downing him, and after 60 ticks method_5854
        // yields a FoundingTitanEntity.
        game.server.runCommand("daot shifter set ForceFoe founding");
        game.setRule("forceShifting", "true");
        lethal(player);

        assertEquals(20.0F, player.method_6032());
        assertFalse(DownedPlayerHandler.isDowned(player));
        game.server.tick(60);
        assertInstanceOf(FoundingTitanEntity.class, player.method_5854());
    }
}
