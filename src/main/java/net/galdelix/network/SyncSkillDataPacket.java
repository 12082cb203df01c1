/*
 * Carries a full snapshot of one player's skill progression, plus the movement tuning values that
 * depend on it, to that player. create reads the player's saved data and the shared config,
 * picking the gas, mobility and combined tiers that match the player's current branch levels. send
 * passes the result to ServerPlayNetworking. CODEC writes the fields in a fixed order and the
 * reader lambda reads them back by position, so adding, removing or reordering a field means
 * changing both halves together.
 */
package net.galdelix.network;

import java.util.List;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.galdelix.config.SkillProgressionConfig;
import net.galdelix.data.PlayerSkillData;
import net.galdelix.data.SkillBranch;
import net.galdelix.data.TitanAbilityCatalog;
import net.galdelix.handler.SkillProgressionHandler;
import net.galdelix.util.SupporterUtil;
import net.galdelix.util.TitanUtil;

/**
 * Components are positional: the constructor call in create and the reader in CODEC both depend on
 * this exact order of all 37 components.
 */
public record SyncSkillDataPacket(int skillPoints, int durabilityLevel, int gasLevel, int mobilityLevel,
                                  int swordDamageLevel, int gasOdmLevel, int shifterLevel, List<String> unlockedNonShifterAbilities,
                                  boolean progressionEnabled, boolean hasTitanPower, List<String> titanSkillEntries, boolean supporterEarlyAccess, int topicCost1,
                                  int topicCost2, int topicCost3, int gasOdmCost1, int gasOdmCost2, int gasOdmCost3,
                                  int maximumGas, double normalGasConsumption, double boostGasConsumption,
                                  double basePull, double dualPull, double fullyBoostedDualPull,
                                  double baseOrbit, double fullyBoostedOrbit, double upwardLift,
                                  double fullyBoostedUpwardLift, double maximumHookDistance,
                                  double minimumLandingHorizontalSpeed, double slideFrictionPerTick,
                                  double slideStopSpeed, double minimumWallRunHorizontalSpeed,
                                  double wallRunVerticalSpeed, double wallProbeDistance,
                                  int odmActivityGraceTicks, double maximumLandingCarrySpeed) implements class_8710 {
    /**
     * Payload id under the "galdelix" namespace; method_56479 hands it back for every instance.
     */
    public static final class_8710.class_9154<SyncSkillDataPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("galdelix", "sync_skill_data"));
    /**
     * Writer and reader must mirror each other exactly. The reader takes values purely by
     * position, so one write out of step shifts every later field.
     */
    public static final class_9139<class_9129, SyncSkillDataPacket> CODEC =
            class_9139.method_56437((buf, packet) -> {
                // skillPoints, the six costs, maximumGas and odmActivityGraceTicks are all written
                // with method_10804, which the reader pairs with method_10816.
                buf.method_10804(packet.skillPoints);
                // The six branch levels are read back with readByte, so each level must lie
                // between -128 and 127 to arrive unchanged; a level of 200, for example, would
                // arrive as -56.
                buf.method_52997(packet.durabilityLevel);
                buf.method_52997(packet.gasLevel);
                buf.method_52997(packet.mobilityLevel);
                buf.method_52997(packet.swordDamageLevel);
                buf.method_52997(packet.gasOdmLevel);
                buf.method_52997(packet.shifterLevel);
                // Abilities travel as one comma-joined string: ["a","b"] becomes "a,b", and
                // split(",", -1) turns it back into ["a","b"]. The -1 limit keeps trailing empty
                // entries, so "a," gives ["a",""]. An id containing a comma comes back as two
                // entries, and an empty list arrives as one empty string, because splitting ""
                // yields [""].
                buf.method_10814(String.join(",", packet.unlockedNonShifterAbilities));
                buf.method_52964(packet.progressionEnabled);
                buf.method_52964(packet.hasTitanPower);
                // Write each titan skill entry as a separate string in the buffer
                buf.method_34062(packet.titanSkillEntries, (buffer, entry) -> buffer.method_10814(entry));
                buf.method_52964(packet.supporterEarlyAccess);
                buf.method_10804(packet.topicCost1); buf.method_10804(packet.topicCost2); buf.method_10804(packet.topicCost3);
                buf.method_10804(packet.gasOdmCost1); buf.method_10804(packet.gasOdmCost2); buf.method_10804(packet.gasOdmCost3);
                buf.method_10804(packet.maximumGas); buf.method_52940(packet.normalGasConsumption); buf.method_52940(packet.boostGasConsumption);
                buf.method_52940(packet.basePull); buf.method_52940(packet.dualPull); buf.method_52940(packet.fullyBoostedDualPull);
                buf.method_52940(packet.baseOrbit); buf.method_52940(packet.fullyBoostedOrbit); buf.method_52940(packet.upwardLift);
                buf.method_52940(packet.fullyBoostedUpwardLift); buf.method_52940(packet.maximumHookDistance); buf.method_52940(packet.minimumLandingHorizontalSpeed); buf.method_52940(packet.slideFrictionPerTick); buf.method_52940(packet.slideStopSpeed); buf.method_52940(packet.minimumWallRunHorizontalSpeed); buf.method_52940(packet.wallRunVerticalSpeed); buf.method_52940(packet.wallProbeDistance); buf.method_10804(packet.odmActivityGraceTicks); buf.method_52940(packet.maximumLandingCarrySpeed);
            }, buf -> new SyncSkillDataPacket(buf.method_10816(), buf.readByte(), buf.readByte(),
                    buf.readByte(), buf.readByte(), buf.readByte(), buf.readByte(), List.of(buf.method_19772().split(",", -1)),
                    buf.readBoolean(), buf.readBoolean(),
                    buf.method_34066(buffer -> buffer.method_19772()),
                    buf.readBoolean(), buf.method_10816(), buf.method_10816(), buf.method_10816(), buf.method_10816(), buf.method_10816(), buf.method_10816(), buf.method_10816(), buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.method_10816(), buf.readDouble()));

    /**
     * Every instance reports the shared TYPE.
     */
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    /**
     * Values are read at call time, so a packet built before a level-up or config change still
     * carries the old tier numbers.
     */
    public static SyncSkillDataPacket create(class_3222 player) {
        PlayerSkillData data = PlayerSkillData.get(player);
        SkillProgressionConfig config = SkillProgressionConfig.INSTANCE;
        // Each tier lookup uses the player's current level in that branch, and most tuning doubles
        // in the constructor come from these three tiers. The traversal values are the exception:
        // they come straight from config.odmTraversal and do not change with level.
        SkillProgressionConfig.GasTier gas = config.gas.atLevel(data.getLevel(SkillBranch.GAS));
        SkillProgressionConfig.MobilityTier mobility = config.mobility.atLevel(data.getLevel(SkillBranch.MOBILITY));
        SkillProgressionConfig.GasOdmTier combined = config.gasAndOdm.atLevel(data.getLevel(SkillBranch.GAS_ODM));
        // Unlocked abilities are sorted first, so the same set always gives the same comma-joined
        // string. maximumGas is the fixed value 500 rather than a config field.
        return new SyncSkillDataPacket(data.getSkillPoints(), data.getLevel(SkillBranch.DURABILITY),
                data.getLevel(SkillBranch.GAS), data.getLevel(SkillBranch.MOBILITY),
                data.getLevel(SkillBranch.SWORD_DAMAGE), data.getLevel(SkillBranch.GAS_ODM),
                data.getLevel(SkillBranch.SHIFTER), data.getUnlockedNonShifterAbilities().stream().sorted().toList(),
                SkillProgressionHandler.isEnabled(player), TitanUtil.hasTitanPower(player), TitanAbilityCatalog.skillTreeEntries(player),
                SupporterUtil.canUseSupporterTitan(player), config.nodeCosts.topic.level1, config.nodeCosts.topic.level2,
                config.nodeCosts.topic.level3, config.nodeCosts.gasAndOdm.level1, config.nodeCosts.gasAndOdm.level2,
                config.nodeCosts.gasAndOdm.level3, 500, gas.normalConsumptionEvery10Ticks,
                gas.boostConsumptionEvery10Ticks, mobility.basePullForce,
                mobility.dualHookPullForce, combined.fullyBoostedDualHookPullForce, mobility.baseOrbitForce,
                combined.fullyBoostedOrbitForce, mobility.upwardLift, mobility.fullyBoostedUpwardLift,
                mobility.maximumHookDistance, config.odmTraversal.minimumLandingHorizontalSpeed, config.odmTraversal.slideFrictionPerTick, config.odmTraversal.slideStopSpeed, config.odmTraversal.minimumWallRunHorizontalSpeed, config.odmTraversal.wallRunVerticalSpeed, config.odmTraversal.wallProbeDistance, config.odmTraversal.odmActivityGraceTicks, config.odmTraversal.maximumLandingCarrySpeed);
    }

    /**
     * Builds a fresh snapshot with create and sends it to that one player only.
     */
    public static void send(class_3222 player) {
        ServerPlayNetworking.send(player, create(player));
    }
}
