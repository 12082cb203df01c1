/*
 * Checks that three gates stay shut even for operators: transforming into a supporter Titan,
 * applying the hyper and tdxm skins, and unlocking the medical system by password. Each test acts
 * through TestGame as a player would (command, client packet, server ticks). It then asserts the
 * refusal, a chat line or a command result of 0, and also that the guarded state did not change,
 * so a gate that printed a refusal yet still acted would fail.
 */
package net.galdelix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import daot.DannysAot;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.galdelix.medical.MedicalManager;
import net.galdelix.network.TitanTransformPacket;
import net.minecraft.class_1799;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;

/** Gates F1-F3 stay shut: no supporter, no skin authorisation, no medical unlock. Player names avoid SupporterUtil's built-in ones. */
class GatesTest {

    private final TestGame game = new TestGame();

    @Test
    void f1NobodyIsASupporterEvenWithADevelopmentName() {
        class_3222 player = game.op("Dev");
        // Gives the player the supporter Titan first, so the transform request below asks for that
        // Titan.
        game.run(player, "/daot shifter set Dev support_catbeast");
        TestGame.client(player);
        ClientPlayNetworking.send(new TitanTransformPacket(true));
        // Forty ticks let the server handle the packet before the chat is read.
        game.server.tick(40);
        assertTrue(player.messages("chat").contains(
                "You do not have permission to transform into this Titan. Get supporter access on my PATREON"));
        assertNull(player.method_5854());
    }

    @Test
    void f2HyperAndCloakSkinsRefuseUnauthorisedPlayers() {
        class_3222 op = game.op("Player2");
        op.method_31548().setStack(0, new class_1799(DannysAot.ODM_BOOTS));
        assertEquals(0, game.run(op, "/daot skin apply hyper"));
        assertNull(op.method_6047().method_57824(DannysAot.ODM_BOOTS_SKIN));

        op.method_31548().setStack(0, new class_1799(DannysAot.CLOAK));
        assertEquals(0, game.run(op, "/daot skin apply tdxm"));
        assertNull(op.method_6047().method_57824(DannysAot.CLOAK_SKIN));
        // The op is outside the authorised set, so operator status alone does not open the skin
        // gate.
        assertFalse(DannysAot.HYPER_AUTHORIZED_UUIDS.contains(op.method_5667()));

        class_3222 player = game.join("SkinUser");
        player.method_31548().setStack(0, new class_1799(DannysAot.ODM_BOOTS));
        assertEquals(0, game.run(player, "/daot skin apply hyper"));
        assertNull(player.method_6047().method_57824(DannysAot.ODM_BOOTS_SKIN));
    }

    @Test
    void f3MedicalPasswordRefusesEveryPassword() {
        class_3222 op = game.op("PassOp");
        assertEquals(0, game.run(op, "/medicalpassword galdelix"));
        assertTrue(op.messages("chat").contains("Wrong password: the medical system stays locked."));
        // The refusal must leave the system disabled, not just print the message.
        assertFalse(MedicalManager.isSystemEnabled());
    }
}
