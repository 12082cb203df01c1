/*
 * Tests the gates and edge cases behind jobs C2 to C10. Most tests set up one condition, such as a
 * rule switched off, a flag set in advance, a medic who is not allowed or too far, or a medical
 * system left locked. They then assert that the feature holds back while the rest of the outcome
 * still happens, for example a kill still being counted. Each test runs on its own TestGame, with
 * server ticks stepped by hand before the assertions.
 */
package net.galdelix;

import static net.galdelix.TestGame.killTitan;
import static net.galdelix.TestGame.poweredVillager;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import daot.ArmoredTitanEntity;
import daot.SmallTitanEntity;
import daot.TitanPowerType;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.galdelix.data.PlayerRankData;
import net.galdelix.data.PlayerSkillData;
import net.galdelix.data.TitanStorageData;
import net.galdelix.handler.AIShifterHandler;
import net.galdelix.handler.FirstTransformationHandler;
import net.galdelix.medical.MedicalManager;
import net.galdelix.medical.MedicalProfile;
import net.galdelix.medical.MedicalState;
import net.galdelix.medical.PlayerMedicalData;
import net.galdelix.network.TitanTransformPacket;
import net.minecraft.class_1268;
import net.minecraft.class_1308;
import net.minecraft.class_1646;
import net.minecraft.class_1799;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;

/** Rules behind jobs C2-C10: kill credit, absorption gate, AI shifters, first transformation, instant shift, squads, medical. */
class GameplayRulesTest {

    private final TestGame game = new TestGame();

    @Test
    void aTitanKillIsCreditedOnceEvenWhenTheBodyUnloads() {
        class_3222 slayer = game.join("OnceOla");
        SmallTitanEntity titan = killTitan(slayer);
        // After 25 ticks the body is removed, and counts of 1 show the kill was credited only
        // once.
        game.server.tick(25);

        assertTrue(titan.method_31481());
        assertEquals(1, PlayerRankData.get(slayer).getTotalTitanKills());
        assertEquals(1, PlayerSkillData.get(slayer).getSkillPoints());
    }

    @Test
    void withoutSpringProgressionAKillGivesNoSkillPoint() {
        class_3222 slayer = game.join("NoProgPat");
        // Only the skill point depends on SpringProgression, and the kill count still rises to 1.
        game.setRule("SpringProgression", "false");
        killTitan(slayer);

        assertEquals(0, PlayerSkillData.get(slayer).getSkillPoints());
        assertEquals(1, PlayerRankData.get(slayer).getTotalTitanKills());
    }

    @Test
    void withoutAllowAbsorptionTitanTheWheelStaysEmpty() {
        class_3222 shifter = game.join("NoAbsAmy");
        // With absorption off, the wheel is still empty after 2 ticks, but the kill is counted.
        game.setRule("allowAbsorptionTitan", "false");
        ArmoredTitanEntity prey = game.killArmoredTitanWithOwnTitan(shifter);
        game.server.tick(2);

        assertTrue(prey.method_29504());
        assertTrue(TitanStorageData.getStoredTitans(shifter).isEmpty());
        assertEquals(1, PlayerRankData.get(shifter).getTotalTitanKills());
    }

    @Test
    void poweredVillagersTransformOnlyWhenHitLowAndAllowed() {
        class_3222 attacker = game.join("VillRuleVi");
        class_1646 bruised = poweredVillager(attacker, TitanPowerType.ATTACK);
        class_1646 barred = poweredVillager(attacker, TitanPowerType.ATTACK);

        // bruised takes 5 while AI shifters are still allowed, so only its health keeps it from
        // shifting. The rule goes off before barred takes 18. Healths of 20 - 5 = 15 and 20 - 18 =
        // 2 show both were hit, and after 45 ticks neither is removed and no tagged mob exists.
        bruised.method_5643(bruised.method_48923().method_48802(attacker), 5);
        game.setRule("allowAIShifters", "false");
        barred.method_5643(barred.method_48923().method_48802(attacker), 18);
        game.server.tick(45);

        assertEquals(15.0F, bruised.method_6032());
        assertEquals(2.0F, barred.method_6032());
        assertFalse(bruised.method_31481() || barred.method_31481());
        assertTrue(attacker.method_51469().method_8390(class_1308.class, null,
                mob -> mob.method_5752().contains(AIShifterHandler.AI_SHIFTER_TAG)).isEmpty());
    }

    @Test
    void onlyTheFirstTransformationIsUncontrolled() {
        class_3222 player = game.join("SecondSam");
        // Marking the first transformation done beforehand makes this ride a later one, which must
        // stay controlled and show no lost-control message.
        PlayerSkillData.get(player).markFirstTitanTransformationCompleted();
        game.rideAttackTitan(player);
        game.server.tick(5);

        assertFalse(FirstTransformationHandler.isUncontrolled(player));
        assertFalse(player.messages("actionbar").contains("You lost control of your Titan!"));
    }

    @Test
    void anInstantLowHealthShiftIsRefusedAtFullHealth() {
        class_3222 player = game.join("HealthyHal");
        // A client is attached before ClientPlayNetworking.send is used, and the player stays at
        // full health.
        TestGame.client(player);
        game.server.runCommand("daot shifter set HealthyHal attack");

        ClientPlayNetworking.send(new TitanTransformPacket(true, true));
        game.server.tick(60);

        // After the same 60 ticks that c5 waits, method_5854 is still null.
        assertNull(player.method_5854());
    }

    @Test
    void playersOutsideTheAttackersSquadTakeDamage() {
        class_3222 leader = game.join("FfGil");
        class_3222 outsider = game.join("FfOdo");
        // Golf holds only the leader, so the outsider is no squad mate.
        game.squad("Golf", leader);

        // The attack is made on the server player directly, and any health below 20 shows the
        // damage went through.
        leader.attack(outsider);

        assertTrue(outsider.method_6032() < 20.0F);
        assertFalse(leader.messages("chat").contains("message.galdelix.squad.friendly_fire"));
    }

    @Test
    void lockedMedicalSystemMakesNoInjuries() {
        class_3222 patient = game.join("LockLou");
        // The medical system is never activated here, so the bite does damage but records no
        // injury.
        game.biteByFalcoJaw(patient);

        assertTrue(patient.method_6032() < 20.0F);
        assertTrue(PlayerMedicalData.get(patient).allInjuries().isEmpty());
    }

    @Test
    void anOpenBiteWoundDrainsBloodEverySecond() {
        class_3222 patient = game.join("DrainDot");
        MedicalManager.activateSystem(game.server);
        game.biteByFalcoJaw(patient);
        MedicalProfile profile = PlayerMedicalData.get(patient);
        // The two rates are summed as the blood lost in one second, which is 20 ticks. Blood must
        // then read 100 minus that sum.
        float bleeding = profile.totalExternalBleedingRate() + profile.totalInternalBleedingRate();

        game.server.tick(20);

        assertEquals(100.0F - bleeding, profile.bloodLevel(), 1.0E-4F);
        // Any state other than HEALTHY passes.
        assertTrue(profile.state() != MedicalState.HEALTHY);
    }

    @Test
    void onlyAuthorisedMedicsWithinReachOpenAMedicalSession() {
        class_3222 patient = game.join("SessPat");
        class_3222 stranger = game.join("SessStan");
        // stranger is a plain join and farMedic is an op moved 10 blocks away, so each fails for
        // one reason, shown by its own actionbar key.
        class_3222 farMedic = game.op("SessFaro");
        MedicalManager.activateSystem(game.server);
        farMedic.method_5814(farMedic.method_23317() + 10, farMedic.method_23318(), farMedic.method_23321());

        for (class_3222 medic : new class_3222[] {stranger, farMedic}) {
            medic.method_6122(class_1268.field_5808, new class_1799(GaldeLixMod.MEDICAL_KIT));
            // Each medic tries to start a session through interactEntity, with the kit in the main
            // hand.
            medic.interactEntity(patient, class_1268.field_5808);
        }

        assertEquals("message.galdelix.medical.unauthorized", stranger.lastMessage("actionbar"));
        assertEquals("message.galdelix.medical.too_far", farMedic.lastMessage("actionbar"));
    }
}
