/*
 * Sets up the mod when it loads. Static fields register its blocks and items as soon as the class
 * is initialized. onInitialize then loads configuration, entity attributes, particles, sounds,
 * storage, creative-tab entries and commands, and finally calls registerNetworkPackets and
 * registerEventHandlers. Payload types are registered for each direction before the server
 * receivers that handle them. Most receivers hand off to a static handle method on the packet
 * class, but the dash and bite receivers carry their logic inline. The dash receiver and the
 * disconnect listener share LAST_DASH_TIMES, and the join listener pushes stored player data to
 * the client in a fixed order.
 */
package net.galdelix;

import daot.DannysAot;
import daot.FemaleTitanEntity;
import daot.TitanPowerData;
import daot.TitanPowerType;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.class_1269;
import net.minecraft.class_1304;
import net.minecraft.class_1738;
import net.minecraft.class_1740;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2378;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3620;
import net.minecraft.class_4174;
import net.minecraft.class_4970;
import net.minecraft.class_7706;
import net.minecraft.class_7923;
import net.minecraft.class_8710;
import net.galdelix.component.ModComponents;
import net.galdelix.config.SkillProgressionConfig;
import net.galdelix.data.NonShifterAbilityLoadoutData;
import net.galdelix.data.PlayerFamilyData;
import net.galdelix.data.PlayerRankData;
import net.galdelix.data.PlayerTitanLevelData;
import net.galdelix.data.SkillBranch;
import net.galdelix.data.SquadData;
import net.galdelix.data.TitanAbilityLoadoutData;
import net.galdelix.data.TitanStorageData;
import net.galdelix.entity.ArminColossalTitanEntity;
import net.galdelix.entity.Attack2TitanEntity;
import net.galdelix.entity.Attack2TitanEyeEntity;
import net.galdelix.entity.Attack2TitanGrabEntity;
import net.galdelix.entity.Attack2TitanNapeEntity;
import net.galdelix.entity.Attack3TitanEntity;
import net.galdelix.entity.Attack3TitanEyeEntity;
import net.galdelix.entity.Attack3TitanGrabEntity;
import net.galdelix.entity.Attack3TitanNapeEntity;
import net.galdelix.entity.Attack4TitanEntity;
import net.galdelix.entity.Attack4TitanEyeEntity;
import net.galdelix.entity.Attack4TitanGrabEntity;
import net.galdelix.entity.Attack4TitanNapeEntity;
import net.galdelix.entity.Beast2TitanEntity;
import net.galdelix.entity.Beast2TitanEyeEntity;
import net.galdelix.entity.Beast2TitanGrabEntity;
import net.galdelix.entity.Beast2TitanNapeEntity;
import net.galdelix.entity.ErenColossalTitanEntity;
import net.galdelix.entity.FalcoJawTitanEntity;
import net.galdelix.entity.FishTitanEntity;
import net.galdelix.entity.Founding2TitanEntity;
import net.galdelix.entity.Founding2TitanEyeEntity;
import net.galdelix.entity.Founding2TitanGrabEntity;
import net.galdelix.entity.Founding2TitanNapeEntity;
import net.galdelix.entity.FoundingTitanEntity;
import net.galdelix.entity.FoundingTitanEyeEntity;
import net.galdelix.entity.FoundingTitanGrabEntity;
import net.galdelix.entity.FoundingTitanNapeEntity;
import net.galdelix.entity.FriedaTitanEntity;
import net.galdelix.entity.HalfColossalTitanEntity;
import net.galdelix.entity.LeviTitanEntity;
import net.galdelix.entity.OgreShifterTitanEntity;
import net.galdelix.entity.OgreShifterTitanNapeEntity;
import net.galdelix.entity.RodReissTitanEntity;
import net.galdelix.entity.GaldeLixEntities;
import net.galdelix.entity.StoryChildEntity;
import net.galdelix.entity.StorySoldierEntity;
import net.galdelix.entity.SupporterBeastTitanEntity;
import net.galdelix.entity.TitanCollisionManager;
import net.galdelix.entity.Warhammer2TitanEntity;
import net.galdelix.entity.Warhammer2TitanEyeEntity;
import net.galdelix.entity.Warhammer2TitanNapeEntity;
import net.galdelix.entity.Warhammer3TitanEntity;
import net.galdelix.entity.WildmuttTitanEntity;
import net.galdelix.entity.YmirFoundingTitanEntity;
import net.galdelix.entity.YmirFoundingTitanNapeEntity;
import net.galdelix.event.TitanLevelEvents;
import net.galdelix.handler.AIShifterHandler;
import net.galdelix.handler.CrossTitanArmoredAbilityHandler;
import net.galdelix.handler.CrossTitanColossalSteamHandler;
import net.galdelix.handler.CrossTitanFemaleAbilityHandler;
import net.galdelix.handler.DownedPlayerHandler;
import net.galdelix.handler.FalcoJawPassengerHandler;
import net.galdelix.handler.FamilyAttributeHandler;
import net.galdelix.handler.FirstTransformationHandler;
import net.galdelix.handler.ForceShiftingHandler;
import net.galdelix.handler.HealingAbilityHandler;
import net.galdelix.handler.LowHealthBleedingHandler;
import net.galdelix.handler.PlayerHeightHandler;
import net.galdelix.handler.PoweredVillagerParticleHandler;
import net.galdelix.handler.PreshiftStateHandler;
import net.galdelix.handler.ShifterStaminaRecoveryHandler;
import net.galdelix.handler.SkillProgressionHandler;
import net.galdelix.handler.SquadFriendlyFireHandler;
import net.galdelix.handler.TitanKillHandler;
import net.galdelix.handler.TitanSwapHandler;
import net.galdelix.handler.WarhammerWeapons;
import net.galdelix.item.APGSuitItem;
import net.galdelix.item.DivisionPaperItem;
import net.galdelix.item.FamilyRerollItem;
import net.galdelix.item.GunDefinition;
import net.galdelix.item.GunItem;
import net.galdelix.item.MarleyAirshipBackpackItem;
import net.galdelix.item.MedicalSupplyItem;
import net.galdelix.item.ParachuteItem;
import net.galdelix.item.PoweredVillagerSpawnItem;
import net.galdelix.item.VMEDefectiveMarkerSpawnEggItem;
import net.galdelix.item.VMEHookSelectorDefectiveItem;
import net.galdelix.item.VMEHookSelectorItem;
import net.galdelix.item.VMEItem;
import net.galdelix.item.VMEMarkerSpawnEggItem;
import net.galdelix.medical.MedicalBedBlock;
import net.galdelix.medical.MedicalManager;
import net.galdelix.network.AssignNonShifterAbilityPacket;
import net.galdelix.network.AssignTitanAbilityPacket;
import net.galdelix.network.ClearSquadPacket;
import net.galdelix.network.CreateSquadPacket;
import net.galdelix.network.DashPacket;
import net.galdelix.network.DeployParachutePacket;
import net.galdelix.network.DisbandSquadPacket;
import net.galdelix.network.EntityGlowPacket;
import net.galdelix.network.FalcoJawFlightInputPacket;
import net.galdelix.network.FalcoJawFormPacket;
import net.galdelix.network.FoundingTitanHitboxSyncPacket;
import net.galdelix.network.GiveUpDownedPacket;
import net.galdelix.network.GrabEscapeChallengePacket;
import net.galdelix.network.GrabEscapeInputPacket;
import net.galdelix.network.GrabEscapePacket;
import net.galdelix.network.HealingAbilityPacket;
import net.galdelix.network.JoinSquadPacket;
import net.galdelix.network.KickMemberPacket;
import net.galdelix.network.LeviHookInputPacket;
import net.galdelix.network.MarleyAirshipDoorPacket;
import net.galdelix.network.MarleyAirshipInputPacket;
import net.galdelix.network.MedicalActionPacket;
import net.galdelix.network.MedicalBleedingSyncPacket;
import net.galdelix.network.MedicalClosePacket;
import net.galdelix.network.MedicalLimbSyncPacket;
import net.galdelix.network.MedicalPatientSyncPacket;
import net.galdelix.network.MedicalSnapshotPacket;
import net.galdelix.network.MedicalTraumaPacket;
import net.galdelix.network.NonShifterAbilityStatePacket;
import net.galdelix.network.OdmAbilityAnimationPacket;
import net.galdelix.network.OdmTraversalStatePacket;
import net.galdelix.network.OpenTitanSkillsPacket;
import net.galdelix.network.OpenTitanWheelPacket;
import net.galdelix.network.RequestPlayerDataSyncPacket;
import net.galdelix.network.RequestSettingsPacket;
import net.galdelix.network.RescueLineVisualPacket;
import net.galdelix.network.ReviveIntentPacket;
import net.galdelix.network.SetDivisionPacket;
import net.galdelix.network.SettingsSnapshotPacket;
import net.galdelix.network.SkinUpdateC2SPacket;
import net.galdelix.network.SkinUpdateS2CPacket;
import net.galdelix.network.StoryClientEventPacket;
import net.galdelix.network.StoryDialogueActionPacket;
import net.galdelix.network.SupporterCatBeastCrouchInputPacket;
import net.galdelix.network.SwapTitanPacket;
import net.galdelix.network.SyncAvailableTitansPacket;
import net.galdelix.network.SyncBleedingStatePacket;
import net.galdelix.network.SyncBorrowedConsciousnessTransferPacket;
import net.galdelix.network.SyncDownedStatePacket;
import net.galdelix.network.SyncFamilyODMPacket;
import net.galdelix.network.SyncFamilyPacket;
import net.galdelix.network.SyncFamilyStaminaBonusPacket;
import net.galdelix.network.SyncNonShifterLoadoutPacket;
import net.galdelix.network.SyncOdmTraversalStatePacket;
import net.galdelix.network.SyncRankPacket;
import net.galdelix.network.SyncServerConfigPacket;
import net.galdelix.network.SyncSkillDataPacket;
import net.galdelix.network.SyncSquadPacket;
import net.galdelix.network.SyncTitanLevelPacket;
import net.galdelix.network.SyncTitanLoadoutsPacket;
import net.galdelix.network.SyncTitanPowerPacket;
import net.galdelix.network.SyncTitanSkillsPacket;
import net.galdelix.network.SyncUncontrolledTransformationPacket;
import net.galdelix.network.TitanTransformPacket;
import net.galdelix.network.TwinHookSlingshotPacket;
import net.galdelix.network.UnlockSkillPacket;
import net.galdelix.network.UpdateSettingsPacket;
import net.galdelix.network.UseNonShifterAbilityPacket;
import net.galdelix.network.VMEHookSyncPacket;
import net.galdelix.network.VMETestAnimationPacket;
import net.galdelix.network.VMETestChallengePacket;
import net.galdelix.network.VMETestInputPacket;
import net.galdelix.particle.GaldeLixParticles;
import net.galdelix.sound.GaldeLixSounds;
import net.galdelix.story.StoryModeManager;
import net.galdelix.util.ServerStorage;
import net.galdelix.util.SupporterUtil;
import net.galdelix.util.TitanTagMigration;
import net.galdelix.util.TitanUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The mod's entry point. All blocks and items are static fields, so they are registered during
 * class initialization, which finishes before an instance exists and therefore before onInitialize
 * runs.
 */
public class GaldeLixMod implements ModInitializer {

    /**
     * Namespace for every identifier built with class_2960.method_60655 in this class, and also
     * the name of the logger below.
     */
    public static final String MODID = "galdelix";
    /**
     * Shared logger. The join listener logs at info for every player who joins, while the
     * bite-forwarding and titan-power paths log their failures only at debug level.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger(MODID);
    /**
     * Time of each player's last accepted dash, keyed by UUID, in System.currentTimeMillis
     * milliseconds. It is written only after a dash has passed every check and spent gas, and it
     * is read for the cooldown test. The disconnect listener removes the entry. A missing entry
     * reads as -1, which means no cooldown applies.
     */
    private static final java.util.Map<java.util.UUID, Long> LAST_DASH_TIMES = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * Custom skin storage - UUID to custom skin URL and model type
     */
    public static final java.util.Map<java.util.UUID, CustomSkinData> CUSTOM_SKINS = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * Data class for custom skin URL and model type
     */
    public record CustomSkinData(String url, boolean isSlimModel) {}
    /**
     * Each static field is registered as it is initialized, in declaration order. EXAMPLE_BLOCK
     * must come before EXAMPLE_BLOCK_ITEM because the item wraps this block instance. Its settings
     * are built with method_9630 from class_2246.field_10340.
     */
    public static final class_2248 EXAMPLE_BLOCK = class_2378.method_10230(class_7923.field_41175, class_2960.method_60655(MODID, "example_block"), new class_2248(class_4970.class_2251.method_9630(class_2246.field_10340).method_31710(class_3620.field_16023)));
    /**
     * The medical bed is a MedicalBedBlock whose settings start from method_9637 rather than from
     * an existing block. MEDICAL_BED_ITEM below relies on this field already holding the
     * registered block.
     */
    public static final class_2248 MEDICAL_BED = class_2378.method_10230(class_7923.field_41175, class_2960.method_60655(MODID, "medical_bed"), new MedicalBedBlock(class_4970.class_2251.method_9637().method_31710(class_3620.field_15996).method_9632(1.6F).method_22488()));
    /**
     * Uses the same "example_block" path as the block. Blocks go to class_7923.field_41175 and
     * items to field_41178, so the two entries live in different registries.
     */
    public static final class_1792 EXAMPLE_BLOCK_ITEM = class_2378.method_10230(class_7923.field_41178, class_2960.method_60655(MODID, "example_block"), new class_1747(EXAMPLE_BLOCK, new class_1792.class_1793()));
    /**
     * Stacks to 16. method_7889 receives the stack limit, as registerMedicalSupply's maxCount
     * parameter shows.
     */
    public static final class_1792 MEDICAL_BED_ITEM = class_2378.method_10230(class_7923.field_41178, class_2960.method_60655(MODID, "medical_bed"), new class_1747(MEDICAL_BED, new class_1792.class_1793().method_7889(16)));
    /**
     * Plain class_1792 with a food component from the class_4174 builder, using the values 1 and
     * 2.0F; it has no custom item class.
     */
    public static final class_1792 EXAMPLE_ITEM = class_2378.method_10230(class_7923.field_41178, class_2960.method_60655(MODID, "example_item"), new class_1792(new class_1792.class_1793().method_19265(new class_4174.class_4175().method_19240().method_19238(1).method_19237(2.0F).method_19242())));
    /**
     * DIVISION_PAPER and FAMILY_REROLL each stack to 1, and onInitialize adds neither of them to a
     * creative tab.
     */
    public static final class_1792 DIVISION_PAPER = class_2378.method_10230(class_7923.field_41178, class_2960.method_60655(MODID, "division_paper"), 
            new DivisionPaperItem(new class_1792.class_1793().method_7889(1)));
    public static final class_1792 FAMILY_REROLL = class_2378.method_10230(class_7923.field_41178, class_2960.method_60655(MODID, "family_reroll"), 
            new FamilyRerollItem(new class_1792.class_1793().method_7889(1)));

    // VME Equipment
    public static final class_1792 VME_CHESTPLATE = class_2378.method_10230(class_7923.field_41178, class_2960.method_60655(MODID, "vme_chestplate"),
            new VMEItem(class_1740.field_7892, class_1738.class_8051.field_41935, new class_1792.class_1793()));
    /**
     * The APG suit pieces use the same armor material as the VME chestplate and differ only in
     * slot: field_41935 here and field_41937 for the boots below. isAllowedDashGear accepts
     * APG_SUIT_CHESTPLATE as dash gear but does not test the boots.
     */
    public static final class_1792 APG_SUIT_CHESTPLATE = class_2378.method_10230(class_7923.field_41178, class_2960.method_60655(MODID, "apg_suit_chestplate"),
            new APGSuitItem(class_1740.field_7892, class_1738.class_8051.field_41935, new class_1792.class_1793()));
    /** Worn in the chestplate slot as an equippable armor piece. */
    public static final class_1792 PARACHUTE = class_2378.method_10230(class_7923.field_41178, class_2960.method_60655(MODID, "parachute"),
            new ParachuteItem(class_1740.field_7897, class_1738.class_8051.field_41935, new class_1792.class_1793().method_7889(1)));
    public static final class_1792 APG_SUIT_BOOTS = class_2378.method_10230(class_7923.field_41178, class_2960.method_60655(MODID, "apg_suit_boots"),
            new APGSuitItem(class_1740.field_7892, class_1738.class_8051.field_41937, new class_1792.class_1793()));

    // VME Hook System
    public static final class_1792 VME_HOOK_SELECTOR = class_2378.method_10230(class_7923.field_41178, class_2960.method_60655(MODID, "vme_hook_selector"), 
            new VMEHookSelectorItem(new class_1792.class_1793().method_7889(1)));
    /**
     * Both VME spawn eggs stack to 64, while both hook selectors stack to 1. None of the four VME
     * hook items is placed in a creative tab by onInitialize.
     */
    public static final class_1792 VME_MARKER_SPAWN_EGG = class_2378.method_10230(class_7923.field_41178, class_2960.method_60655(MODID, "vme_marker_spawn_egg"),
            new VMEMarkerSpawnEggItem(new class_1792.class_1793().method_7889(64)));
    public static final class_1792 VME_DEFECTIVE_MARKER_SPAWN_EGG = class_2378.method_10230(class_7923.field_41178, class_2960.method_60655(MODID, "vme_defective_marker_spawn_egg"),
            new VMEDefectiveMarkerSpawnEggItem(new class_1792.class_1793().method_7889(64)));
    public static final class_1792 VME_HOOK_SELECTOR_DEFECTIVE = class_2378.method_10230(class_7923.field_41178, class_2960.method_60655(MODID, "vme_hook_selector_defective"),
            new VMEHookSelectorDefectiveItem(new class_1792.class_1793().method_7889(1)));

    // Guns
    public static final class_1792 MP40 = class_2378.method_10230(class_7923.field_41178, class_2960.method_60655(MODID, "mp40"),
            new GunItem(GunDefinition.MP40, new class_1792.class_1793().method_7889(1)));
    /**
     * The four guns share GunItem and differ only in their GunDefinition constant. Each stacks to
     * 1, and all four appear in the first creative-tab block in onInitialize.
     */
    public static final class_1792 M3_GREASE = class_2378.method_10230(class_7923.field_41178, class_2960.method_60655(MODID, "m3grease"),
            new GunItem(GunDefinition.M3_GREASE, new class_1792.class_1793().method_7889(1)));
    public static final class_1792 CARANO = class_2378.method_10230(class_7923.field_41178, class_2960.method_60655(MODID, "carano"),
            new GunItem(GunDefinition.CARANO, new class_1792.class_1793().method_7889(1)));
    public static final class_1792 STEN = class_2378.method_10230(class_7923.field_41178, class_2960.method_60655(MODID, "sten"),
            new GunItem(GunDefinition.STEN, new class_1792.class_1793().method_7889(1)));

    /**
     * Each medical supply goes through registerMedicalSupply with its own stack limit: bandages
     * stack to 32, most tools such as the scalpel to 1, and blood bottles to 8. They are
     * registered even though onInitialize sets the medical config flag to false.
     */
    public static final class_1792 SALINE_SOLUTION = registerMedicalSupply("saline_solution", 16);
    public static final class_1792 ICE_PACK = registerMedicalSupply("ice_pack", 16);
    public static final class_1792 BURN_CREAM = registerMedicalSupply("burn_cream", 16);
    public static final class_1792 BANDAGE = registerMedicalSupply("bandage", 32);
    public static final class_1792 BLOODY_BANDAGE = registerMedicalSupply("bloody_bandage", 32);
    public static final class_1792 SPLINT = registerMedicalSupply("splint", 16);
    /**
     * The single-stack supplies from here through FIELD_MEDIC_BAG share one stack limit of 1.
     */
    public static final class_1792 STITCHING_HOOKS = registerMedicalSupply("stitching_hooks", 1);
    public static final class_1792 SURGICAL_DRAIN = registerMedicalSupply("surgical_drain", 1);
    public static final class_1792 SCALPEL = registerMedicalSupply("scalpel", 1);
    public static final class_1792 MEDICAL_TONGS = registerMedicalSupply("medical_tongs", 1);
    public static final class_1792 CAUTERIZING_METAL = registerMedicalSupply("cauterizing_metal", 1);
    /** Hot variant of Cauterizing Metal. */
    public static final class_1792 CAUTERIZING_METAL_HOT = registerMedicalSupply("cauterizing_metal_hot", 1);
    public static final class_1792 MEDICAL_GLOVES = registerMedicalSupply("medical_gloves", 1);
    public static final class_1792 MEDICAL_KIT = registerMedicalSupply("medical_kit", 1);
    public static final class_1792 FIELD_MEDIC_BAG = registerMedicalSupply("field_medic_bag", 1);
    /**
     * The full and the empty blood bottle are separate items, each stacking to 8.
     */
    public static final class_1792 BLOOD_BOTTLE = registerMedicalSupply("blood_bottle", 8);
    public static final class_1792 BLOOD_BOTTLE_EMPTY = registerMedicalSupply("blood_bottle_empty", 8);

    // Marley Airship Backpack
    public static final class_1792 MARLEY_AIRSHIP_BACKPACK = class_2378.method_10230(class_7923.field_41178, class_2960.method_60655(MODID, "marley_airship_backpack"),
            new MarleyAirshipBackpackItem(new class_1792.class_1793().method_7889(1)));

    /**
     * Each powered-villager egg is a PoweredVillagerSpawnItem tied to one TitanPowerType and
     * stacking to 64. registerPoweredVillagerItem only registers the item that is already built
     * here.
     */
    public static final class_1792 ATTACK_VILLAGER_SPAWN_EGG = registerPoweredVillagerItem("attack_villager_spawn_egg",
            new PoweredVillagerSpawnItem(TitanPowerType.ATTACK, new class_1792.class_1793().method_7889(64)));
    public static final class_1792 COLOSSAL_VILLAGER_SPAWN_EGG = registerPoweredVillagerItem("colossal_villager_spawn_egg",
            new PoweredVillagerSpawnItem(TitanPowerType.COLOSSAL, new class_1792.class_1793().method_7889(64)));
    public static final class_1792 ARMORED_VILLAGER_SPAWN_EGG = registerPoweredVillagerItem("armored_villager_spawn_egg",
            new PoweredVillagerSpawnItem(TitanPowerType.ARMORED, new class_1792.class_1793().method_7889(64)));
    public static final class_1792 BEAST_VILLAGER_SPAWN_EGG = registerPoweredVillagerItem("beast_villager_spawn_egg",
            new PoweredVillagerSpawnItem(TitanPowerType.BEAST, new class_1792.class_1793().method_7889(64)));
    public static final class_1792 FEMALE_VILLAGER_SPAWN_EGG = registerPoweredVillagerItem("female_villager_spawn_egg",
            new PoweredVillagerSpawnItem(TitanPowerType.FEMALE, new class_1792.class_1793().method_7889(64)));
    public static final class_1792 WARHAMMER_VILLAGER_SPAWN_EGG = registerPoweredVillagerItem("warhammer_villager_spawn_egg",
            new PoweredVillagerSpawnItem(TitanPowerType.WARHAMMER, new class_1792.class_1793().method_7889(64)));
    public static final class_1792 JAW_VILLAGER_SPAWN_EGG = registerPoweredVillagerItem("jaw_villager_spawn_egg",
            new PoweredVillagerSpawnItem(TitanPowerType.JAW, new class_1792.class_1793().method_7889(64)));
    /**
     * The cart egg comes from the PoweredVillagerSpawnItem.cart factory instead of the
     * constructor, so no TitanPowerType is passed here.
     */
    public static final class_1792 CART_VILLAGER_SPAWN_EGG = registerPoweredVillagerItem("cart_villager_spawn_egg",
            PoweredVillagerSpawnItem.cart(new class_1792.class_1793().method_7889(64)));

    /**
     * Returns the value that class_2378.method_10230 gives back, and the static field stores it,
     * so each field holds the item instance that was registered under galdelix:id.
     */
    private static class_1792 registerPoweredVillagerItem(String id, class_1792 item) {
        return class_2378.method_10230(class_7923.field_41178, class_2960.method_60655(MODID, id), item);
    }

    /**
     * Wraps a new MedicalSupplyItem whose stack limit is maxCount. For example,
     * registerMedicalSupply("splint", 16) yields an item under galdelix:splint that stacks to 16.
     */
    private static class_1792 registerMedicalSupply(String id, int maxCount) {
        return class_2378.method_10230(class_7923.field_41178, class_2960.method_60655(MODID, id), new MedicalSupplyItem(new class_1792.class_1793().method_7889(maxCount)));
    }

    /**
     * Runs once at mod load, and several steps depend on their order. The config is loaded before
     * the medical flag is overridden. Payload types are registered inside registerNetworkPackets
     * before any receiver or send that uses them. Event listeners come last, after every registry
     * entry exists.
     */
    @Override
    public void onInitialize() {
        // The female wolf titan's attributes are registered first, before the startup log line and
        // before GaldeLixEntities.init() runs. Its createAttributes() result is passed as
        // returned, without the method_26866 call that most later entries use.
        FabricDefaultAttributeRegistry.register(GaldeLixEntities.FEMALE_WOLF_TITAN, FemaleTitanEntity.createAttributes());

        LOGGER.info("Initializing GaldeLix Mod");

        // The supporter utility is initialized before any packet types or configs are registered.
        SupporterUtil.initialize();

        // Register LeviHookInputPacket
        LeviHookInputPacket.register();
        
        // Register EntityGlowPacket
        PayloadTypeRegistry.playS2C().register(EntityGlowPacket.TYPE, EntityGlowPacket.CODEC);
        
        // Init configs
        GaldeLixConfig.load();
        // Sets the medical feature off right after loading, overriding whatever the loaded config
        // holds. MedicalManager, the medical items and the medical packets are still registered,
        // so any code that reads this flag sees false for the session unless other code sets it
        // again.
        GaldeLixConfig.server.medical.enabled = false;
        // Skill progression has its own config, loaded separately from GaldeLixConfig and before
        // SkillProgressionHandler registers its listeners.
        SkillProgressionConfig.load();
        
        // Init components
        ModComponents.init();
        
        // Init entities
        GaldeLixEntities.init();

        // Init titan collision hooks
        TitanCollisionManager.register();
        // Each call pairs an entity type from GaldeLixEntities with the attribute builder from
        // that class's createAttributes, finished with method_26866. Nape, eye and grab parts are
        // separate entity types, so each needs its own entry. The fish and Levi titans below pass
        // createAttributes() as returned, without method_26866.
        FabricDefaultAttributeRegistry.register(GaldeLixEntities.STORY_CHILD, StoryChildEntity.createAttributes().method_26866());
        FabricDefaultAttributeRegistry.register(GaldeLixEntities.STORY_SOLDIER, StorySoldierEntity.createAttributes().method_26866());
        FabricDefaultAttributeRegistry.register(GaldeLixEntities.FOUNDING_TITAN, FoundingTitanEntity.createAttributes().method_26866());
        FabricDefaultAttributeRegistry.register(GaldeLixEntities.FOUNDING_TITAN_NAPE, FoundingTitanNapeEntity.createAttributes().method_26866());
        FabricDefaultAttributeRegistry.register(GaldeLixEntities.FOUNDING_TITAN_EYE, FoundingTitanEyeEntity.createAttributes().method_26866());
        FabricDefaultAttributeRegistry.register(GaldeLixEntities.FOUNDING_TITAN_GRAB, FoundingTitanGrabEntity.createAttributes().method_26866());

            // The ogre shifter gets a body entry and a nape entry only, with no eye or grab part.
            FabricDefaultAttributeRegistry.register(GaldeLixEntities.OGRE_SHIFTER_TITAN, OgreShifterTitanEntity.createAttributes().method_26866());
            FabricDefaultAttributeRegistry.register(GaldeLixEntities.OGRE_SHIFTER_TITAN_NAPE, OgreShifterTitanNapeEntity.createAttributes().method_26866());
        
            // Register Attack Titan entities
            FabricDefaultAttributeRegistry.register(GaldeLixEntities.ATTACK_2_TITAN, Attack2TitanEntity.createAttributes().method_26866());
            FabricDefaultAttributeRegistry.register(GaldeLixEntities.ATTACK_2_TITAN_NAPE, Attack2TitanNapeEntity.createAttributes().method_26866());
            FabricDefaultAttributeRegistry.register(GaldeLixEntities.ATTACK_2_TITAN_EYE, Attack2TitanEyeEntity.createAttributes().method_26866());
            FabricDefaultAttributeRegistry.register(GaldeLixEntities.ATTACK_2_TITAN_GRAB, Attack2TitanGrabEntity.createAttributes().method_26866());
            
            FabricDefaultAttributeRegistry.register(GaldeLixEntities.ATTACK_3_TITAN, Attack3TitanEntity.createAttributes().method_26866());
            FabricDefaultAttributeRegistry.register(GaldeLixEntities.ATTACK_3_TITAN_NAPE, Attack3TitanNapeEntity.createAttributes().method_26866());
            FabricDefaultAttributeRegistry.register(GaldeLixEntities.ATTACK_3_TITAN_EYE, Attack3TitanEyeEntity.createAttributes().method_26866());
            FabricDefaultAttributeRegistry.register(GaldeLixEntities.ATTACK_3_TITAN_GRAB, Attack3TitanGrabEntity.createAttributes().method_26866());
            
            FabricDefaultAttributeRegistry.register(GaldeLixEntities.ATTACK_4_TITAN, Attack4TitanEntity.createAttributes().method_26866());
            FabricDefaultAttributeRegistry.register(GaldeLixEntities.ATTACK_4_TITAN_NAPE, Attack4TitanNapeEntity.createAttributes().method_26866());
            FabricDefaultAttributeRegistry.register(GaldeLixEntities.ATTACK_4_TITAN_EYE, Attack4TitanEyeEntity.createAttributes().method_26866());
            FabricDefaultAttributeRegistry.register(GaldeLixEntities.ATTACK_4_TITAN_GRAB, Attack4TitanGrabEntity.createAttributes().method_26866());
            
            // Register Beast Titan entities
            FabricDefaultAttributeRegistry.register(GaldeLixEntities.BEAST_2_TITAN, Beast2TitanEntity.createAttributes().method_26866());
            FabricDefaultAttributeRegistry.register(GaldeLixEntities.BEAST_2_TITAN_NAPE, Beast2TitanNapeEntity.createAttributes().method_26866());
            FabricDefaultAttributeRegistry.register(GaldeLixEntities.BEAST_2_TITAN_EYE, Beast2TitanEyeEntity.createAttributes().method_26866());
            FabricDefaultAttributeRegistry.register(GaldeLixEntities.BEAST_2_TITAN_GRAB, Beast2TitanGrabEntity.createAttributes().method_26866());
            
            // Register Founding Titan 2 entities
            FabricDefaultAttributeRegistry.register(GaldeLixEntities.FOUNDING_2_TITAN, Founding2TitanEntity.createAttributes().method_26866());
            FabricDefaultAttributeRegistry.register(GaldeLixEntities.FOUNDING_2_TITAN_NAPE, Founding2TitanNapeEntity.createAttributes().method_26866());
            FabricDefaultAttributeRegistry.register(GaldeLixEntities.FOUNDING_2_TITAN_EYE, Founding2TitanEyeEntity.createAttributes().method_26866());
            FabricDefaultAttributeRegistry.register(GaldeLixEntities.FOUNDING_2_TITAN_GRAB, Founding2TitanGrabEntity.createAttributes().method_26866());
            
            // Register Warhammer Titan 2 entities
            FabricDefaultAttributeRegistry.register(GaldeLixEntities.WARHAMMER_2_TITAN, Warhammer2TitanEntity.createAttributes().method_26866());
            FabricDefaultAttributeRegistry.register(GaldeLixEntities.WARHAMMER_2_TITAN_NAPE, Warhammer2TitanNapeEntity.createAttributes().method_26866());
            FabricDefaultAttributeRegistry.register(GaldeLixEntities.WARHAMMER_2_TITAN_EYE, Warhammer2TitanEyeEntity.createAttributes().method_26866());
            // Warhammer 3 gets only a body entry, while Warhammer 2 above has body, nape and eye
            // entries.
            FabricDefaultAttributeRegistry.register(GaldeLixEntities.WARHAMMER_3_TITAN, Warhammer3TitanEntity.createAttributes().method_26866());

            // Register Supporter Beast Titan
            FabricDefaultAttributeRegistry.register(GaldeLixEntities.SUPPORTER_BEAST_TITAN, SupporterBeastTitanEntity.createAttributes().method_26866());
            // The real-cat supporter variant reuses SupporterBeastTitanEntity's attributes instead
            // of having a class of its own.
            FabricDefaultAttributeRegistry.register(GaldeLixEntities.SUPPORTER_REAL_CAT_BEAST_TITAN, SupporterBeastTitanEntity.createAttributes().method_26866());

            // Register Falco & Jaw Titan
            FabricDefaultAttributeRegistry.register(GaldeLixEntities.FALCO_JAW_TITAN, FalcoJawTitanEntity.createAttributes().method_26866());

            // Register Wildmutt Titan
            FabricDefaultAttributeRegistry.register(GaldeLixEntities.WILDMUTT_TITAN, WildmuttTitanEntity.createAttributes().method_26866());

            // Register Fish Titan
            FabricDefaultAttributeRegistry.register(GaldeLixEntities.FISH_TITAN, FishTitanEntity.createAttributes());

            // Register Frieda Titan
            FabricDefaultAttributeRegistry.register(GaldeLixEntities.FRIEDA_TITAN, FriedaTitanEntity.createAttributes().method_26866());

            // Register Levi Titan
            FabricDefaultAttributeRegistry.register(GaldeLixEntities.LEVI_TITAN, LeviTitanEntity.createAttributes());

            // Register Ymir Founding Titan (body + nape)
            FabricDefaultAttributeRegistry.register(GaldeLixEntities.YMIR_FOUNDING_TITAN, YmirFoundingTitanEntity.createAttributes().method_26866());
            // The Ymir nape uses its own class, unlike the supporter variant above, which shares
            // the body's builder.
            FabricDefaultAttributeRegistry.register(GaldeLixEntities.YMIR_FOUNDING_TITAN_NAPE, YmirFoundingTitanNapeEntity.createAttributes().method_26866());

            // Register Rod Reiss
            FabricDefaultAttributeRegistry.register(GaldeLixEntities.ROD_REISS_TITAN, RodReissTitanEntity.createAttributes().method_26866());

            // All three colossal variants register only a body entry.
            FabricDefaultAttributeRegistry.register(GaldeLixEntities.HALF_COLOSSAL_TITAN, HalfColossalTitanEntity.createAttributes().method_26866());
            FabricDefaultAttributeRegistry.register(GaldeLixEntities.EREN_COLOSSAL_TITAN, ErenColossalTitanEntity.createAttributes().method_26866());
            FabricDefaultAttributeRegistry.register(GaldeLixEntities.ARMIN_COLOSSAL_TITAN, ArminColossalTitanEntity.createAttributes().method_26866());

        // Init particles
        GaldeLixParticles.register();

        // Init sounds
        GaldeLixSounds.register();

        // Init server storage
        ServerStorage.init();
        
        // Register item group entries
        net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents.modifyEntriesEvent(class_7706.field_40202)
                .register(entries -> {
                    // Entries appear in the tab in the order they are added. This block adds the
                    // VME chestplate, both APG pieces, the parachute and the four guns to
                    // class_7706.field_40202.
                    entries.method_45421(VME_CHESTPLATE);
                    entries.method_45421(APG_SUIT_CHESTPLATE);
                    entries.method_45421(APG_SUIT_BOOTS);
                    entries.method_45421(PARACHUTE);
                    entries.method_45421(MP40);
                    entries.method_45421(M3_GREASE);
                    entries.method_45421(CARANO);
                    entries.method_45421(STEN);
                });
        // The backpack, the medical bed item and every medical supply go to
        // class_7706.field_41060, in this order.
        net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents.modifyEntriesEvent(class_7706.field_41060)
                .register(entries -> {
                    entries.method_45421(MARLEY_AIRSHIP_BACKPACK);
                    entries.method_45421(MEDICAL_BED_ITEM);
                    entries.method_45421(SALINE_SOLUTION);
                    entries.method_45421(ICE_PACK);
                    entries.method_45421(BURN_CREAM);
                    entries.method_45421(BANDAGE);
                    entries.method_45421(BLOODY_BANDAGE);
                    entries.method_45421(SPLINT);
                    entries.method_45421(STITCHING_HOOKS);
                    entries.method_45421(SURGICAL_DRAIN);
                    entries.method_45421(SCALPEL);
                    entries.method_45421(MEDICAL_TONGS);
                    entries.method_45421(CAUTERIZING_METAL);
                    entries.method_45421(CAUTERIZING_METAL_HOT);
                    entries.method_45421(MEDICAL_GLOVES);
                    entries.method_45421(MEDICAL_KIT);
                    entries.method_45421(FIELD_MEDIC_BAG);
                    entries.method_45421(BLOOD_BOTTLE);
                    entries.method_45421(BLOOD_BOTTLE_EMPTY);
                });
        // The powered-villager eggs go to class_7706.field_40205: one for each TitanPowerType used
        // above, plus the cart egg last.
        net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents.modifyEntriesEvent(class_7706.field_40205)
                .register(entries -> {
                    entries.method_45421(ATTACK_VILLAGER_SPAWN_EGG);
                    entries.method_45421(COLOSSAL_VILLAGER_SPAWN_EGG);
                    entries.method_45421(ARMORED_VILLAGER_SPAWN_EGG);
                    entries.method_45421(BEAST_VILLAGER_SPAWN_EGG);
                    entries.method_45421(FEMALE_VILLAGER_SPAWN_EGG);
                    entries.method_45421(WARHAMMER_VILLAGER_SPAWN_EGG);
                    entries.method_45421(JAW_VILLAGER_SPAWN_EGG);
                    entries.method_45421(CART_VILLAGER_SPAWN_EGG);
                });

        // Register commands
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            // The callback runs each time a command dispatcher is built, so all three command
            // trees are added to every dispatcher it is given.
            net.galdelix.command.GaldeLixCommand.register(dispatcher);
            net.galdelix.command.DaotShifterAddCommand.register(dispatcher);
            net.galdelix.command.MedicalPasswordCommand.register(dispatcher);
        });

        // Register network packets
        registerNetworkPackets();

        // Register event handlers
        registerEventHandlers();

        LOGGER.info("GaldeLix Mod initialized!");
    }
    
    /**
     * Register all network packets (C2S and S2C)
     */
    private void registerNetworkPackets() {
        // Register C2S packets.
        PayloadTypeRegistry.playC2S().register(CreateSquadPacket.TYPE, CreateSquadPacket.CODEC);
        // The C2S types are the payloads clients may send, and receivers for them are set up at
        // the end of this method. The squad, division and player-data requests come first.
        PayloadTypeRegistry.playC2S().register(JoinSquadPacket.TYPE, JoinSquadPacket.CODEC);
        PayloadTypeRegistry.playC2S().register(DisbandSquadPacket.TYPE, DisbandSquadPacket.CODEC);
        PayloadTypeRegistry.playC2S().register(KickMemberPacket.TYPE, KickMemberPacket.CODEC);
        PayloadTypeRegistry.playC2S().register(SetDivisionPacket.TYPE, SetDivisionPacket.CODEC);
        
        // Titan transformation packets
        PayloadTypeRegistry.playC2S().register(RequestPlayerDataSyncPacket.TYPE, RequestPlayerDataSyncPacket.CODEC);
        PayloadTypeRegistry.playC2S().register(TitanTransformPacket.TYPE, TitanTransformPacket.CODEC);
        PayloadTypeRegistry.playC2S().register(FalcoJawFormPacket.TYPE, FalcoJawFormPacket.CODEC);
        PayloadTypeRegistry.playC2S().register(FalcoJawFlightInputPacket.TYPE, FalcoJawFlightInputPacket.CODEC);
        PayloadTypeRegistry.playC2S().register(SupporterCatBeastCrouchInputPacket.TYPE, SupporterCatBeastCrouchInputPacket.CODEC);
        PayloadTypeRegistry.playC2S().register(MarleyAirshipInputPacket.TYPE, MarleyAirshipInputPacket.CODEC);
        PayloadTypeRegistry.playC2S().register(MarleyAirshipDoorPacket.TYPE, MarleyAirshipDoorPacket.CODEC);
        PayloadTypeRegistry.playC2S().register(DeployParachutePacket.TYPE, DeployParachutePacket.CODEC);
        // The bite payload type is nested in PreshiftStateHandler. Its receiver at the end of this
        // method answers it by building a DannysAot payload through reflection instead of replying
        // with this type.
        PayloadTypeRegistry.playC2S().register(PreshiftStateHandler.BiteAnimationPacket.TYPE, PreshiftStateHandler.BiteAnimationPacket.CODEC);

        // Healing ability packet
        PayloadTypeRegistry.playC2S().register(HealingAbilityPacket.TYPE, HealingAbilityPacket.CODEC);
        
        // VME hook input packets
        PayloadTypeRegistry.playC2S().register(VMETestInputPacket.TYPE, VMETestInputPacket.CODEC);
        
        // Custom skin packets
        PayloadTypeRegistry.playC2S().register(SkinUpdateC2SPacket.TYPE, SkinUpdateC2SPacket.CODEC);
        
        // Grab escape packets
        PayloadTypeRegistry.playC2S().register(GrabEscapePacket.TYPE, GrabEscapePacket.CODEC);
        PayloadTypeRegistry.playC2S().register(GrabEscapeInputPacket.TYPE, GrabEscapeInputPacket.CODEC);
        // A dash request carries strafe and forward inputs plus a look-direction flag. The inline
        // receiver below checks every field before it changes any state.
        PayloadTypeRegistry.playC2S().register(DashPacket.TYPE, DashPacket.CODEC);
        PayloadTypeRegistry.playC2S().register(FoundingTitanHitboxSyncPacket.TYPE, FoundingTitanHitboxSyncPacket.CODEC);
        
        // Titan wheel packets
        PayloadTypeRegistry.playC2S().register(OpenTitanWheelPacket.TYPE, OpenTitanWheelPacket.CODEC);
        PayloadTypeRegistry.playC2S().register(OpenTitanSkillsPacket.TYPE, OpenTitanSkillsPacket.CODEC);
        PayloadTypeRegistry.playC2S().register(AssignTitanAbilityPacket.TYPE, AssignTitanAbilityPacket.CODEC);
        PayloadTypeRegistry.playC2S().register(AssignNonShifterAbilityPacket.TYPE, AssignNonShifterAbilityPacket.CODEC);
        PayloadTypeRegistry.playC2S().register(UseNonShifterAbilityPacket.TYPE, UseNonShifterAbilityPacket.CODEC);
        PayloadTypeRegistry.playC2S().register(SwapTitanPacket.TYPE, SwapTitanPacket.CODEC);
        PayloadTypeRegistry.playC2S().register(UnlockSkillPacket.TYPE, UnlockSkillPacket.CODEC);
        PayloadTypeRegistry.playC2S().register(OdmTraversalStatePacket.TYPE, OdmTraversalStatePacket.CODEC);
        PayloadTypeRegistry.playC2S().register(StoryDialogueActionPacket.TYPE, StoryDialogueActionPacket.CODEC);

        // Settings packets
        PayloadTypeRegistry.playC2S().register(RequestSettingsPacket.TYPE, RequestSettingsPacket.CODEC);
        PayloadTypeRegistry.playC2S().register(UpdateSettingsPacket.TYPE, UpdateSettingsPacket.CODEC);

        // Downed/revive packets
        PayloadTypeRegistry.playC2S().register(ReviveIntentPacket.TYPE, ReviveIntentPacket.CODEC);
        PayloadTypeRegistry.playC2S().register(GiveUpDownedPacket.TYPE, GiveUpDownedPacket.CODEC);

        // Medical UI packets
        PayloadTypeRegistry.playC2S().register(MedicalActionPacket.TYPE, MedicalActionPacket.CODEC);
        PayloadTypeRegistry.playC2S().register(MedicalClosePacket.TYPE, MedicalClosePacket.CODEC);

        // Register S2C packets
        PayloadTypeRegistry.playS2C().register(SyncSquadPacket.TYPE, SyncSquadPacket.CODEC);
        // The S2C types are the payloads the server sends, such as the join-time syncs in
        // registerEventHandlers and ApprovedDashPacket from the dash receiver. They are registered
        // here on the server side.
        PayloadTypeRegistry.playS2C().register(ClearSquadPacket.TYPE, ClearSquadPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(SyncRankPacket.TYPE, SyncRankPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(SyncFamilyPacket.TYPE, SyncFamilyPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(SyncTitanPowerPacket.TYPE, SyncTitanPowerPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(SyncTitanLevelPacket.TYPE, SyncTitanLevelPacket.CODEC);
        
        // VME test packets
        PayloadTypeRegistry.playS2C().register(VMETestAnimationPacket.TYPE, VMETestAnimationPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(SyncFamilyODMPacket.TYPE, SyncFamilyODMPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(SyncFamilyStaminaBonusPacket.TYPE, SyncFamilyStaminaBonusPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(VMETestChallengePacket.TYPE, VMETestChallengePacket.CODEC);
        PayloadTypeRegistry.playS2C().register(VMEHookSyncPacket.TYPE, VMEHookSyncPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(SkinUpdateS2CPacket.TYPE, SkinUpdateS2CPacket.CODEC);
        
        // Grab escape S2C packets
        PayloadTypeRegistry.playS2C().register(GrabEscapePacket.TYPE, GrabEscapePacket.CODEC);
        // GrabEscapePacket, registered just above, is also in the C2S list, so the same type
        // travels in both directions.
        PayloadTypeRegistry.playS2C().register(GrabEscapeChallengePacket.TYPE, GrabEscapeChallengePacket.CODEC);
        
        // Server config sync packet
        PayloadTypeRegistry.playS2C().register(SyncServerConfigPacket.TYPE, SyncServerConfigPacket.CODEC);
        // This is the reply the dash receiver sends once a dash is accepted.
        PayloadTypeRegistry.playS2C().register(net.galdelix.network.ApprovedDashPacket.TYPE, net.galdelix.network.ApprovedDashPacket.CODEC);
        
        // Titan swap/ability packets
        PayloadTypeRegistry.playS2C().register(SyncAvailableTitansPacket.TYPE, SyncAvailableTitansPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(SyncTitanSkillsPacket.TYPE, SyncTitanSkillsPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(SyncTitanLoadoutsPacket.TYPE, SyncTitanLoadoutsPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(SyncNonShifterLoadoutPacket.TYPE, SyncNonShifterLoadoutPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(NonShifterAbilityStatePacket.TYPE, NonShifterAbilityStatePacket.CODEC);
        PayloadTypeRegistry.playS2C().register(TwinHookSlingshotPacket.TYPE, TwinHookSlingshotPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(RescueLineVisualPacket.TYPE, RescueLineVisualPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(OdmAbilityAnimationPacket.TYPE, OdmAbilityAnimationPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(SyncBorrowedConsciousnessTransferPacket.TYPE, SyncBorrowedConsciousnessTransferPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(SyncUncontrolledTransformationPacket.TYPE, SyncUncontrolledTransformationPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(SyncSkillDataPacket.TYPE, SyncSkillDataPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(SyncOdmTraversalStatePacket.TYPE, SyncOdmTraversalStatePacket.CODEC);
        PayloadTypeRegistry.playS2C().register(StoryClientEventPacket.TYPE, StoryClientEventPacket.CODEC);

        // Register settings S2C packet
        PayloadTypeRegistry.playS2C().register(SettingsSnapshotPacket.TYPE, SettingsSnapshotPacket.CODEC);

        // Downed / medical S2C sync packets
        PayloadTypeRegistry.playS2C().register(SyncBleedingStatePacket.TYPE, SyncBleedingStatePacket.CODEC);
        PayloadTypeRegistry.playS2C().register(SyncDownedStatePacket.TYPE, SyncDownedStatePacket.CODEC);
        PayloadTypeRegistry.playS2C().register(MedicalPatientSyncPacket.TYPE, MedicalPatientSyncPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(MedicalSnapshotPacket.TYPE, MedicalSnapshotPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(MedicalLimbSyncPacket.TYPE, MedicalLimbSyncPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(MedicalBleedingSyncPacket.TYPE, MedicalBleedingSyncPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(MedicalTraumaPacket.TYPE, MedicalTraumaPacket.CODEC);
        
        // Register server-side receivers
        net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.registerGlobalReceiver(CreateSquadPacket.TYPE, (payload, context) -> {
            // Most receivers pass the payload and context straight to the packet class's static
            // handle method, so any thread hop or validation for those packets happens inside
            // handle.
            CreateSquadPacket.handle(payload, context);
        });
        net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.registerGlobalReceiver(JoinSquadPacket.TYPE, (payload, context) -> {
            JoinSquadPacket.handle(payload, context);
        });
        net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.registerGlobalReceiver(DisbandSquadPacket.TYPE, (payload, context) -> {
            DisbandSquadPacket.handle(payload, context);
        });
        net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.registerGlobalReceiver(KickMemberPacket.TYPE, (payload, context) -> {
            KickMemberPacket.handle(payload, context);
        });
        net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.registerGlobalReceiver(SetDivisionPacket.TYPE, (payload, context) -> {
            SetDivisionPacket.handle(payload, context);
        });
        net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.registerGlobalReceiver(RequestPlayerDataSyncPacket.TYPE, (payload, context) -> {
            RequestPlayerDataSyncPacket.handle(payload, context);
        });
        net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.registerGlobalReceiver(TitanTransformPacket.TYPE, (payload, context) -> {
            TitanTransformPacket.handle(payload, context);
        });
        net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.registerGlobalReceiver(FalcoJawFormPacket.TYPE, (payload, context) -> {
            FalcoJawFormPacket.handle(payload, context);
        });
        net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.registerGlobalReceiver(FalcoJawFlightInputPacket.TYPE, (payload, context) -> {
            FalcoJawFlightInputPacket.handle(payload, context);
        });
        net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.registerGlobalReceiver(SupporterCatBeastCrouchInputPacket.TYPE, (payload, context) -> {
            SupporterCatBeastCrouchInputPacket.handle(payload, context);
        });
        net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.registerGlobalReceiver(MarleyAirshipInputPacket.TYPE, (payload, context) -> {
            MarleyAirshipInputPacket.handle(payload, context);
        });
        net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.registerGlobalReceiver(MarleyAirshipDoorPacket.TYPE, (payload, context) -> {
            MarleyAirshipDoorPacket.handle(payload, context);
        });
        net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.registerGlobalReceiver(DeployParachutePacket.TYPE, (payload, context) -> {
            DeployParachutePacket.handle(payload, context);
        });

        // VME hook input packet handler
        net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.registerGlobalReceiver(VMETestInputPacket.TYPE, (payload, context) -> {
            VMETestInputPacket.handle(payload, context);
        });

        // Skin sync packet handler
        net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.registerGlobalReceiver(SkinUpdateC2SPacket.TYPE, (payload, context) -> {
            SkinUpdateC2SPacket.handle(payload, context);
        });

        // Grab escape packet handler (spam-click escape) - use execute() to run on server thread
        net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.registerGlobalReceiver(GrabEscapePacket.TYPE, (payload, context) -> {
            context.server().execute(() -> {
                class_3222 player = context.player();
                // The retry key name from the payload is passed through unchanged, together with
                // the sending player, to GrabEscapeHandler.
                net.galdelix.handler.GrabEscapeHandler.handleGrabEscape(player, payload.retryKeyName());
            });
        });

        // Grab escape input packet handler (directional QTE failure)
        net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.registerGlobalReceiver(GrabEscapeInputPacket.TYPE, (payload, context) -> {
            GrabEscapeInputPacket.handle(payload, context);
        });

        net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.registerGlobalReceiver(OdmTraversalStatePacket.TYPE, (payload, context) -> {
            OdmTraversalStatePacket.handle(payload, context);
        });

        net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.registerGlobalReceiver(StoryDialogueActionPacket.TYPE, (payload, context) -> {
            // Dialogue actions are queued on the server with context.server().execute, the same
            // way as grab escapes, and are then handed to StoryModeManager.
            context.server().execute(() -> StoryModeManager.handleDialogueAction(context.player(), payload));
        });

        net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.registerGlobalReceiver(RequestSettingsPacket.TYPE, (payload, context) -> {
            RequestSettingsPacket.handle(payload, context);
        });

        net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.registerGlobalReceiver(UpdateSettingsPacket.TYPE, (payload, context) -> {
            UpdateSettingsPacket.handle(payload, context);
        });

        net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.registerGlobalReceiver(ReviveIntentPacket.TYPE, (payload, context) -> {
            ReviveIntentPacket.handle(payload, context);
        });
        net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.registerGlobalReceiver(GiveUpDownedPacket.TYPE, (payload, context) -> {
            GiveUpDownedPacket.handle(payload, context);
        });

        // Medical UI packet handlers.
        net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.registerGlobalReceiver(MedicalActionPacket.TYPE, (payload, context) -> {
            MedicalActionPacket.handle(payload, context);
        });
        net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.registerGlobalReceiver(MedicalClosePacket.TYPE, (payload, context) -> {
            MedicalClosePacket.handle(payload, context);
        });

        net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.registerGlobalReceiver(DashPacket.TYPE, (payload, context) -> {
            // The whole dash check runs as one queued server task. Every early return drops the
            // request without a reply packet, and only some of the refusals send the player a
            // message through method_7353 with true as the second argument.
            context.server().execute(() -> {
                // Checked first, so when dashes are disabled nothing else runs, including the
                // cooldown and gas checks.
                if (!GaldeLixConfig.server.dashEnabled) return;

                class_3222 player = context.player();
                // The request is refused silently when method_5765() is true for the player, or
                // when the player's method_5752() collection contains the
                // "dannys-aot:being_grabbed" string.
                if (player.method_5765() || player.method_5752().contains("dannys-aot:being_grabbed")) {
                    return;
                }

                // Directional means at least one input axis is nonzero. It is used below to catch
                // requests that contradict themselves.
                boolean directionalRequest = payload.strafeInput() != 0 || payload.forwardInput() != 0;
                // Only three shapes pass: the look-direction flag with both inputs zero, exactly
                // one axis at 1 or -1, or both axes zero for the upward dash. Rejected examples
                // are the look flag with forward 1, strafe 2, and strafe 1 with forward -1
                // (diagonal).
                if ((payload.lookDirectionDash() && directionalRequest)
                        || Math.abs(payload.strafeInput()) > 1
                        || Math.abs(payload.forwardInput()) > 1
                        || (payload.strafeInput() != 0 && payload.forwardInput() != 0)) {
                    return;
                }

                // Forward/backward dashes need level 1; sideways, upward and look-direction dashes need level 2
                int requiredGasOdmLevel = payload.lookDirectionDash() || payload.forwardInput() == 0
                        ? 2
                        : 1;
                // Examples: forward -1 with strafe 0 needs Gas & ODM 1; strafe 1 needs Gas & ODM
                // 2; both inputs zero with no look flag needs Gas & ODM 2; the look flag needs Gas
                // & ODM 2 plus the Mobility check below.
                if (!SkillProgressionHandler.hasUnlocked(
                        player,
                        SkillBranch.GAS_ODM,
                        requiredGasOdmLevel)) {
                    // The message names the level that is missing, for example "Unlock Gas & ODM 2
                    // to use this dash." for a sideways dash.
                    player.method_7353(class_2561.method_43470("Unlock Gas & ODM " + requiredGasOdmLevel + " to use this dash."), true);
                    return;
                }

                // This check runs only after the Gas & ODM check has passed, so a player missing
                // both unlocks sees only the Gas & ODM message.
                if (payload.lookDirectionDash()
                        && !SkillProgressionHandler.hasUnlocked(player, SkillBranch.MOBILITY, 2)) {
                    player.method_7353(class_2561.method_43470("Unlock Mobility 2 to use the look-direction dash."), true);
                    return;
                }

                // The gear is looked up after the skill checks. If neither the leg gear nor the
                // chest slot holds allowed gear, the request ends with no message.
                DashGear dashGear = getDashGear(player);
                if (dashGear == null) return;

                // The cooldown uses wall-clock milliseconds rather than game ticks, so a slow
                // server tick rate does not lengthen it.
                long now = System.currentTimeMillis();
                // A negative config value is clamped to 0, which turns the cooldown off. For
                // example, 1.5 seconds becomes 1500 ms, and the long cast drops any fraction of a
                // millisecond.
                long cooldownMs = (long) (Math.max(0.0D, GaldeLixConfig.server.dashCooldownSeconds) * 1000.0D);
                long lastDash = LAST_DASH_TIMES.getOrDefault(player.method_5667(), -1L);
                // A player with no stored time (-1) skips the cooldown. The comparison is strict,
                // so a request arriving exactly cooldownMs after the last dash passes.
                if (lastDash != -1L && now - lastDash < cooldownMs) {
                    long remainingMs = cooldownMs - (now - lastDash);
                    // The remaining time is rounded up to whole seconds: 1200 ms left shows "2s",
                    // 1000 ms shows "1s", and 1 ms shows "1s".
                    player.method_7353(class_2561.method_43470("Dash cooldown: " + Math.max(1L, (remainingMs + 999L) / 1000L) + "s"), true);
                    return;
                }

                class_243 dashDirection;
                // A look-direction dash uses the vector from method_5720 as it is. It is the only
                // dash that is added to the existing velocity without any clamping below.
                if (payload.lookDirectionDash()) {
                    dashDirection = player.method_5720();
                } else if (payload.strafeInput() != 0 || payload.forwardInput() != 0) {
                    // The angle from method_36454 is in degrees, converted here for sin and cos.
                    // Both basis vectors have y = 0, so strafe and forward dashes add no vertical
                    // motion. At 0 degrees, forward is (0,0,1) and right is (-1,0,0); at 90
                    // degrees, forward is (-1,0,0) and right is (0,0,-1).
                    double radians = Math.toRadians(player.method_36454());
                    class_243 forward = new class_243(-Math.sin(radians), 0.0D, Math.cos(radians));
                    class_243 right = new class_243(-Math.cos(radians), 0.0D, -Math.sin(radians));
                    // After validation only one input is nonzero here, so the sum is a single
                    // basis vector scaled by 1 or -1. For example, forward -1 at 0 degrees gives
                    // (0,0,-1), and strafe 1 at 0 degrees gives (-1,0,0).
                    dashDirection = forward.method_1021(payload.forwardInput()).method_1019(right.method_1021(payload.strafeInput()));
                } else {
                    // Both inputs are zero and the look flag is not set, so the dash goes straight
                    // up.
                    dashDirection = new class_243(0.0D, 1.0D, 0.0D);
                }
                // A direction whose method_1027 value is below 1.0E-6 is dropped. This check runs
                // before gas is spent or the cooldown is stored, so a degenerate request costs
                // nothing.
                if (dashDirection.method_1027() < 1.0E-6D) return;

                // The cost is at least 1 gas even when the DannysAot boost setting is 0 or
                // negative. A boost of 3 costs 3 gas per dash.
                int dashGasCost = Math.max(1, daot.ODMConfig.get().gasConsumptionBoost);
                // Two conditions must hold: the gear must report gas, and consumeOdmGas must
                // succeed for the full cost. Because of short-circuiting, consumption is attempted
                // only when gearHasGas passes. Either failure shows the out-of-gas message and
                // leaves the cooldown unchanged.
                if (!DannysAot.gearHasGas(dashGear.stack(), player)
                        || !SkillProgressionHandler.consumeOdmGas(dashGear.stack(), dashGasCost, player, true)) {
                    player.method_7353(class_2561.method_43470("Out of ODM gas."), true);
                    return;
                }

                // Read after consumption, so the client is told how much gas is left after this
                // dash.
                int remainingGas = DannysAot.getGasFromGear(dashGear.stack());
                // The cooldown starts only here, after gas has been spent. A request rejected by
                // any earlier check never resets it.
                LAST_DASH_TIMES.put(player.method_5667(), now);

                // The direction is normalized before scaling, so horizontal and look-direction
                // dashes move at exactly 3.0 and the upward dash at 0.9, whatever length the
                // source vector had.
                dashDirection = dashDirection.method_1029();
                // True exactly for the straight-up case chosen above, where there is no look flag
                // and both inputs are zero.
                boolean verticalDash = !payload.lookDirectionDash() && payload.strafeInput() == 0 && payload.forwardInput() == 0;
                // Example: a forward dash at 0 degrees gives a dash velocity of (0,0,3.0), and the
                // upward dash gives (0,0.9,0).
                class_243 dashVelocity = dashDirection.method_1021(verticalDash ? 0.9D : 3.0D);
                class_243 existingVelocity = player.method_18798();
                // A look-direction dash adds the whole vector to the current motion, including any
                // vertical part, so it can stack with existing speed in every axis.
                if (payload.lookDirectionDash()) {
                    player.method_18799(existingVelocity.method_1019(dashVelocity));
                } else if (verticalDash) {
                    // The upward dash keeps horizontal motion and raises vertical speed to 0.9
                    // only if it is lower. An upward speed of 1.2 stays 1.2, while a falling speed
                    // of -0.5 becomes 0.9.
                    player.method_18800(existingVelocity.field_1352, Math.max(existingVelocity.field_1351, dashVelocity.field_1351), existingVelocity.field_1350);
                } else {
                    // A horizontal dash adds to x and z and stops any fall by flooring y at 0.
                    // Existing motion of (0.1,-0.5,0) plus a forward dash of (0,0,3.0) gives
                    // (0.1,0,3.0).
                    player.method_18800(
                            existingVelocity.field_1352 + dashVelocity.field_1352,
                            Math.max(0.0D, existingVelocity.field_1351),
                            existingVelocity.field_1350 + dashVelocity.field_1350);
                }
                // Set to true right after the server changes the player's velocity. The client
                // also gets the dash vector itself in the ApprovedDashPacket that follows.
                player.field_6037 = true;

                // The packet carries the raw dash vector rather than the combined velocity, the
                // gas left, whether the gear came from the chest slot (field_6174) rather than the
                // leg gear, and the look flag.
                net.galdelix.network.ApprovedDashPacket approved =
                        new net.galdelix.network.ApprovedDashPacket(
                                dashVelocity.field_1352,
                                dashVelocity.field_1351,
                                dashVelocity.field_1350,
                                remainingGas,
                                dashGear.slot() == class_1304.field_6174,
                                payload.lookDirectionDash());
                net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.send(player, approved);

                // The particle origin is 0.8 above the player's position and half a block back
                // along the dash direction. A forward dash at 0 degrees from (0,64,0) places it at
                // (0,64.8,-0.5).
                class_243 origin = player.method_19538().method_1031(0.0D, 0.8D, 0.0D)
                        .method_1020(dashDirection.method_1021(0.5D));
                // Spawns 20 particles with a spread of 0.2 on each axis and a speed of 0.05, at
                // the origin computed above.
                player.method_51469().method_14199(
                        class_2398.field_11204,
                        origin.field_1352, origin.field_1351, origin.field_1350,
                        20,
                        0.2D, 0.2D, 0.2D,
                        0.05D);
                // Plays the sound at the player's coordinates with volume 0.5 and pitch 1.8,
                // passing null as the first argument.
                player.method_51469().method_43128(
                        null,
                        player.method_23317(), player.method_23318(), player.method_23321(),
                        class_3417.field_15102,
                        class_3419.field_15248,
                        0.5f,
                        1.8f);
            });
        });

        // Founding Titan hitbox synchronization
        net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.registerGlobalReceiver(FoundingTitanHitboxSyncPacket.TYPE, (payload, context) -> {
            FoundingTitanHitboxSyncPacket.handle(payload, context);
        });
        
        // Titan wheel packet handlers
        net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.registerGlobalReceiver(OpenTitanWheelPacket.TYPE, (payload, context) -> {
            OpenTitanWheelPacket.handle(payload, context);
        });
        net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.registerGlobalReceiver(OpenTitanSkillsPacket.TYPE, (payload, context) -> {
            OpenTitanSkillsPacket.handle(payload, context);
        });
        net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.registerGlobalReceiver(AssignTitanAbilityPacket.TYPE, (payload, context) -> {
            AssignTitanAbilityPacket.handle(payload, context);
        });
        net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.registerGlobalReceiver(AssignNonShifterAbilityPacket.TYPE, (payload, context) -> {
            AssignNonShifterAbilityPacket.handle(payload, context);
        });
        net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.registerGlobalReceiver(UseNonShifterAbilityPacket.TYPE, (payload, context) -> {
            UseNonShifterAbilityPacket.handle(payload, context);
        });
        net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.registerGlobalReceiver(SwapTitanPacket.TYPE, (payload, context) -> {
            SwapTitanPacket.handle(payload, context);
        });
        net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.registerGlobalReceiver(UnlockSkillPacket.TYPE, (payload, context) -> {
            UnlockSkillPacket.handle(payload, context);
        });

        // Bite animation synchronization - forwards DannysAot's PlayBitePayload to all players in the sender's world
        net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.registerGlobalReceiver(PreshiftStateHandler.BiteAnimationPacket.TYPE, (payload, context) -> {
            // Queued as a server task, so the reflective lookup, construction and sends all happen
            // in that task.
            context.server().execute(() -> {
                // Any failure is caught and logged at debug level: a missing class, a constructor
                // without an int parameter, a failed cast or a failed send. Such a failure stops
                // only this forwarding.
                try {
                    // Looked up reflectively from DannysAot
                    Class<?> playBitePayloadClass = Class.forName("daot.network.PlayBitePayload");
                    
                    // Create new instance of PlayBitePayload using the sender's entity ID
                    Object dannyPacket = playBitePayloadClass
                        .getDeclaredConstructor(int.class)
                        .newInstance(context.player().method_5628());
                    
                    // Send to all players in the sender's world (including sender)
                    for (class_3222 trackingPlayer : context.player().method_51469().method_18456()) {
                        // The reflectively built object is cast to class_8710 for sending. An
                        // object that is not a payload fails here and lands in the catch below.
                        net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.send(trackingPlayer, (class_8710) dannyPacket);
                    }
                    
                    // Logged at debug level, so successful forwards do not show up at the default
                    // log level.
                    LOGGER.debug("Forwarded bite animation for player {}", context.player().method_5477().getString());
                } catch (Exception e) {
                    // Only the exception message is logged, without the stack trace.
                    LOGGER.debug("Could not forward bite packet: {}", e.getMessage());
                }
            });
        });
    }
    
    /**
     * Register all event handlers
     */
    private void registerEventHandlers() {
        // Each handler attaches its own listeners, in this order. For an event that several of
        // them share, listeners are invoked in the order they were registered.
        StoryModeManager.register();
        DownedPlayerHandler.register();
        MedicalManager.register();
        AIShifterHandler.register();
        PoweredVillagerParticleHandler.register();
        PlayerHeightHandler.register();
        FamilyAttributeHandler.register();
        HealingAbilityHandler.register();
        ForceShiftingHandler.register();
        FalcoJawPassengerHandler.register();
        TitanKillHandler.register();
        SkillProgressionHandler.register();
        ShifterStaminaRecoveryHandler.register();
        WarhammerWeapons.register();
        LowHealthBleedingHandler.register();
        FirstTransformationHandler.register();
        CrossTitanColossalSteamHandler.register();
        CrossTitanFemaleAbilityHandler.register();
        CrossTitanArmoredAbilityHandler.register();

        // VME test handler
        net.galdelix.handler.VMETestHandler.register();

        // Grab escape handler for QTE escape mechanics
        net.galdelix.handler.GrabEscapeHandler.register();
        net.galdelix.handler.NonShifterAbilityHandler.register();
        // Titan level events are registered last among the handler classes, before the inline
        // listeners below.
        TitanLevelEvents.register();
        
        // Register friendly fire protection
        AttackEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
            // Prevent downed players from dealing damage
            if (player instanceof class_3222 serverPlayer && DownedPlayerHandler.isDowned(serverPlayer)) {
                // A downed server player gets class_1269.field_5814 and the squad check is
                // skipped. Any player that is not a class_3222 goes straight to the squad check.
                return class_1269.field_5814;
            }
            // For every attack not stopped above, the squad friendly-fire handler decides the
            // result.
            return SquadFriendlyFireHandler.onAttack(player, world, hand, entity, hitResult);
        });
        
        ServerEntityEvents.ENTITY_LOAD.register((entity, world) -> {
        });
        
        // In Fabric's ALLOW_DAMAGE, returning false cancels the damage, so damage is blocked
        // whenever shouldCancelDamage is true for this source and target.
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) -> !SquadFriendlyFireHandler.shouldCancelDamage(source, entity));
        
        // Register server lifecycle events
        ServerLifecycleEvents.SERVER_STARTING.register((server) -> {
            LOGGER.info("Server starting!");
        });

        // Register player data sync on join
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            // The joining player, taken from the connection handler. The steps below run in a
            // fixed order inside the join callback.
            class_3222 player = handler.method_32311();

            // Migration runs before every other join step, so the storage sync, the loadout
            // defaults and the packets below all see the player after migration.
            TitanTagMigration.migrate(player);
            TitanStorageData.syncFromPlayer(player);
            // Default titan loadouts are built from the titans that TitanSwapHandler reports as
            // available, after the storage sync. AssignTitanAbilityPacket.sync below then sends
            // them.
            TitanAbilityLoadoutData.initializeDefaultLoadouts(player, TitanSwapHandler.getAvailableTitans(player));
            // Non-shifter loadout defaults are prepared before AssignNonShifterAbilityPacket.sync
            // sends them.
            NonShifterAbilityLoadoutData.initializeDefaults(player);


            // The server config is sent before any ability or player-data packets.
            SyncServerConfigPacket.sendToPlayer(player);

            // Both loadout syncs follow the default initialization above, so a player joining for
            // the first time receives the defaults.
            AssignTitanAbilityPacket.sync(player);
            AssignNonShifterAbilityPacket.sync(player);

            // Sync all existing custom skins to the joining player
            CUSTOM_SKINS.forEach((uuid, skinData) -> {
                // Every stored custom skin goes out as its own packet, with the UUID as a string,
                // including the joining player's own skin if one is stored.
                net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.send(player,
                    new SkinUpdateS2CPacket(uuid.toString(), skinData.url(), skinData.isSlimModel()));
            });

            // Sync rank data using the 5-parameter constructor
            PlayerRankData rankData = PlayerRankData.get(player);
            // The argument order must match SyncRankPacket's five-value constructor: division and
            // rank as enum names, then total titan kills, kills toward the next rank and kills
            // required for the next rank.
            SyncRankPacket rankPacket = new SyncRankPacket(
                rankData.getDivision().name(),
                rankData.getRank().name(),
                rankData.getTotalTitanKills(),
                rankData.getKillsTowardsNextRank(),
                rankData.getKillsRequiredForNextRank()
            );
            net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.send(player, rankPacket);
            
            // Sync family data
            PlayerFamilyData familyData = PlayerFamilyData.get(player);
            // The family is sent by its enum name.
            SyncFamilyPacket familyPacket = new SyncFamilyPacket(familyData.getFamily().name());
            net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.send(player, familyPacket);

            PlayerTitanLevelData titanLevelData = PlayerTitanLevelData.get(player);
            // The titan level data sends its own sync to the player.
            titanLevelData.sync(player);
            
            // Sync titan power type if player has one active
            try {
                // Wrapped in a try because it reads DannysAot world data. An exception skips only
                // the power packet, and the squad sync below still runs.
                TitanPowerData powerData = TitanPowerData.get(player.method_51469());
                // The active titan name is upper-cased with Locale.ROOT, so the result does not
                // depend on the server's locale; "attack" becomes "ATTACK". With no active titan
                // the value is "NONE".
                String powerType = TitanUtil.getActiveTitan(player).map(s -> s.toUpperCase(java.util.Locale.ROOT)).orElse("NONE");
                // Check if player has any titan power
                if ("NONE".equals(powerType)) {
                    // Fallback when there is no active titan: the first TitanPowerType, in
                    // declaration order, that the player holds. If the player holds none, "NONE"
                    // is sent.
                    for (TitanPowerType type : TitanPowerType.values()) {
                        if (powerData.playerHoldsPower(player.method_5667(), type)) {
                            powerType = type.name();
                            break;
                        }
                    }
                }
                SyncTitanPowerPacket powerPacket = new SyncTitanPowerPacket(powerType);
                net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.send(player, powerPacket);
            } catch (Exception e) {
                // Titan power data not available
                LOGGER.debug("Could not sync titan power data: {}", e.getMessage());
            }
            
            // Sync squad data if player is in a squad (use server executor for thread-safe access)
            player.method_5682().execute(() -> {
                // Runs as a task on the server executor. The squad fields are also logged at info
                // for every joining player, whether or not they are in a squad.
                SquadData squadData = SquadData.get(player);
                LOGGER.info("Player {} squad data: isInSquad={}, squadName={}", 
                    player.method_5477().getString(), squadData.isInSquad(), squadData.getSquadName());
                // Only players whose data says they are in a squad get a packet; everyone else
                // receives neither a sync nor a clear.
                if (squadData.isInSquad()) {
                    net.galdelix.squad.SquadManager.SquadInfo squad = net.galdelix.squad.SquadManager.getSquad(squadData.getSquadName());
                    // The squad is looked up by its stored name. The member collection is copied
                    // into a new ArrayList before it is handed to the packet.
                    if (squad != null) {
                        SyncSquadPacket syncPacket = new SyncSquadPacket(
                            squad.getName(),
                            squad.getLeader(),
                            new java.util.ArrayList<>(squad.getMembers())
                        );
                        net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.send(player, syncPacket);
                        LOGGER.info("Synced squad data to client for {}", player.method_5477().getString());
                    } else {
                        // Squad doesn't exist in SquadManager, clear the player data and notify client
                        squadData.clearSquad();
                        // When the stored squad name no longer exists in SquadManager, the
                        // player's data is cleared and the client is told to clear as well, so a
                        // stale squad stays on neither side.
                        ClearSquadPacket clearPacket = new ClearSquadPacket();
                        net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.send(player, clearPacket);
                        LOGGER.info("Cleared stale squad data for {}", player.method_5477().getString());
                    }
                }
            });
            
            // This line is logged even when the titan power sync failed above.
            LOGGER.info("Synced player data to client for {}", player.method_5477().getString());
        });
        // Disconnect cleanup for the leaving player: the dash cooldown entry, the ODM traversal
        // state and the downed state.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            // Because the entry is removed, a player who reconnects starts with no dash cooldown.
            LAST_DASH_TIMES.remove(handler.method_32311().method_5667());
            OdmTraversalStatePacket.clear(handler.method_32311().method_5667());
            DownedPlayerHandler.onDisconnect(handler.method_32311());
        });
    }

    /**
     * Pairs the gear stack with the slot it came from. In the dash path the slot is used only for
     * the chest-slot flag in ApprovedDashPacket.
     */
    private record DashGear(class_1799 stack, class_1304 slot) {}

    /**
     * The mod's VME and APG chestplates are accepted directly. Any other item must have an id in
     * the "dannys-aot" namespace and must also pass DannysAot.isODMGear, so items from every other
     * namespace are rejected before isODMGear is called.
     */
    private static boolean isAllowedDashGear(class_1799 chestItem) {
        if (chestItem.method_31574(VME_CHESTPLATE) || chestItem.method_31574(APG_SUIT_CHESTPLATE)) return true;

        // Looks up the item's registry id, whose namespace and path are read below.
        class_2960 itemId = class_7923.field_41178.method_10221(chestItem.method_7909());
        if (!"dannys-aot".equals(itemId.method_12836())) return false;

        String path = itemId.method_12832();
        // The result depends only on DannysAot.isODMGear; the path read above does not change it.
        return DannysAot.isODMGear(chestItem.method_7909());
    }

    /**
     * The leg gear from OdmGearAccess is checked first, so when both places hold allowed gear, the
     * leg gear is used and gas is taken from it. The chest slot is the fallback. The method
     * returns null when neither qualifies, and the dash receiver treats that as a silent refusal.
     */
    private static DashGear getDashGear(class_3222 player) {
        class_1799 legsItem = net.galdelix.util.OdmGearAccess.getLegGear(player);
        // Gear found this way is reported with slot field_6172, so the chest-slot flag in
        // ApprovedDashPacket is false.
        if (isAllowedDashGear(legsItem)) return new DashGear(legsItem, class_1304.field_6172);

        class_1799 chestItem = player.method_6118(class_1304.field_6174);
        // Gear found in the chest slot is reported with field_6174, which makes the chest-slot
        // flag true.
        if (isAllowedDashGear(chestItem)) return new DashGear(chestItem, class_1304.field_6174);

        return null;
    }
}
