/*
 * Loads, checks and saves three JSON settings files in a subdirectory of the loader's config
 * folder, keeping them in static fields that start out as defaults. load() reads the client,
 * server and family-attribute files, writing defaults for any missing one. It then derives the
 * synced subset from the server settings, fills in absent families and rewrites all three files.
 * Server JSON received as text goes through parseServerConfig and parseFamilyAttributes, which
 * clamp values, and applyServerSettings then swaps the results in. Applying writes nothing to
 * disk, so persisting needs a separate saveServerSettings call.
 */
package net.galdelix;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.galdelix.family.FamilyType;

public class GaldeLixConfig {
    /**
     * Pretty printing writes indented, multi-line files; the same instance reads and writes every
     * file.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Resolved once at class initialization, so all three paths point into the same subdirectory
     * for the life of the process.
     */
    private static final Path CONFIG_DIR = FabricLoader.getInstance().getConfigDir().resolve("galdelix");
    private static final Path CLIENT_CONFIG_PATH = CONFIG_DIR.resolve("client_config.json");
    private static final Path SERVER_CONFIG_PATH = CONFIG_DIR.resolve("server_config.json");
    private static final Path FAMILY_ATTRIBUTES_PATH = CONFIG_DIR.resolve("family_attributes.json");

    /**
     * These fields start with built-in defaults, so readers get values even before load() runs;
     * load() and applyServerSettings replace the objects rather than mutating them.
     */
    public static ClientConfig client = new ClientConfig();
    public static ServerConfig server = new ServerConfig();
    /**
     * Never read from disk; it is rebuilt from server with SyncedServerConfig.from whenever server
     * is replaced, as load() and applyServerSettings do.
     */
    public static SyncedServerConfig syncedServer = new SyncedServerConfig();
    public static FamilyAttributesConfig familyAttributes = FamilyAttributesConfig.createDefault();

    public static void load() {
        try {
            Files.createDirectories(CONFIG_DIR);
            client = loadOrCreate(CLIENT_CONFIG_PATH, new ClientConfig(), ClientConfig.class);
            server = loadOrCreate(SERVER_CONFIG_PATH, new ServerConfig(), ServerConfig.class);
            // Built only after server is loaded, so it copies the file's values rather than the
            // defaults.
            syncedServer = SyncedServerConfig.from(server);
            familyAttributes = loadOrCreate(FAMILY_ATTRIBUTES_PATH, FamilyAttributesConfig.createDefault(), FamilyAttributesConfig.class);
            // Adds any family the file lacks or holds as null, so a file written before a family
            // existed still yields an entry for every FamilyType.
            familyAttributes.ensureDefaults();
            // Rewriting all files after loading adds newly introduced fields with their
            // initializer values. It also replaces a file that failed to parse, whose copy was
            // kept as .invalid, with the defaults now in memory.
            save();
        } catch (IOException e) {
            GaldeLixMod.LOGGER.error("Failed to load GaldeLix config", e);
        }
    }

    /**
     * Overwrites all three files in full; syncedServer is not written because load() derives it.
     */
    public static void save() {
        try {
            Files.createDirectories(CONFIG_DIR);
            Files.writeString(CLIENT_CONFIG_PATH, GSON.toJson(client));
            Files.writeString(SERVER_CONFIG_PATH, GSON.toJson(server));
            Files.writeString(FAMILY_ATTRIBUTES_PATH, GSON.toJson(familyAttributes));
        } catch (IOException e) {
            GaldeLixMod.LOGGER.error("Failed to save GaldeLix config", e);
        }
    }

    /**
     * Writes only the client file, leaving the server and family files untouched.
     */
    public static void saveClient() {
        try {
            Files.createDirectories(CONFIG_DIR);
            Files.writeString(CLIENT_CONFIG_PATH, GSON.toJson(client));
        } catch (IOException e) {
            GaldeLixMod.LOGGER.error("Failed to save GaldeLix client config", e);
        }
    }

    /**
     * Writes the server and family files together but not the client file.
     */
    public static void saveServerSettings() {
        try {
            Files.createDirectories(CONFIG_DIR);
            Files.writeString(SERVER_CONFIG_PATH, GSON.toJson(server));
            Files.writeString(FAMILY_ATTRIBUTES_PATH, GSON.toJson(familyAttributes));
        } catch (IOException e) {
            GaldeLixMod.LOGGER.error("Failed to save GaldeLix server settings", e);
        }
    }

    /**
     * Serializes the current in-memory object as is, with no sanitizing.
     */
    public static String serverJson() {
        return GSON.toJson(server);
    }

    public static String familyAttributesJson() {
        return GSON.toJson(familyAttributes);
    }

    /**
     * Gson throws its own runtime exception for malformed JSON, and that exception is not caught
     * here; only a null result, as from an empty string, becomes IllegalArgumentException.
     */
    public static ServerConfig parseServerConfig(String json) {
        ServerConfig parsed = GSON.fromJson(json, ServerConfig.class);
        if (parsed == null) throw new IllegalArgumentException("Missing server config");
        parsed.sanitize();
        return parsed;
    }

    public static FamilyAttributesConfig parseFamilyAttributes(String json) {
        FamilyAttributesConfig parsed = GSON.fromJson(json, FamilyAttributesConfig.class);
        if (parsed == null) throw new IllegalArgumentException("Missing family config");
        // Defaults are filled in before sanitizing, so added entries pass through the same clamps.
        // A key that names no family and maps to null stays null and is skipped by sanitize.
        parsed.ensureDefaults();
        parsed.sanitize();
        return parsed;
    }

    /**
     * Stores both references without validating, copying or saving them, so the values are clamped
     * only if they came through the parse methods.
     */
    public static void applyServerSettings(ServerConfig newServer, FamilyAttributesConfig newFamilies) {
        server = newServer;
        familyAttributes = newFamilies;
        // Rebuilt last, from the new server object, so the synced subset does not keep mirroring
        // the replaced settings.
        syncedServer = SyncedServerConfig.from(server);
    }

    public static Path getClientConfigPath() {
        return CLIENT_CONFIG_PATH;
    }

    public static Path getServerConfigPath() {
        return SERVER_CONFIG_PATH;
    }

    /**
     * Returns fallback in three cases: the file is missing (after the fallback is written to it),
     * the file parses to null as an empty file does, or parsing throws. Otherwise it returns the
     * parsed object, whose fields absent from the JSON keep their initializer values because Gson
     * runs the class's no-arg constructor.
     */
    private static <T> T loadOrCreate(Path path, T fallback, Class<T> type) throws IOException {
        if (!Files.exists(path)) {
            Files.writeString(path, GSON.toJson(fallback));
            return fallback;
        }
        try {
            T loaded = GSON.fromJson(Files.readString(path), type);
            return loaded != null ? loaded : fallback;
        } catch (RuntimeException e) {
            GaldeLixMod.LOGGER.error("Invalid config file {}, using defaults", path, e);
            // The bad file is copied beside the original, e.g. server_config.json to
            // server_config.json.invalid, replacing any earlier copy. The original stays until
            // load() overwrites it through save().
            Files.copy(path, path.resolveSibling(path.getFileName() + ".invalid"), StandardCopyOption.REPLACE_EXISTING);
            return fallback;
        }
    }

    /**
     * Calls ensureDefaults on every lookup, which builds a full default table each time, so
     * entries removed or nulled at runtime reappear as defaults. The returned object is the one
     * stored in the map, so changing its fields changes the shared configuration.
     */
    public static FamilyAttributes getFamilyAttributes(FamilyType family) {
        if (familyAttributes == null) familyAttributes = FamilyAttributesConfig.createDefault();
        familyAttributes.ensureDefaults();
        return familyAttributes.families.getOrDefault(family.name(), FamilyAttributes.base());
    }

    /**
     * None of these fields are range-checked anywhere in this class, unlike the server and family
     * settings.
     */
    public static class ClientConfig {
        public boolean titanFearSystemEnabled = true;
        public boolean lookDirectionDash = false;
        public boolean medicalHudEnabled = true;
        public float medicalHudScale = 1.0f;
        public float medicalEffectIntensity = 0.75f;
        public boolean medicalBloodEffects = true;
        public boolean medicalScreenDistortion = true;
        public boolean medicalCameraTrauma = true;
        public boolean medicalAudioEnabled = true;
        public boolean medicalMotionSensitive = false;
        public float medicalParticleIntensity = 1.0f;
        public float medicalAudioVolume = 1.0f;
    }

    /**
     * Fields omitted from the JSON keep these initializers; values are clamped only when the
     * object comes through parseServerConfig.
     */
    public static class ServerConfig {
        public boolean titanFearSystemEnabled = true;
        public int titanFearKillsForImmunity = 15;
        public boolean customTitanVariantsEnabled = true;
        public boolean progressionSystemEnabled = true;
        public boolean dashEnabled = true;
        public boolean familyHeightEnabled = true;
        public double dashCooldownSeconds = 3.0;
        public double healingCooldownSeconds = 20.0;
        public boolean paradisChestLootEnabled = true;
        public MedicalConfig medical = new MedicalConfig();

        private void sanitize() {
            // Math.clamp widens the int to long and returns an int within 0 to 1,000,000, e.g. -5
            // becomes 0.
            titanFearKillsForImmunity = Math.clamp(titanFearKillsForImmunity, 0, 1_000_000);
            // finiteClamped returns the fallback rather than a bound for NaN or infinity, e.g. an
            // infinite cooldown becomes 3.0, not 3600.0.
            dashCooldownSeconds = finiteClamped(dashCooldownSeconds, 0.0, 3600.0, 3.0);
            healingCooldownSeconds = finiteClamped(healingCooldownSeconds, 0.0, 3600.0, 20.0);
            // A JSON null for medical would leave this field null, so it is replaced with defaults
            // before sanitizing.
            if (medical == null) medical = new MedicalConfig();
            medical.sanitize();
        }
    }

    public static class MedicalConfig {
        /**
         * transient keeps Gson from reading or writing this field, so it never appears in the
         * server file and a parsed instance holds false from the initializer.
         */
        public transient boolean enabled = false;
        public boolean debugLogging = false;
        public boolean operatorsCanTreat = true;
        public boolean clearInjuriesOnDeath = true;
        public double baseInjuryChance = 0.12;
        public double damageChancePerHeart = 0.055;
        public double minimumInjuryDamage = 3.0;
        public double severeDamageThreshold = 8.0;
        public double lethalDamageThreshold = 14.0;
        public double dismembermentDamageThreshold = 24.0;
        public double fractureChance = 0.30;
        public double dislocationChance = 0.18;
        public double concussionChance = 0.32;
        public double lodgedBulletChance = 0.62;
        public double titanBiteDismembermentChance = 1.0;
        public double titanBiteInternalBleedingChance = 1.0;
        public double titanBiteInjuryCooldownSeconds = 5.0;
        public double painPerDamage = 1.8;
        public double lacerationBleedingPerSecond = 0.18;
        public double gunshotExternalBleedingPerSecond = 0.42;
        public double gunshotInternalBleedingPerSecond = 0.16;
        public double internalBleedingPerSecond = 0.50;
        public double dismembermentBleedingPerSecond = 1.10;
        public double bloodWeakThreshold = 75.0;
        public double bloodSevereThreshold = 50.0;
        public double bloodCriticalThreshold = 30.0;
        public double bloodUnconsciousThreshold = 16.0;
        public double unconsciousStabilityThreshold = 18.0;
        public double criticalStabilityThreshold = 34.0;
        public int criticalTimerSeconds = 180;
        public int treatmentStepSeconds = 1;
        public int hygieneCleanSeconds = 180;
        public int sessionTimeoutSeconds = 90;
        public double interactionRange = 4.0;
        public double fullTreatmentLocationRange = 2.75;
        public double rawFoodPoisoningChance = 0.20;
        public int foodPoisoningSeconds = 240;
        public int malnutritionTriggerTicks = 12000;
        public int minorRecoverySeconds = 180;
        public int moderateRecoverySeconds = 600;
        public int lethalRecoverySeconds = 1200;

        /**
         * Fields are sanitized top to bottom because several bounds read a field already fixed
         * above. Math.clamp throws when its minimum exceeds its maximum. Each chained bound here
         * is itself capped within the next range, so that case cannot arise.
         */
        private void sanitize() {
            baseInjuryChance = finiteClamped(baseInjuryChance, 0.0, 1.0, 0.12);
            damageChancePerHeart = finiteClamped(damageChancePerHeart, 0.0, 1.0, 0.055);
            minimumInjuryDamage = finiteClamped(minimumInjuryDamage, 0.0, 2048.0, 3.0);
            // A finite value is raised to at least minimumInjuryDamage. With minimum 10 and severe
            // 8, severe becomes 10, and lethal's lower bound becomes 10 too. A non-finite value
            // takes its fallback, which this bound does not adjust.
            severeDamageThreshold = finiteClamped(severeDamageThreshold, minimumInjuryDamage, 2048.0, 8.0);
            lethalDamageThreshold = finiteClamped(lethalDamageThreshold, severeDamageThreshold, 2048.0, 14.0);
            dismembermentDamageThreshold = finiteClamped(dismembermentDamageThreshold, lethalDamageThreshold, 4096.0, 24.0);
            fractureChance = finiteClamped(fractureChance, 0.0, 1.0, 0.30);
            dislocationChance = finiteClamped(dislocationChance, 0.0, 1.0, 0.18);
            concussionChance = finiteClamped(concussionChance, 0.0, 1.0, 0.32);
            lodgedBulletChance = finiteClamped(lodgedBulletChance, 0.0, 1.0, 0.62);
            titanBiteDismembermentChance = finiteClamped(titanBiteDismembermentChance, 0.0, 1.0, 1.0);
            titanBiteInternalBleedingChance = finiteClamped(titanBiteInternalBleedingChance, 0.0, 1.0, 1.0);
            titanBiteInjuryCooldownSeconds = finiteClamped(titanBiteInjuryCooldownSeconds, 0.0, 60.0, 5.0);
            painPerDamage = finiteClamped(painPerDamage, 0.0, 20.0, 1.8);
            lacerationBleedingPerSecond = finiteClamped(lacerationBleedingPerSecond, 0.0, 100.0, 0.18);
            gunshotExternalBleedingPerSecond = finiteClamped(gunshotExternalBleedingPerSecond, 0.0, 100.0, 0.42);
            gunshotInternalBleedingPerSecond = finiteClamped(gunshotInternalBleedingPerSecond, 0.0, 100.0, 0.16);
            internalBleedingPerSecond = finiteClamped(internalBleedingPerSecond, 0.0, 100.0, 0.50);
            dismembermentBleedingPerSecond = finiteClamped(dismembermentBleedingPerSecond, 0.0, 100.0, 1.10);
            bloodWeakThreshold = finiteClamped(bloodWeakThreshold, 0.0, 100.0, 75.0);
            // Blood thresholds are capped downward instead: each may not exceed the one before,
            // e.g. weak 40 and severe 50 gives severe 40, and then critical is at most 40.
            bloodSevereThreshold = finiteClamped(bloodSevereThreshold, 0.0, bloodWeakThreshold, 50.0);
            bloodCriticalThreshold = finiteClamped(bloodCriticalThreshold, 0.0, bloodSevereThreshold, 30.0);
            bloodUnconsciousThreshold = finiteClamped(bloodUnconsciousThreshold, 0.0, bloodCriticalThreshold, 16.0);
            unconsciousStabilityThreshold = finiteClamped(unconsciousStabilityThreshold, 0.0, 100.0, 18.0);
            // Raised to at least the unconscious threshold, so with unconscious 40 a critical
            // value of 34 becomes 40.
            criticalStabilityThreshold = finiteClamped(criticalStabilityThreshold, unconsciousStabilityThreshold, 100.0, 34.0);
            // Int settings use Math.clamp directly, since an int cannot be NaN or infinite.
            criticalTimerSeconds = Math.clamp(criticalTimerSeconds, 10, 86_400);
            treatmentStepSeconds = Math.clamp(treatmentStepSeconds, 0, 60);
            hygieneCleanSeconds = Math.clamp(hygieneCleanSeconds, 10, 86_400);
            sessionTimeoutSeconds = Math.clamp(sessionTimeoutSeconds, 10, 3_600);
            interactionRange = finiteClamped(interactionRange, 1.0, 16.0, 4.0);
            fullTreatmentLocationRange = finiteClamped(fullTreatmentLocationRange, 1.0, 16.0, 2.75);
            rawFoodPoisoningChance = finiteClamped(rawFoodPoisoningChance, 0.0, 1.0, 0.20);
            foodPoisoningSeconds = Math.clamp(foodPoisoningSeconds, 10, 86_400);
            malnutritionTriggerTicks = Math.clamp(malnutritionTriggerTicks, 200, 12_000_000);
            minorRecoverySeconds = Math.clamp(minorRecoverySeconds, 10, 86_400);
            // Recovery times climb the same way: moderate is at least minor, and lethal is at
            // least moderate.
            moderateRecoverySeconds = Math.clamp(moderateRecoverySeconds, minorRecoverySeconds, 172_800);
            lethalRecoverySeconds = Math.clamp(lethalRecoverySeconds, moderateRecoverySeconds, 604_800);
        }
    }

    /**
     * Copies seven fields of ServerConfig, leaving out the variant, loot and medical settings. A
     * field added here must also be copied in from() and set in update().
     */
    public static class SyncedServerConfig {
        public boolean titanFearSystemEnabled = true;
        public int titanFearKillsForImmunity = 15;
        public boolean progressionSystemEnabled = true;
        public boolean dashEnabled = true;
        public boolean familyHeightEnabled = true;
        public double dashCooldownSeconds = 3.0;
        public double healingCooldownSeconds = 20.0;

        /**
         * Builds a new object on each call, so later changes to the source ServerConfig do not
         * reach it.
         */
        public static SyncedServerConfig from(ServerConfig config) {
            SyncedServerConfig synced = new SyncedServerConfig();
            synced.titanFearSystemEnabled = config.titanFearSystemEnabled;
            synced.titanFearKillsForImmunity = config.titanFearKillsForImmunity;
            synced.progressionSystemEnabled = config.progressionSystemEnabled;
            synced.dashEnabled = config.dashEnabled;
            synced.familyHeightEnabled = config.familyHeightEnabled;
            synced.dashCooldownSeconds = config.dashCooldownSeconds;
            synced.healingCooldownSeconds = config.healingCooldownSeconds;
            return synced;
        }

        /**
         * Overwrites every field of this instance in place without clamping; arguments follow the
         * field order.
         */
        public void update(boolean titanFearSystemEnabled, int titanFearKillsForImmunity, boolean progressionSystemEnabled, boolean dashEnabled, boolean familyHeightEnabled, double dashCooldownSeconds, double healingCooldownSeconds) {
            this.titanFearSystemEnabled = titanFearSystemEnabled;
            this.titanFearKillsForImmunity = titanFearKillsForImmunity;
            this.progressionSystemEnabled = progressionSystemEnabled;
            this.dashEnabled = dashEnabled;
            this.familyHeightEnabled = familyHeightEnabled;
            this.dashCooldownSeconds = dashCooldownSeconds;
            this.healingCooldownSeconds = healingCooldownSeconds;
        }
    }

    public static class FamilyAttributesConfig {
        /**
         * Keyed by FamilyType.name(). An entry whose key is not a family name is kept and
         * sanitized, but getFamilyAttributes never looks it up.
         */
        public Map<String, FamilyAttributes> families = new LinkedHashMap<>();

        /**
         * Every family first gets its own base instance, and then the listed ones are replaced.
         * Replacing an existing key keeps its insertion position, so the map stays in enum
         * declaration order. Families not listed keep all base values.
         */
        public static FamilyAttributesConfig createDefault() {
            FamilyAttributesConfig config = new FamilyAttributesConfig();
            for (FamilyType family : FamilyType.values()) config.families.put(family.name(), FamilyAttributes.base());
            // Each builder chain starts from a fresh base() and changes only the named fields,
            // e.g. SHADIS gets height 1.25 and width 1.18 with every other field at its
            // initializer.
            config.put(FamilyType.SHADIS, FamilyAttributes.base().height(1.25f).width(1.18f));
            config.put(FamilyType.FORSTER, FamilyAttributes.base().speed(0.12f));
            config.put(FamilyType.GRICE, FamilyAttributes.base().baseScale(0.86f));
            config.put(FamilyType.KIRSTEIN, FamilyAttributes.base().height(1.12f).width(1.05f).attack(2.5f).odm(0.5f));
            config.put(FamilyType.SPRINGER, FamilyAttributes.base().baseScale(0.92f).speed(0.23f).odm(0.25f));
            config.put(FamilyType.FINGER, FamilyAttributes.base().armor(8).stamina(600));
            config.put(FamilyType.BRAUS, FamilyAttributes.base().odm(0.20f));
            config.put(FamilyType.ARLERT, FamilyAttributes.base().baseScale(0.97f));
            config.put(FamilyType.HOOVER, FamilyAttributes.base().height(1.16f).width(1.13f).attack(3.5f).armor(3));
            config.put(FamilyType.GALLIARD, FamilyAttributes.base().speed(0.6f).attack(2));
            config.put(FamilyType.LEONHART, FamilyAttributes.base().baseScale(0.98f).speed(0.135f).attack(6));
            config.put(FamilyType.ZOE, FamilyAttributes.base().odm(0.30f));
            config.put(FamilyType.ZACHARIUS, FamilyAttributes.base().speed(0.25f).attack(1.5f).odm(0.35f));
            config.put(FamilyType.BRAUN, FamilyAttributes.base().baseScale(1.06f).attack(3.5f).armor(8));
            config.put(FamilyType.SMITH, FamilyAttributes.base().speed(0.35f).attack(2.5f).armor(2.5f));
            config.put(FamilyType.TYBUR, FamilyAttributes.base().attack(3).armor(6.5f).odm(0.30f));
            config.put(FamilyType.YEAGER, FamilyAttributes.base().attack(3).armor(6).maxHealth(40).stamina(900));
            config.put(FamilyType.ACKERMAN, FamilyAttributes.base().speed(0.275f).attack(3.5f).armor(2.5f));
            config.put(FamilyType.AZUMABITO, FamilyAttributes.base().speed(0.225f).attack(2.5f).armor(1));
            config.put(FamilyType.HELOS, FamilyAttributes.base().speed(0.3f).attack(5).armor(5));
            config.put(FamilyType.KRUGER, FamilyAttributes.base().speed(0.18f).attack(2).armor(2));
            config.put(FamilyType.FRITZ, FamilyAttributes.base().stamina(1800));
            config.put(FamilyType.KIESER, FamilyAttributes.base().attack(4).armor(4));
            config.put(FamilyType.CALVI, FamilyAttributes.base().height(1.15f).width(1.12f));
            config.put(FamilyType.YELENA, FamilyAttributes.base().height(1.30f).width(1.05f));
            config.put(FamilyType.FOSTER, FamilyAttributes.base().speed(0.12f));
            config.put(FamilyType.ONYANKOPON, FamilyAttributes.base().baseScale(1.02f));
            return config;
        }

        /**
         * Only adds missing or null entries. Existing entries are never merged field by field, so
         * a stored family keeps exactly what the file held.
         */
        public void ensureDefaults() {
            if (families == null) families = new LinkedHashMap<>();
            FamilyAttributesConfig defaults = createDefault();
            for (Map.Entry<String, FamilyAttributes> entry : defaults.families.entrySet()) {
                families.putIfAbsent(entry.getKey(), entry.getValue());
                if (families.get(entry.getKey()) == null) families.put(entry.getKey(), entry.getValue());
            }
        }

        /**
         * Null entries are skipped rather than replaced. ensureDefaults runs first in
         * parseFamilyAttributes to fill those for known families.
         */
        private void sanitize() {
            for (FamilyAttributes attributes : families.values()) if (attributes != null) attributes.sanitize();
        }

        private void put(FamilyType family, FamilyAttributes attributes) {
            families.put(family.name(), attributes);
        }
    }

    /**
     * Each setter assigns one field and returns the same instance, so calls chain on one object.
     * armorToughnessBase has no setter and changes only through JSON or direct assignment.
     */
    public static class FamilyAttributes {
        public float movementSpeedBase = 0.1000001f;
        public float attackDamageBase = 1f;
        public float armorBase = 0;
        public float armorToughnessBase = 0;
        public float maxHealthBase = 20;
        public float heightScale = 1;
        public float widthScale = 1;
        public float baseScale = 1;
        public float odmSpeedBonus = 0;
        public float staminaBonus = 0;

        public static FamilyAttributes base() { return new FamilyAttributes(); }
        public FamilyAttributes speed(float v) { movementSpeedBase = v; return this; }
        public FamilyAttributes attack(float v) { attackDamageBase = v; return this; }
        public FamilyAttributes armor(float v) { armorBase = v; return this; }
        public FamilyAttributes maxHealth(float v) { maxHealthBase = v; return this; }
        public FamilyAttributes height(float v) { heightScale = v; return this; }
        public FamilyAttributes width(float v) { widthScale = v; return this; }
        public FamilyAttributes baseScale(float v) { baseScale = v; return this; }
        public FamilyAttributes odm(float v) { odmSpeedBonus = v; return this; }
        public FamilyAttributes stamina(float v) { staminaBonus = v; return this; }

        /**
         * Non-finite values take the listed fallback. Finite values are pinned to each range, e.g.
         * a heightScale of 0 becomes 0.1 and an odmSpeedBonus of -2 becomes -0.9.
         */
        private void sanitize() {
            movementSpeedBase = finiteClamped(movementSpeedBase, 0.0f, 10.0f, 0.1000001f);
            attackDamageBase = finiteClamped(attackDamageBase, 0.0f, 2048.0f, 1.0f);
            armorBase = finiteClamped(armorBase, 0.0f, 2048.0f, 0.0f);
            armorToughnessBase = finiteClamped(armorToughnessBase, 0.0f, 2048.0f, 0.0f);
            maxHealthBase = finiteClamped(maxHealthBase, 1.0f, 2048.0f, 20.0f);
            heightScale = finiteClamped(heightScale, 0.1f, 10.0f, 1.0f);
            widthScale = finiteClamped(widthScale, 0.1f, 10.0f, 1.0f);
            baseScale = finiteClamped(baseScale, 0.1f, 10.0f, 1.0f);
            odmSpeedBonus = finiteClamped(odmSpeedBonus, -0.9f, 10.0f, 0.0f);
            staminaBonus = finiteClamped(staminaBonus, -100_000.0f, 100_000.0f, 0.0f);
        }
    }

    /**
     * Math.clamp passes NaN through unchanged and pins an infinity to a bound, so any non-finite
     * input returns the fallback instead. For example, (NaN, 0, 1, 0.12) gives 0.12 and (1.5, 0,
     * 1, 0.12) gives 1.0.
     */
    private static double finiteClamped(double value, double min, double max, double fallback) {
        return Double.isFinite(value) ? Math.clamp(value, min, max) : fallback;
    }

    /**
     * Float overload of the method above, used by FamilyAttributes so its float fields need no
     * casts.
     */
    private static float finiteClamped(float value, float min, float max, float fallback) {
        return Float.isFinite(value) ? Math.clamp(value, min, max) : fallback;
    }
}
