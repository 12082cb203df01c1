/*
 * Keeps the client's copy of server-synced skill progression state and gas, hook, slide and
 * wall-run tuning values in static fields shared by every caller. update overwrites all of them
 * from one SyncSkillDataPacket and raises or clamps several movement values to fixed bounds. reset
 * clears only ownership and access state, so costs and tuning keep their last synced values.
 * hasUnlockedAbility combines Titan skill ownership, the ProgressionAbilityCatalog lookup, the
 * supporter flag and the unlocked set into one check.
 */
package net.galdelix.data;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.galdelix.network.SyncSkillDataPacket;

/**
 * Client-side mirror of all server-synchronized skill progression and
 * balancing values.
 */
public final class SkillProgressionClientData {
    private static boolean progressionEnabled;
    private static boolean hasTitanPower;
    /**
     * Starts empty, so ownsTitanSkill returns false for every key until the first update.
     */
    private static List<String> titanSkillEntries = List.of();
    private static boolean supporterEarlyAccess;
    /**
     * The set object itself never changes: update clears and refills it, and reset clears it.
     */
    private static final Set<String> unlockedNonShifterAbilities = new HashSet<>();
    /**
     * Costs for upgrade levels 1 to 3; cost uses the gasOdm trio instead for the GAS_ODM branch.
     * These defaults last only until the first update.
     */
    private static int topicCost1 = 3;
    private static int topicCost2 = 6;
    private static int topicCost3 = 10;
    private static int gasOdmCost1 = 5;
    private static int gasOdmCost2 = 7;
    private static int gasOdmCost3 = 10;
    /**
     * Movement and gas tuning values; the initial values apply only until the first update, and
     * reset does not restore them.
     */
    private static int maximumGas = 500;
    private static double normalGasConsumption = 1.0;
    private static double boostGasConsumption = 3.0;
    private static double basePull = 0.12;
    private static double dualPull = 0.288;
    private static double fullyBoostedDualPull = 0.432;
    private static double baseOrbit = 0.08;
    private static double fullyBoostedOrbit = 0.30;
    private static double upwardLift = 0.05;
    private static double fullyBoostedUpwardLift = 0.10;
    private static double maximumHookDistance = 250.0;
    private static double minimumLandingHorizontalSpeed = 0.65;
    private static double slideFrictionPerTick = 0.94;
    private static double slideStopSpeed = 0.10;
    private static double minimumWallRunHorizontalSpeed = 0.25;
    private static double wallRunVerticalSpeed = 0.02;
    private static double wallProbeDistance = 0.75;
    private static int odmActivityGraceTicks = 20;
    private static double maximumLandingCarrySpeed = 3.5;

    private SkillProgressionClientData() {
    }

    /**
     * Replaces every field in one pass. Ownership fields are copied as received, while several
     * movement values get lower bounds or a clamp.
     */
    public static void update(SyncSkillDataPacket packet) {
        progressionEnabled = packet.progressionEnabled();
        hasTitanPower = packet.hasTitanPower();
        // List.copyOf keeps an unmodifiable snapshot, so later changes to the packet's list are
        // not seen here. It throws NullPointerException on a null list or element.
        titanSkillEntries = List.copyOf(packet.titanSkillEntries());
        supporterEarlyAccess = packet.supporterEarlyAccess();
        // Clearing first makes the set match the packet exactly, so an ability missing from a
        // later packet is no longer treated as unlocked.
        unlockedNonShifterAbilities.clear();
        unlockedNonShifterAbilities.addAll(packet.unlockedNonShifterAbilities());
        topicCost1 = packet.topicCost1();
        topicCost2 = packet.topicCost2();
        topicCost3 = packet.topicCost3();
        gasOdmCost1 = packet.gasOdmCost1();
        gasOdmCost2 = packet.gasOdmCost2();
        gasOdmCost3 = packet.gasOdmCost3();
        maximumGas = packet.maximumGas();
        normalGasConsumption = packet.normalGasConsumption();
        boostGasConsumption = packet.boostGasConsumption();
        basePull = packet.basePull();
        dualPull = packet.dualPull();
        fullyBoostedDualPull = packet.fullyBoostedDualPull();
        baseOrbit = packet.baseOrbit();
        fullyBoostedOrbit = packet.fullyBoostedOrbit();
        upwardLift = packet.upwardLift();
        fullyBoostedUpwardLift = packet.fullyBoostedUpwardLift();
        maximumHookDistance = packet.maximumHookDistance();
        // Negative speeds become 0.0, for example -0.2 becomes 0.0, while values at or above zero
        // pass through unchanged.
        minimumLandingHorizontalSpeed = Math.max(0.0D, packet.minimumLandingHorizontalSpeed());
        // Friction is kept within 0..1. For example, 1.3 becomes 1.0 and -0.5 becomes 0.0.
        slideFrictionPerTick = Math.clamp(packet.slideFrictionPerTick(), 0.0D, 1.0D);
        slideStopSpeed = Math.max(0.0D, packet.slideStopSpeed());
        minimumWallRunHorizontalSpeed = Math.max(0.0D, packet.minimumWallRunHorizontalSpeed());
        wallRunVerticalSpeed = packet.wallRunVerticalSpeed();
        // The probe distance never drops below 0.35, so a synced 0.2 becomes 0.35.
        wallProbeDistance = Math.max(0.35D, packet.wallProbeDistance());
        odmActivityGraceTicks = Math.max(0, packet.odmActivityGraceTicks());
        // The grace ticks cannot go below 0, and the carry speed cannot go below 0.1.
        maximumLandingCarrySpeed = Math.max(0.1D, packet.maximumLandingCarrySpeed());
    }

    /**
     * Only progression, Titan power, skill entries, supporter access and unlocked abilities are
     * reset. The cost and movement fields keep their current values.
     */
    public static void reset() {
        progressionEnabled = false;
        hasTitanPower = false;
        titanSkillEntries = List.of();
        supporterEarlyAccess = false;
        unlockedNonShifterAbilities.clear();
    }

    /** @return `true` when the server enables the progression feature. */
    public static boolean isProgressionEnabled() {
        return progressionEnabled;
    }

    public static List<String> titanSkillEntries() {
        return titanSkillEntries;
    }

    public static boolean ownsTitanSkill(String key) {
        // Matches by suffix after a pipe. For example, the entry
        // "attack|warhammer|titan/warhammer/spike_field" matches the key
        // "titan/warhammer/spike_field".
        return titanSkillEntries.stream().anyMatch(entry -> entry.endsWith("|" + key));
    }

    public static boolean hasTitanPower() {
        return hasTitanPower;
    }

    public static boolean hasSupporterEarlyAccess() {
        return supporterEarlyAccess;
    }

    // Titan abilities must be owned, supporter-restricted ones need early access, and with progression on the ability must be unlocked.
    public static boolean hasUnlockedAbility(String abilityId) {
        // For example, "titan/beast/awaken" is rejected here unless some entry ends in
        // "|titan/beast/awaken", even before the catalog is consulted.
        if (abilityId.startsWith("titan/") && !ownsTitanSkill(abilityId)) {
            return false;
        }
        // An id unknown to ProgressionAbilityCatalog yields false. A known supporter-restricted
        // ability passes only with early access.
        boolean allowed = ProgressionAbilityCatalog.find(abilityId)
                .map(ability -> !ability.supporterRestricted() || supporterEarlyAccess)
                .orElse(false);
        // With progression off, a known and permitted ability counts as unlocked even if it is
        // absent from the synced set.
        return allowed && (!progressionEnabled || unlockedNonShifterAbilities.contains(abilityId));
    }

    /**
     * Resolved topic cost for an upgrade tier.
     *
     * @param level 1, 2, or 3; any other level costs Integer.MAX_VALUE
     */
    public static int cost(SkillBranch branch, int level) {
        // Only the GAS_ODM branch uses the gas costs. For example, by default cost(GAS_ODM, 2) is
        // 7, while level 2 of any other branch is 6.
        boolean combined = branch == SkillBranch.GAS_ODM;
        return switch (level) {
            case 1 -> combined ? gasOdmCost1 : topicCost1;
            case 2 -> combined ? gasOdmCost2 : topicCost2;
            case 3 -> combined ? gasOdmCost3 : topicCost3;
            default -> Integer.MAX_VALUE;
        };
    }

    public static int maximumGas() { return maximumGas; }
    public static double normalGasConsumption() { return normalGasConsumption; }
    public static double boostGasConsumption() { return boostGasConsumption; }
    public static double basePull() { return basePull; }
    public static double dualPull() { return dualPull; }
    public static double fullyBoostedDualPull() { return fullyBoostedDualPull; }
    public static double baseOrbit() { return baseOrbit; }
    public static double fullyBoostedOrbit() { return fullyBoostedOrbit; }
    public static double upwardLift() { return upwardLift; }
    public static double fullyBoostedUpwardLift() { return fullyBoostedUpwardLift; }
    public static double maximumHookDistance() { return maximumHookDistance; }
    public static double minimumLandingHorizontalSpeed() { return minimumLandingHorizontalSpeed; }
    public static double slideFrictionPerTick() { return slideFrictionPerTick; }
    public static double slideStopSpeed() { return slideStopSpeed; }
    public static double minimumWallRunHorizontalSpeed() { return minimumWallRunHorizontalSpeed; }
    public static double wallRunVerticalSpeed() { return wallRunVerticalSpeed; }
    public static double wallProbeDistance() { return wallProbeDistance; }
    public static int odmActivityGraceTicks() { return odmActivityGraceTicks; }
    public static double maximumLandingCarrySpeed() { return maximumLandingCarrySpeed; }
}
