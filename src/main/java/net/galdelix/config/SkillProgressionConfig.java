/*
 * Holds the skill tree's gameplay numbers as a Gson-mapped object tree, with one shared INSTANCE
 * that the rest of the mod reads. load reads the JSON file, or falls back to defaults, replaces
 * any null sections and writes the normalized result back. parse handles JSON strings from
 * elsewhere: it fills sections the same way, clamps every numeric field through reflection and
 * leaves INSTANCE alone until apply is called. Each tier group maps a skill level of 0 to 3 onto
 * one tier object, and cost chooses a node-cost table by branch.
 */
package net.galdelix.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;
import net.galdelix.GaldeLixMod;
import net.galdelix.data.SkillBranch;

/**
 * Gameplay tuning for the skill tree, stored as JSON in the mod's config directory.
 */
public final class SkillProgressionConfig {

    /**
     * Pretty printing keeps the file that load and save rewrite readable by hand.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Resolves to a "galdelix" folder inside the loader's config directory, holding
     * skill_progression.json.
     */
    private static final Path PATH = FabricLoader.getInstance().getConfigDir()
            .resolve("galdelix").resolve("skill_progression.json");
    /**
     * load and apply replace this field as a whole, so code that keeps an earlier reference won't
     * see later changes.
     */
    public static SkillProgressionConfig INSTANCE = new SkillProgressionConfig();

    /**
     * Gson maps these public instance fields to JSON keys by name, so renaming a field renames its
     * key and breaks existing files.
     */
    public NodeCosts nodeCosts = new NodeCosts();
    public BladeDurabilityTiers bladeDurability = new BladeDurabilityTiers();
    public SwordDamageTiers swordDamage = new SwordDamageTiers();
    public GasTiers gas = new GasTiers();
    public MobilityTiers mobility = new MobilityTiers();
    public GasOdmTiers gasAndOdm = new GasOdmTiers();
    public ShifterTiers shifter = new ShifterTiers();
    public OdmTraversalSettings odmTraversal = new OdmTraversalSettings();

    /**
     * Gson still builds instances through this no-argument constructor, so field initializers run
     * first and any key missing from the JSON keeps its default.
     */
    private SkillProgressionConfig() {}

    /**
     * Creates the folder first so the final write can succeed on a first run. An empty file makes
     * Gson return null, which falls back to defaults. The write-back adds newly introduced
     * sections to older files. load does not clamp numbers; only parse does. Any failure,
     * including a JSON syntax error or a failed final write, leaves INSTANCE at fresh defaults and
     * only logs the error.
     */
    public static void load() {
        try {
            Files.createDirectories(PATH.getParent());
            if (Files.exists(PATH)) {
                SkillProgressionConfig loaded = GSON.fromJson(Files.readString(PATH), SkillProgressionConfig.class);
                INSTANCE = loaded == null ? new SkillProgressionConfig() : loaded;
            } else {
                INSTANCE = new SkillProgressionConfig();
            }
            INSTANCE.ensureSections();
            Files.writeString(PATH, GSON.toJson(INSTANCE));
        } catch (IOException | RuntimeException exception) {
            GaldeLixMod.LOGGER.error("Failed to load skill progression config {}, using defaults", PATH, exception);
            INSTANCE = new SkillProgressionConfig();
        }
    }

    public static Path getPath() { return PATH; }

    public static String toJson() { return GSON.toJson(INSTANCE); }

    /**
     * Unlike load, a null result, such as from an empty string or "null", throws
     * IllegalArgumentException, and Gson syntax errors propagate to the caller. The identity-based
     * set tracks visited objects by reference, so a shared or cyclic object is walked only once.
     */
    public static SkillProgressionConfig parse(String json) {
        SkillProgressionConfig parsed = GSON.fromJson(json, SkillProgressionConfig.class);
        if (parsed == null) throw new IllegalArgumentException("Missing skill progression config");
        parsed.ensureSections();
        sanitizeNumbers(parsed, Collections.newSetFromMap(new IdentityHashMap<>()));
        return parsed;
    }

    /**
     * Stores the object unchanged, without filling sections or clamping, so a config from parse
     * arrives here already normalized.
     */
    public static void apply(SkillProgressionConfig config) { INSTANCE = config; }

    /**
     * Writes the current INSTANCE. I/O errors are only logged, and runtime exceptions are not
     * caught.
     */
    public static void save() {
        try {
            Files.createDirectories(PATH.getParent());
            Files.writeString(PATH, GSON.toJson(INSTANCE));
        } catch (IOException exception) {
            GaldeLixMod.LOGGER.error("Failed to save skill progression config {}", PATH, exception);
        }
    }

    /**
     * GAS_ODM reads the gasAndOdm table and every other branch reads topic. For example, level 2
     * costs 7 on GAS_ODM and 6 elsewhere with the defaults. Levels outside 1 to 3 give
     * Integer.MAX_VALUE.
     */
    public int cost(SkillBranch branch, int level) {
        return branch == SkillBranch.GAS_ODM ? nodeCosts.gasAndOdm.atLevel(level) : nodeCosts.topic.atLevel(level);
    }

    /**
     * Replaces any null section with the same defaults the field initializers use, so a default
     * changed in one place must also change in the other. An explicit null in the JSON is the case
     * that field defaults alone don't cover.
     */
    private void ensureSections() {
        if (nodeCosts == null) nodeCosts = new NodeCosts();
        if (nodeCosts.topic == null) nodeCosts.topic = new LevelCosts(3, 6, 10);
        if (nodeCosts.gasAndOdm == null) nodeCosts.gasAndOdm = new LevelCosts(5, 7, 10);
        if (bladeDurability == null) bladeDurability = new BladeDurabilityTiers();
        if (swordDamage == null) swordDamage = new SwordDamageTiers();
        if (gas == null) gas = new GasTiers();
        if (mobility == null) mobility = new MobilityTiers();
        if (gasAndOdm == null) gasAndOdm = new GasOdmTiers();
        if (shifter == null) shifter = new ShifterTiers();
        if (odmTraversal == null) odmTraversal = new OdmTraversalSettings();
        bladeDurability.ensureLevels(); swordDamage.ensureLevels(); gas.ensureLevels();
        mobility.ensureLevels(); gasAndOdm.ensureLevels(); shifter.ensureLevels();
    }

    /** Clamps every public numeric field reachable from value; only "Adjustment" fields may go negative. */
    private static void sanitizeNumbers(Object value, Set<Object> visited) {
        if (value == null || !visited.add(value)) return;
        for (Field field : value.getClass().getFields()) {
            if (Modifier.isStatic(field.getModifiers())) continue;
            try {
                if (field.getType() == int.class)
                    field.setInt(value, Math.clamp(field.getInt(value), 0, 1_000_000));
                else if (field.getType() == double.class) {
                    double number = field.getDouble(value);
                    double minimum = field.getName().contains("Adjustment") ? -1_000_000.0 : 0.0;
                    field.setDouble(value, Double.isFinite(number) ? Math.clamp(number, minimum, 1_000_000.0) : 0.0);
                } else if (field.getType() == float.class) {
                    float number = field.getFloat(value);
                    field.setFloat(value, Float.isFinite(number) ? Math.clamp(number, 0.0f, 1_000_000.0f) : 0.0f);
                } else if (!field.getType().isPrimitive() && !field.getType().isEnum()) {
                    sanitizeNumbers(field.get(value), visited);
                }
            } catch (IllegalAccessException exception) {
                // Turns the checked reflection exception into an unchecked one, which propagates
                // out of parse.
                throw new IllegalStateException("Could not validate " + field.getName(), exception);
            }
        }
    }

    public static final class NodeCosts {
        public LevelCosts topic = new LevelCosts(3, 6, 10);
        public LevelCosts gasAndOdm = new LevelCosts(5, 7, 10);
    }

    /**
     * The no-argument constructor sets zeros, and Gson uses it for nested objects. So {"level1":
     * 4} yields level2 and level3 of 0.
     */
    public static final class LevelCosts {
        public int level1, level2, level3;
        public LevelCosts() { this(0, 0, 0); }
        public LevelCosts(int level1, int level2, int level3) {
            this.level1 = level1; this.level2 = level2; this.level3 = level3;
        }
        /**
         * The max with 0 keeps negative costs, which load leaves unclamped, from going below zero.
         * The Integer.MAX_VALUE fallback passes through unchanged.
         */
        public int atLevel(int level) {
            return Math.max(0, switch (level) {
                case 1 -> level1;
                case 2 -> level2;
                case 3 -> level3;
                default -> Integer.MAX_VALUE;
            });
        }
    }

    /**
     * Unlike LevelCosts, the level is clamped first, so -1 selects normal and 7 selects level3.
     */
    public static final class BladeDurabilityTiers {
        public BladeDurabilityTier normal = new BladeDurabilityTier(10, 2, 5, 8);
        public BladeDurabilityTier level1 = new BladeDurabilityTier(25, 10, 15, 20);
        public BladeDurabilityTier level2 = new BladeDurabilityTier(40, 20, 25, 30);
        public BladeDurabilityTier level3 = new BladeDurabilityTier(55, 20, 30, 40);
        public BladeDurabilityTier atLevel(int level) {
            return switch (Math.clamp(level, 0, 3)) {
                case 1 -> level1; case 2 -> level2; case 3 -> level3; default -> normal;
            };
        }
        private void ensureLevels() {
            if (normal == null) normal = new BladeDurabilityTier(10, 2, 5, 8);
            if (level1 == null) level1 = new BladeDurabilityTier(25, 10, 15, 20);
            if (level2 == null) level2 = new BladeDurabilityTier(40, 20, 25, 30);
            if (level3 == null) level3 = new BladeDurabilityTier(55, 20, 30, 40);
        }
    }

    /**
     * Nothing here enforces the ascending order the default thresholds follow, such as 2, 5 and 8
     * under a maximum of 10. Keys missing from a tier object read as 0.
     */
    public static final class BladeDurabilityTier {
        public int maximumWear, chipped1At, chipped2At, chipped3At;
        public BladeDurabilityTier() {}
        public BladeDurabilityTier(int maximumWear, int chipped1At, int chipped2At, int chipped3At) {
            this.maximumWear = maximumWear; this.chipped1At = chipped1At;
            this.chipped2At = chipped2At; this.chipped3At = chipped3At;
        }
    }

    public static final class SwordDamageTiers {
        public SwordDamageTier normal = new SwordDamageTier(2.0, 3.0f, 12.0f, 4);
        public SwordDamageTier level1 = new SwordDamageTier(4.0, 6.0f, 24.0f, 3);
        public SwordDamageTier level2 = new SwordDamageTier(5.0, 9.0f, 36.0f, 2);
        public SwordDamageTier level3 = new SwordDamageTier(7.5, 12.0f, 48.0f, 1);
        public SwordDamageTier atLevel(int level) {
            return switch (Math.clamp(level, 0, 3)) {
                case 1 -> level1; case 2 -> level2; case 3 -> level3; default -> normal;
            };
        }
        private void ensureLevels() {
            if (normal == null) normal = new SwordDamageTier(2.0, 3.0f, 12.0f, 4);
            if (level1 == null) level1 = new SwordDamageTier(4.0, 6.0f, 24.0f, 3);
            if (level2 == null) level2 = new SwordDamageTier(5.0, 9.0f, 36.0f, 2);
            if (level3 == null) level3 = new SwordDamageTier(7.5, 12.0f, 48.0f, 1);
        }
    }

    /**
     * Mixes double, float and int fields, and sanitizeNumbers has a separate clamp path for each
     * type.
     */
    public static final class SwordDamageTier {
        public double vanillaWeaponDamageBonus;
        public float customBladeSwingDamage, ogreOrTitanBloodlineSwingDamage;
        public int pureTitanNapeHits;
        public SwordDamageTier() {}
        public SwordDamageTier(double vanillaWeaponDamageBonus, float customBladeSwingDamage,
                float ogreOrTitanBloodlineSwingDamage, int pureTitanNapeHits) {
            this.vanillaWeaponDamageBonus = vanillaWeaponDamageBonus;
            this.customBladeSwingDamage = customBladeSwingDamage;
            this.ogreOrTitanBloodlineSwingDamage = ogreOrTitanBloodlineSwingDamage;
            this.pureTitanNapeHits = pureTitanNapeHits;
        }
    }

    public static final class GasTiers {
        public GasTier normal = new GasTier(100, 5.0, 7.0);
        public GasTier level1 = new GasTier(250, 3.5, 5.0);
        public GasTier level2 = new GasTier(500, 1.0, 3.0);
        public GasTier level3 = new GasTier(750, 0.5, 1.0);
        public GasTier atLevel(int level) {
            return switch (Math.clamp(level, 0, 3)) {
                case 1 -> level1; case 2 -> level2; case 3 -> level3; default -> normal;
            };
        }
        private void ensureLevels() {
            if (normal == null) normal = new GasTier(100, 5.0, 7.0);
            if (level1 == null) level1 = new GasTier(250, 3.5, 5.0);
            if (level2 == null) level2 = new GasTier(500, 1.0, 3.0);
            if (level3 == null) level3 = new GasTier(750, 0.5, 1.0);
        }
    }

    /**
     * Parsed configs clamp the consumption rates to at least 0.
     */
    public static final class GasTier {
        public int standardCapacity;
        public double normalConsumptionEvery10Ticks, boostConsumptionEvery10Ticks;
        public GasTier() {}
        public GasTier(int standardCapacity, double normalConsumptionEvery10Ticks, double boostConsumptionEvery10Ticks) {
            this.standardCapacity = standardCapacity;
            this.normalConsumptionEvery10Ticks = normalConsumptionEvery10Ticks;
            this.boostConsumptionEvery10Ticks = boostConsumptionEvery10Ticks;
        }
    }

    /**
     * In every default tier, dualHookPullForce is basePullForce times 2.4, for example 0.04 to
     * 0.096. The two are stored separately, so editing one doesn't change the other.
     */
    public static final class MobilityTiers {
        public MobilityTier normal = new MobilityTier(0.04, 0.096, 0.03, 0.02, 0.05, 75.0);
        public MobilityTier level1 = new MobilityTier(0.08, 0.192, 0.05, 0.035, 0.075, 150.0);
        public MobilityTier level2 = new MobilityTier(0.12, 0.288, 0.08, 0.05, 0.10, 250.0);
        public MobilityTier level3 = new MobilityTier(0.16, 0.384, 0.10, 0.075, 0.125, 350.0);
        public MobilityTier atLevel(int level) {
            return switch (Math.clamp(level, 0, 3)) {
                case 1 -> level1; case 2 -> level2; case 3 -> level3; default -> normal;
            };
        }
        private void ensureLevels() {
            if (normal == null) normal = new MobilityTier(0.04, 0.096, 0.03, 0.02, 0.05, 75.0);
            if (level1 == null) level1 = new MobilityTier(0.08, 0.192, 0.05, 0.035, 0.075, 150.0);
            if (level2 == null) level2 = new MobilityTier(0.12, 0.288, 0.08, 0.05, 0.10, 250.0);
            if (level3 == null) level3 = new MobilityTier(0.16, 0.384, 0.10, 0.075, 0.125, 350.0);
        }
    }

    public static final class MobilityTier {
        public double basePullForce, dualHookPullForce, baseOrbitForce;
        public double upwardLift, fullyBoostedUpwardLift, maximumHookDistance;
        public MobilityTier() {}
        public MobilityTier(double basePullForce, double dualHookPullForce, double baseOrbitForce,
                double upwardLift, double fullyBoostedUpwardLift, double maximumHookDistance) {
            this.basePullForce = basePullForce; this.dualHookPullForce = dualHookPullForce;
            this.baseOrbitForce = baseOrbitForce; this.upwardLift = upwardLift;
            this.fullyBoostedUpwardLift = fullyBoostedUpwardLift;
            this.maximumHookDistance = maximumHookDistance;
        }
    }

    public static final class GasOdmTiers {
        public GasOdmTier normal = new GasOdmTier(0.114, 0.10);
        public GasOdmTier level1 = new GasOdmTier(0.228, 0.20);
        public GasOdmTier level2 = new GasOdmTier(0.432, 0.30);
        public GasOdmTier level3 = new GasOdmTier(0.516, 0.40);
        public GasOdmTier atLevel(int level) {
            return switch (Math.clamp(level, 0, 3)) {
                case 1 -> level1; case 2 -> level2; case 3 -> level3; default -> normal;
            };
        }
        private void ensureLevels() {
            if (normal == null) normal = new GasOdmTier(0.114, 0.10);
            if (level1 == null) level1 = new GasOdmTier(0.228, 0.20);
            if (level2 == null) level2 = new GasOdmTier(0.432, 0.30);
            if (level3 == null) level3 = new GasOdmTier(0.516, 0.40);
        }
    }

    public static final class GasOdmTier {
        public double fullyBoostedDualHookPullForce, fullyBoostedOrbitForce;
        public GasOdmTier() {}
        public GasOdmTier(double fullyBoostedDualHookPullForce, double fullyBoostedOrbitForce) {
            this.fullyBoostedDualHookPullForce = fullyBoostedDualHookPullForce;
            this.fullyBoostedOrbitForce = fullyBoostedOrbitForce;
        }
    }

    /**
     * The negative level3 adjustment survives parse only because its field name contains
     * "Adjustment", so renaming that field would clamp it to 0.
     */
    public static final class ShifterTiers {
        public ShifterTier normal = new ShifterTier(1.0 / 3.0, 1.0 / 3.0, 2.0, 15.0);
        public ShifterTier level1 = new ShifterTier(0.5, 0.5, 1.5, 10.0);
        public ShifterTier level2 = new ShifterTier(1.0, 1.0, 1.0, 0.0);
        public ShifterTier level3 = new ShifterTier(1.5, 1.5, 0.5, -15.0);
        public ShifterTier atLevel(int level) {
            return switch (Math.clamp(level, 0, 3)) {
                case 1 -> level1; case 2 -> level2; case 3 -> level3; default -> normal;
            };
        }
        private void ensureLevels() {
            if (normal == null) normal = new ShifterTier(1.0 / 3.0, 1.0 / 3.0, 2.0, 15.0);
            if (level1 == null) level1 = new ShifterTier(0.5, 0.5, 1.5, 10.0);
            if (level2 == null) level2 = new ShifterTier(1.0, 1.0, 1.0, 0.0);
            if (level3 == null) level3 = new ShifterTier(1.5, 1.5, 0.5, -15.0);
        }
    }

    public static final class ShifterTier {
        public double maximumStaminaMultiplier, regenerationMultiplier, stateAndActionCostMultiplier;
        public double transformationPercentagePointAdjustment;
        public ShifterTier() {}
        public ShifterTier(double maximumStaminaMultiplier, double regenerationMultiplier,
                double stateAndActionCostMultiplier, double transformationPercentagePointAdjustment) {
            this.maximumStaminaMultiplier = maximumStaminaMultiplier;
            this.regenerationMultiplier = regenerationMultiplier;
            this.stateAndActionCostMultiplier = stateAndActionCostMultiplier;
            this.transformationPercentagePointAdjustment = transformationPercentagePointAdjustment;
        }
    }

    /**
     * Needs no entry in ensureSections apart from the null check, because it holds only
     * primitives, each with its own default.
     */
    public static final class OdmTraversalSettings {
        public double minimumLandingHorizontalSpeed = 0.65;
        public double slideFrictionPerTick = 0.94;
        public double slideStopSpeed = 0.10;
        public double minimumWallRunHorizontalSpeed = 0.25;
        public double wallRunVerticalSpeed = 0.02;
        public double wallProbeDistance = 0.75;
        public int odmActivityGraceTicks = 20;
        public double maximumLandingCarrySpeed = 3.5;
    }
}
