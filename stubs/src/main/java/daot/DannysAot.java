// Stand-in for Danny's AoT main class DannysAot: registries (entity types, items, data components, particles, game rules),
// the skin-authorisation UUID sets, ODM gas helpers, and the mod initializer (networking, commands, syringes, the
// Paradis world made when the server starts).
package daot;

import com.mojang.serialization.Codec;
import daot.network.ModNetworking;
import daot.world.ParadisChunkGenerator;
import java.util.Set;
import java.util.UUID;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.gamerule.v1.GameRuleFactory;
import net.fabricmc.fabric.api.gamerule.v1.GameRuleRegistry;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricEntityTypeBuilder;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1311;
import net.minecraft.class_1646;
import net.minecraft.class_1657;
import net.minecraft.class_1738;
import net.minecraft.class_1740;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1928;
import net.minecraft.class_1937;
import net.minecraft.class_2378;
import net.minecraft.class_2400;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_4048;
import net.minecraft.class_7923;
import net.minecraft.class_9331;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DannysAot implements ModInitializer {
    public static final String MOD_ID = "dannys-aot";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    // Skin authorisations (replaced by mutable copies in DannysAotSkinAuthorizationMixin).
    public static final Set<UUID> TDXM_AUTHORIZED_UUIDS = Set.of();
    public static final Set<UUID> TITAN_AUTHORIZED_UUIDS = Set.of();
    public static final Set<UUID> BERSERK_AUTHORIZED_UUIDS = Set.of();
    public static final Set<UUID> KIRITO_AUTHORIZED_UUIDS = Set.of();
    public static final Set<UUID> NEEDLE_AUTHORIZED_UUIDS = Set.of();
    public static final Set<UUID> AARON_AUTHORIZED_UUIDS = Set.of();
    public static final Set<UUID> HYPER_AUTHORIZED_UUIDS = Set.of();
    public static final Set<UUID> ROYALTY_AUTHORIZED_UUIDS = Set.of();

    // Entity types.
    public static final class_1299<TitanEntity> TITAN = class_2378.method_10230(class_7923.field_41177, id("titan"),
            FabricEntityTypeBuilder.create(class_1311.field_17715, TitanEntity::new).dimensions(class_4048.method_18385(2.5F, 9.0F)).trackRangeChunks(16).trackedUpdateRate(1).build());
    public static final class_1299<SmallTitanEntity> SMALL_TITAN = class_2378.method_10230(class_7923.field_41177, id("small_titan"),
            FabricEntityTypeBuilder.create(class_1311.field_17715, SmallTitanEntity::new).dimensions(class_4048.method_18385(1.5F, 5.0F)).trackRangeChunks(16).trackedUpdateRate(1).build());
    public static final class_1299<SmallTitan2Entity> SMALL_TITAN_2 = class_2378.method_10230(class_7923.field_41177, id("small_titan_2"),
            FabricEntityTypeBuilder.create(class_1311.field_17715, SmallTitan2Entity::new).dimensions(class_4048.method_18385(1.5F, 5.0F)).trackRangeChunks(16).trackedUpdateRate(1).build());
    public static final class_1299<SadTitanEntity> SAD_TITAN = class_2378.method_10230(class_7923.field_41177, id("sad_titan"),
            FabricEntityTypeBuilder.create(class_1311.field_17715, SadTitanEntity::new).dimensions(class_4048.method_18385(2.5F, 9.0F)).trackRangeChunks(16).trackedUpdateRate(1).build());
    public static final class_1299<YellowTitanEntity> YELLOW_TITAN = class_2378.method_10230(class_7923.field_41177, id("yellow_titan"),
            FabricEntityTypeBuilder.create(class_1311.field_17715, YellowTitanEntity::new).dimensions(class_4048.method_18385(2.5F, 9.0F)).trackRangeChunks(16).trackedUpdateRate(1).build());
    public static final class_1299<TitanEntity> ABNORMAL_TITAN = class_2378.method_10230(class_7923.field_41177, id("abnormal_titan"),
            FabricEntityTypeBuilder.create(class_1311.field_17715, TitanEntity::new).dimensions(class_4048.method_18385(2.5F, 9.0F)).trackRangeChunks(16).trackedUpdateRate(1).build());
    public static final class_1299<FritzTitanEntity> FRITZ_TITAN = class_2378.method_10230(class_7923.field_41177, id("fritz_titan"),
            FabricEntityTypeBuilder.create(class_1311.field_17715, FritzTitanEntity::new).dimensions(class_4048.method_18385(2.5F, 9.0F)).trackRangeChunks(16).trackedUpdateRate(1).build());
    public static final class_1299<AttackTitanEntity> ATTACK_TITAN = class_2378.method_10230(class_7923.field_41177, id("attack_titan"),
            FabricEntityTypeBuilder.create(class_1311.field_17715, AttackTitanEntity::new).dimensions(class_4048.method_18384(3.0F, 15.0F)).trackRangeChunks(16).trackedUpdateRate(1).build());
    public static final class_1299<AttackTitanNapeEntity> ATTACK_TITAN_NAPE = class_2378.method_10230(class_7923.field_41177, id("attack_titan_nape"),
            FabricEntityTypeBuilder.create(class_1311.field_17715, AttackTitanNapeEntity::new).dimensions(class_4048.method_18384(1.2F, 1.2F)).trackRangeChunks(16).trackedUpdateRate(1).build());
    public static final class_1299<AttackTitanEyeEntity> ATTACK_TITAN_EYE = class_2378.method_10230(class_7923.field_41177, id("attack_titan_eye"),
            FabricEntityTypeBuilder.create(class_1311.field_17715, AttackTitanEyeEntity::new).dimensions(class_4048.method_18384(1.0F, 0.6F)).trackRangeChunks(16).trackedUpdateRate(1).build());
    public static final class_1299<AttackTitanGrabEntity> ATTACK_TITAN_GRAB = class_2378.method_10230(class_7923.field_41177, id("attack_titan_grab"),
            FabricEntityTypeBuilder.create(class_1311.field_17715, AttackTitanGrabEntity::new).dimensions(class_4048.method_18384(1.5F, 1.5F)).trackRangeChunks(16).trackedUpdateRate(1).build());
    public static final class_1299<ArmoredTitanEntity> ARMORED_TITAN = class_2378.method_10230(class_7923.field_41177, id("armored_titan"),
            FabricEntityTypeBuilder.create(class_1311.field_17715, ArmoredTitanEntity::new).dimensions(class_4048.method_18384(3.0F, 15.0F)).trackRangeChunks(16).trackedUpdateRate(1).build());
    public static final class_1299<BeastTitanEntity> BEAST_TITAN = class_2378.method_10230(class_7923.field_41177, id("beast_titan"),
            FabricEntityTypeBuilder.create(class_1311.field_17715, BeastTitanEntity::new).dimensions(class_4048.method_18384(3.5F, 17.0F)).trackRangeChunks(16).trackedUpdateRate(1).build());
    public static final class_1299<ColossalTitanEntity> COLOSSAL_TITAN = class_2378.method_10230(class_7923.field_41177, id("colossal_titan"),
            FabricEntityTypeBuilder.create(class_1311.field_17715, ColossalTitanEntity::new).dimensions(class_4048.method_18384(8.0F, 60.0F)).trackRangeChunks(32).trackedUpdateRate(1).build());
    public static final class_1299<ColossalTitanNapeEntity> COLOSSAL_TITAN_NAPE = class_2378.method_10230(class_7923.field_41177, id("colossal_titan_nape"),
            FabricEntityTypeBuilder.create(class_1311.field_17715, ColossalTitanNapeEntity::new).dimensions(class_4048.method_18384(3.0F, 3.0F)).trackRangeChunks(32).trackedUpdateRate(1).build());
    public static final class_1299<ColossalTitanEyeEntity> COLOSSAL_TITAN_EYE = class_2378.method_10230(class_7923.field_41177, id("colossal_titan_eye"),
            FabricEntityTypeBuilder.create(class_1311.field_17715, ColossalTitanEyeEntity::new).dimensions(class_4048.method_18384(2.0F, 1.0F)).trackRangeChunks(32).trackedUpdateRate(1).build());
    public static final class_1299<FemaleTitanEntity> FEMALE_TITAN = class_2378.method_10230(class_7923.field_41177, id("female_titan"),
            FabricEntityTypeBuilder.create(class_1311.field_17715, FemaleTitanEntity::new).dimensions(class_4048.method_18384(3.0F, 14.0F)).trackRangeChunks(16).trackedUpdateRate(1).build());
    public static final class_1299<FemaleCrystalShellEntity> CRYSTAL_SHELL_FEMALE = class_2378.method_10230(class_7923.field_41177, id("crystal_shell_female"),
            FabricEntityTypeBuilder.create(class_1311.field_17715, FemaleCrystalShellEntity::new).dimensions(class_4048.method_18384(2.0F, 3.0F)).trackRangeChunks(16).trackedUpdateRate(1).build());
    public static final class_1299<WarhammerTitanEntity> WARHAMMER_TITAN = class_2378.method_10230(class_7923.field_41177, id("warhammer_titan"),
            FabricEntityTypeBuilder.create(class_1311.field_17715, WarhammerTitanEntity::new).dimensions(class_4048.method_18384(3.0F, 15.0F)).trackRangeChunks(16).trackedUpdateRate(1).build());
    public static final class_1299<WarhammerTitanNapeEntity> WARHAMMER_TITAN_NAPE = class_2378.method_10230(class_7923.field_41177, id("warhammer_titan_nape"),
            FabricEntityTypeBuilder.create(class_1311.field_17715, WarhammerTitanNapeEntity::new).dimensions(class_4048.method_18384(1.2F, 1.2F)).trackRangeChunks(16).trackedUpdateRate(1).build());
    public static final class_1299<WarhammerTitanEyeEntity> WARHAMMER_TITAN_EYE = class_2378.method_10230(class_7923.field_41177, id("warhammer_titan_eye"),
            FabricEntityTypeBuilder.create(class_1311.field_17715, WarhammerTitanEyeEntity::new).dimensions(class_4048.method_18384(1.0F, 0.6F)).trackRangeChunks(16).trackedUpdateRate(1).build());
    public static final class_1299<WarhammerSpikeEntity> WARHAMMER_SPIKE = class_2378.method_10230(class_7923.field_41177, id("warhammer_spike"),
            FabricEntityTypeBuilder.create(class_1311.field_17715, WarhammerSpikeEntity::new).dimensions(class_4048.method_18384(1.0F, 3.0F)).trackRangeChunks(16).trackedUpdateRate(1).build());
    public static final class_1299<CrystalShellWarhammerEntity> CRYSTAL_SHELL_WARHAMMER = class_2378.method_10230(class_7923.field_41177, id("crystal_shell_warhammer"),
            FabricEntityTypeBuilder.create(class_1311.field_17715, CrystalShellWarhammerEntity::new).dimensions(class_4048.method_18384(2.0F, 3.0F)).trackRangeChunks(16).trackedUpdateRate(1).build());
    public static final class_1299<TestShifterTitanEntity> TEST_SHIFTER_TITAN = class_2378.method_10230(class_7923.field_41177, id("test_shifter_titan"),
            FabricEntityTypeBuilder.create(class_1311.field_17715, TestShifterTitanEntity::new).dimensions(class_4048.method_18384(2.5F, 6.0F)).trackRangeChunks(16).trackedUpdateRate(1).build());
    public static final class_1299<CartShifterTitanEntity> CART_SHIFTER_TITAN = class_2378.method_10230(class_7923.field_41177, id("cart_shifter_titan"),
            FabricEntityTypeBuilder.create(class_1311.field_17715, CartShifterTitanEntity::new).dimensions(class_4048.method_18384(3.0F, 5.0F)).trackRangeChunks(16).trackedUpdateRate(1).build());

    // Items.
    public static final class_1792 BLADE = item("blade", new BladeItem(new class_1792.class_1793().method_7889(1)));
    public static final class_1792 BLADE_COMPONENT = item("blade_component", new class_1792(new class_1792.class_1793()));
    public static final class_1792 ODM_GEAR = item("odm_gear", new ODMGearItem(new class_1792.class_1793().method_7889(1)));
    public static final class_1792 ODM_HARNESS = item("odm_harness", new ODMHarnessItem(new class_1792.class_1793().method_7889(1)));
    public static final class_1792 ODM_BOOTS = item("odm_boots", new ODMBootsItem(class_1740.field_7897, class_1738.class_8051.field_41937, new class_1792.class_1793().method_7889(1)));
    public static final class_1792 CLOAK = item("cloak", new CloakItem(class_1740.field_7897, class_1738.class_8051.field_41935, new class_1792.class_1793().method_7889(1)));
    public static final class_1792 SHIFTER_MUSCLES = item("shifter_muscles", new ShifterMusclesArmorItem(class_1740.field_7897, class_1738.class_8051.field_41935, new class_1792.class_1793().method_7889(1)));
    public static final class_1792 SYRINGE = item("syringe", new SyringeItem(new class_1792.class_1793().method_7889(1)));
    public static final class_1792 EMPTY_SYRINGE = item("empty_syringe", new EmptySyringeItem(new class_1792.class_1793().method_7889(16)));
    public static final class_1792 ARMOR_POTION = item("armor_potion", new ArmorPotionItem(new class_1792.class_1793().method_7889(16)));

    // Data components (skin names kept on cloaks and ODM boots).
    public static final class_9331<String> CLOAK_SKIN = class_9331.<String>method_57873().method_57881(Codec.STRING).method_57880();
    public static final class_9331<String> ODM_BOOTS_SKIN = class_9331.<String>method_57873().method_57881(Codec.STRING).method_57880();

    // Particles.
    public static final class_2400 COLOSSAL_STEAM_PARTICLE = new class_2400(false);
    public static final class_2400 PLAYER_DISMOUNT_PARTICLE = new class_2400(false);

    // Game rules.
    public static final class_1928.class_4313<class_1928.class_4310> RULE_FORCE_SHIFTING =
            GameRuleRegistry.register("forceShifting", class_1928.class_5198.field_24095, GameRuleFactory.createBooleanRule(false));
    public static final class_1928.class_4313<class_1928.class_4310> RULE_SHIFT_BOSS_BARS =
            GameRuleRegistry.register("shiftBossBars", class_1928.class_5198.field_24095, GameRuleFactory.createBooleanRule(true));
    public static final class_1928.class_4313<class_1928.class_4310> RULE_TITAN_GRIEFING =
            GameRuleRegistry.register("titanGriefing", class_1928.class_5198.field_24095, GameRuleFactory.createBooleanRule(true));

    public static final int MAX_GAS = 500;

    static {
        FabricDefaultAttributeRegistry.register(TITAN, TitanEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(ABNORMAL_TITAN, TitanEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(SMALL_TITAN, TitanEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(SMALL_TITAN_2, TitanEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(SAD_TITAN, TitanEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(YELLOW_TITAN, TitanEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(FRITZ_TITAN, TitanEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(ATTACK_TITAN, AttackTitanEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(ARMORED_TITAN, ArmoredTitanEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(BEAST_TITAN, BeastTitanEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(COLOSSAL_TITAN, ColossalTitanEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(FEMALE_TITAN, FemaleTitanEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(WARHAMMER_TITAN, WarhammerTitanEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(TEST_SHIFTER_TITAN, TestShifterTitanEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(CART_SHIFTER_TITAN, CartShifterTitanEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(ATTACK_TITAN_NAPE, TitanPartEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(ATTACK_TITAN_EYE, TitanPartEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(ATTACK_TITAN_GRAB, TitanPartEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(COLOSSAL_TITAN_NAPE, TitanPartEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(COLOSSAL_TITAN_EYE, TitanPartEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(WARHAMMER_TITAN_NAPE, TitanPartEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(WARHAMMER_TITAN_EYE, TitanPartEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(CRYSTAL_SHELL_FEMALE, class_1308.method_26828());
        FabricDefaultAttributeRegistry.register(CRYSTAL_SHELL_WARHAMMER, class_1308.method_26828());
        FabricDefaultAttributeRegistry.register(WARHAMMER_SPIKE, class_1308.method_26828());
    }

    private static class_2960 id(String path) { return class_2960.method_60655(MOD_ID, path); }

    private static class_1792 item(String name, class_1792 item) { return class_2378.method_10230(class_7923.field_41178, id(name), item); }

    @Override
    public void onInitialize() {
        ModSounds.init();
        ModNetworking.register();
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> ModCommands.register(dispatcher));
        SyringeInteractionHandler.register();
        BladeAttackTracker.register();
        ServerLifecycleEvents.SERVER_STARTING.register(server -> server.createWorld(ParadisChunkGenerator.PARADIS));
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
            if (entity instanceof class_1646 villager && entity.method_37908() instanceof class_3218 level && source.method_5529() != null) {
                TitanPowerHelper.tryShifterInheritFromVillager(source.method_5529(), villager, level);
            }
        });
        LOGGER.info("Danny's AoT stand-in initialised");
    }

    // ---- ODM gas ----

    public static boolean isODMGear(class_1792 item) { return item instanceof ODMGearItem; }

    public static int getGasFromGear(class_1799 stack) {
        class_1799 gear = gearOf(stack);
        return gear.method_7909() instanceof ODMGearItem ? ODMGearItem.getGas(gear) : 0;
    }

    public static int getMaxGasForGear(class_1799 stack) {
        return gearOf(stack).method_7909() instanceof ODMGearItem ? MAX_GAS : 0;
    }

    public static void setGasOnGear(class_1799 stack, int gas) {
        class_1799 gear = gearOf(stack);
        if (gear.method_7909() instanceof ODMGearItem) ODMGearItem.setGas(gear, gas);
        if (gear != stack) OdmHarness.setGear(stack, gear);
    }

    public static boolean gearHasGas(class_1799 stack, class_1657 player) {
        return (player != null && player.method_7337()) || getGasFromGear(stack) > 0;
    }

    public static boolean consumeGasFromGear(class_1799 stack, int amount, class_1657 player) {
        if (player != null && player.method_7337()) return true;
        int gas = getGasFromGear(stack);
        if (gas < amount) return false;
        setGasOnGear(stack, gas - amount);
        return true;
    }

    private static class_1799 gearOf(class_1799 stack) {
        return stack.method_7909() instanceof ODMHarnessItem ? OdmHarness.getGear(stack) : stack;
    }

    public static boolean isTitanGriefingEnabled(class_1937 world) {
        return world.method_8450().method_8355(RULE_TITAN_GRIEFING);
    }
}
