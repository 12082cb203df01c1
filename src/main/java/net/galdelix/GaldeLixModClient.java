/*
 * Sets up the mod's client side at start-up and then drives it on every tick. onInitializeClient
 * registers entity, item, particle and feature renderers. It also registers packet receivers that
 * copy server state into client caches or open screens, along with HUD overlays, key bindings,
 * player animation layers and two end-of-tick listeners. The second listener turns key presses and
 * held movement keys into packets for mounts, menus, healing, grab escape and double-tap dashes.
 * It keeps the previous tick's input in static fields declared after the method. Join and
 * disconnect events reset that input state and the client caches, and private helpers play the
 * healing and escape animations.
 */
package net.galdelix;

import daot.AttackTitanNapeRenderer;
import daot.OgreShifterTitanRenderer;

import dev.kosmx.playerAnim.api.IPlayable;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.api.layered.KeyframeAnimationPlayer;
import dev.kosmx.playerAnim.api.layered.ModifierLayer;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationFactory;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationRegistry;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_3675;
import net.minecraft.class_746;
import net.galdelix.client.CustomSkinManager;
import net.galdelix.client.DashClientHandler;
import net.galdelix.client.DownedClientHandler;
import net.galdelix.client.LeviHookClientHandler;
import net.galdelix.client.NonShifterAbilityClientState;
import net.galdelix.client.OdmSkillAnimationClientHandler;
import net.galdelix.client.OdmTraversalClientHandler;
import net.galdelix.client.RescueLineClientHandler;
import net.galdelix.client.SavedSkinManager;
import net.galdelix.client.TwinHookSlingshotClientHandler;
import net.galdelix.client.medical.MedicalBleedingState;
import net.galdelix.client.medical.MedicalClientState;
import net.galdelix.client.medical.MedicalLimbState;
import net.galdelix.client.medical.MedicalTraumaController;
import net.galdelix.data.ClientFamilyStaminaBonus;
import net.galdelix.data.PlayerFamilyData;
import net.galdelix.data.PlayerRankData;
import net.galdelix.data.SquadData;
import net.galdelix.data.TitanLevelClientData;
import net.galdelix.entity.ArminColossalTitanRenderer;
import net.galdelix.entity.Attack2TitanEyeRenderer;
import net.galdelix.entity.Attack2TitanGrabRenderer;
import net.galdelix.entity.Attack2TitanNapeRenderer;
import net.galdelix.entity.Attack2TitanRenderer;
import net.galdelix.entity.Attack3TitanEyeRenderer;
import net.galdelix.entity.Attack3TitanGrabRenderer;
import net.galdelix.entity.Attack3TitanNapeRenderer;
import net.galdelix.entity.Attack3TitanRenderer;
import net.galdelix.entity.Attack4TitanEyeRenderer;
import net.galdelix.entity.Attack4TitanGrabRenderer;
import net.galdelix.entity.Attack4TitanNapeRenderer;
import net.galdelix.entity.Attack4TitanRenderer;
import net.galdelix.entity.Beast2TitanEyeRenderer;
import net.galdelix.entity.Beast2TitanGrabRenderer;
import net.galdelix.entity.Beast2TitanNapeRenderer;
import net.galdelix.entity.Beast2TitanRenderer;
import net.galdelix.entity.ErenColossalTitanRenderer;
import net.galdelix.entity.FalcoJawPassengerSeatRenderer;
import net.galdelix.entity.FalcoJawTitanEntity;
import net.galdelix.entity.FalcoJawTitanRenderer;
import net.galdelix.entity.FishTitanRenderer;
import net.galdelix.entity.Founding2TitanEyeRenderer;
import net.galdelix.entity.Founding2TitanGrabRenderer;
import net.galdelix.entity.Founding2TitanNapeRenderer;
import net.galdelix.entity.Founding2TitanRenderer;
import net.galdelix.entity.FoundingTitanEyeRenderer;
import net.galdelix.entity.FoundingTitanGrabRenderer;
import net.galdelix.entity.FoundingTitanNapeRenderer;
import net.galdelix.entity.FoundingTitanRenderer;
import net.galdelix.entity.FriedaTitanRenderer;
import net.galdelix.entity.HalfColossalTitanRenderer;
import net.galdelix.entity.LeviTitanRenderer;
import net.galdelix.entity.MarleyAirshipEntity;
import net.galdelix.entity.MarleyAirshipRenderer;
import net.galdelix.entity.RodReissTitanRenderer;
import net.galdelix.entity.GaldeLixEntities;
import net.galdelix.entity.SupporterBeastPassengerSeatRenderer;
import net.galdelix.entity.SupporterBeastTitanRenderer;
import net.galdelix.entity.SupporterRealCatBeastTitanRenderer;
import net.galdelix.entity.Warhammer2TitanEyeRenderer;
import net.galdelix.entity.Warhammer2TitanNapeRenderer;
import net.galdelix.entity.Warhammer2TitanRenderer;
import net.galdelix.entity.Warhammer3TitanRenderer;
import net.galdelix.entity.WarhammerArrowRenderer;
import net.galdelix.entity.WildmuttTitanRenderer;
import net.galdelix.entity.YmirFoundingTitanNapeRenderer;
import net.galdelix.entity.YmirFoundingTitanRenderer;
import net.galdelix.gui.BorrowedConsciousnessTransferHudRenderer;
import net.galdelix.gui.MedicalScreen;
import net.galdelix.gui.NonShifterLoadoutHudRenderer;
import net.galdelix.gui.ReviveProgressHudRenderer;
import net.galdelix.gui.TitanLevelHudRenderer;
import net.galdelix.gui.TitanLoadoutHudRenderer;
import net.galdelix.gui.UncontrolledTransformationHudRenderer;
import net.galdelix.handler.GrabEscapeChallengeClientHandler;
import net.galdelix.handler.PreshiftStateHandler;
import net.galdelix.handler.VMEChallengeClientHandler;
import net.galdelix.handler.VMEHookClientHandler;
import net.galdelix.item.APGSuitItem;
import net.galdelix.item.APGSuitItemRenderProvider;
import net.galdelix.item.DivisionPaperItem;
import net.galdelix.item.GunItem;
import net.galdelix.item.GunItemRenderProvider;
import net.galdelix.item.ParachuteItem;
import net.galdelix.item.ParachuteItemRenderProvider;
import net.galdelix.item.VMEItem;
import net.galdelix.item.VMEItemRenderProvider;
import net.galdelix.network.ApprovedDashPacket;
import net.galdelix.network.ClearSquadPacket;
import net.galdelix.network.DashPacket;
import net.galdelix.network.DeployParachutePacket;
import net.galdelix.network.FalcoJawFlightInputPacket;
import net.galdelix.network.FalcoJawFormPacket;
import net.galdelix.network.GrabEscapeChallengePacket;
import net.galdelix.network.GrabEscapePacket;
import net.galdelix.network.MarleyAirshipDoorPacket;
import net.galdelix.network.MarleyAirshipInputPacket;
import net.galdelix.network.MedicalBleedingSyncPacket;
import net.galdelix.network.MedicalLimbSyncPacket;
import net.galdelix.network.MedicalPatientSyncPacket;
import net.galdelix.network.MedicalSnapshotPacket;
import net.galdelix.network.MedicalTraumaPacket;
import net.galdelix.network.NonShifterAbilityStatePacket;
import net.galdelix.network.OdmAbilityAnimationPacket;
import net.galdelix.network.OpenTitanSkillsPacket;
import net.galdelix.network.OpenTitanWheelPacket;
import net.galdelix.network.RescueLineVisualPacket;
import net.galdelix.network.SettingsSnapshotPacket;
import net.galdelix.network.SkinUpdateS2CPacket;
import net.galdelix.network.SupporterCatBeastCrouchInputPacket;
import net.galdelix.network.SyncAvailableTitansPacket;
import net.galdelix.network.SyncBorrowedConsciousnessTransferPacket;
import net.galdelix.network.SyncDownedStatePacket;
import net.galdelix.network.SyncFamilyODMPacket;
import net.galdelix.network.SyncFamilyPacket;
import net.galdelix.network.SyncFamilyStaminaBonusPacket;
import net.galdelix.network.SyncNonShifterLoadoutPacket;
import net.galdelix.network.SyncOdmTraversalStatePacket;
import net.galdelix.network.SyncRankPacket;
import net.galdelix.network.SyncSkillDataPacket;
import net.galdelix.network.SyncSquadPacket;
import net.galdelix.network.SyncTitanLevelPacket;
import net.galdelix.network.SyncTitanLoadoutsPacket;
import net.galdelix.network.SyncTitanPowerPacket;
import net.galdelix.network.SyncTitanSkillsPacket;
import net.galdelix.network.SyncUncontrolledTransformationPacket;
import net.galdelix.network.TwinHookSlingshotPacket;
import net.galdelix.network.VMEHookSyncPacket;
import net.galdelix.network.VMETestChallengePacket;
import net.galdelix.particle.BloodParticle;
import net.galdelix.particle.GaldeLixParticles;
import net.galdelix.story.StoryModeClient;
import net.galdelix.story.dialogue.StoryDialogueClient;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client-side initializer for the GaldeLix mod.
 * Handles client-side registrations like keybindings and client packet receivers.
 */
public class GaldeLixModClient implements ClientModInitializer {

    /**
     * Shared by every receiver and helper in this class. Most messages log at debug; malformed
     * rank, family or skin UUID data logs at warn.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger("galdelix-client");

    // Keybindings
    public static class_304 playerInfoKey;
    /**
     * Like the field above, every key binding field here is assigned only inside
     * onInitializeClient and then polled by the second tick listener, so each stays null until
     * that method has run.
     */
    public static class_304 skillTreeKey;
    public static class_304 titanTransformKey;
    public static class_304 healingAbilityKey;
    public static class_304 customSkinKey;
    public static class_304 grabEscapeKey;  // Custom escape from Titan grab
    public static class_304 falcoJawFormKey;
    public static class_304 titanWheelKey;
    public static class_304 titanSkillsKey;
    public static class_304 nonShifterAbilityBarKey;
    public static class_304 titanConsciousnessKey;
    public static class_304 marleyAirshipDoorKey;
    /**
     * Polled every tick, but a press only sends DeployParachutePacket when a ParachuteItem sits in
     * the checked equipment slot; other presses are drained and dropped.
     */
    public static class_304 parachuteKey;

    /**
     * Toggles the admin settings screen. A press closes the screen when it is already shown;
     * otherwise it opens the screen and asks the server for the current values.
     */
    public static class_304 settingsKey;

    /**
     * Used for both animation layers registered below, healing and escape, so the two sit at the
     * same priority. The healing cooldown map below lives only on this client, is keyed by player
     * UUID and holds wall-clock milliseconds of the last accepted press.
     */
    private static final int HEALING_ANIMATION_PRIORITY = 100;
    // Client-side healing cooldown tracking per player
    private static final Map<UUID, Long> lastHealingUseTime = new HashMap<>();


    /**
     * Runs once while the client loads. Config loads first, then story and animation-layer setup,
     * renderers, packet receivers, HUD overlays, tick listeners, key bindings, animation layer
     * factories and connection events, with the input state fields read by the tick lambdas
     * declared after the method.
     */
    @Override
    public void onInitializeClient() {
        // Registered ahead of the start-up log line, through the same registry that the titan
        // renderers use further down.
        EntityRendererRegistry.register(GaldeLixEntities.FEMALE_WOLF_TITAN, net.galdelix.entity.FemaleWolfTitanRenderer::new);
        LOGGER.info("Initializing GaldeLix Client");

        // Loaded before any handler is registered. The tick listener later reads
        // GaldeLixConfig.client.lookDirectionDash and
        // GaldeLixConfig.syncedServer.healingCooldownSeconds from this loaded state.
        GaldeLixConfig.load();
        LOGGER.info("Loaded GaldeLix client config from {}", GaldeLixConfig.getClientConfigPath());

        // Story dialogue is initialized before story mode. The ODM traversal, ODM skill and downed
        // handlers then register their own animation layers, and the consciousness view, rescue
        // line and Levi hook handlers are initialized after them.
        StoryDialogueClient.initialize();
        StoryModeClient.initialize();
        net.galdelix.client.OdmTraversalClientHandler.registerAnimationLayer();
        net.galdelix.client.OdmSkillAnimationClientHandler.registerAnimationLayer();
        net.galdelix.client.DownedClientHandler.registerAnimationLayer();
        net.galdelix.client.consciousness.ConsciousnessViewClient.register();
        RescueLineClientHandler.initialize();
        LeviHookClientHandler.initialize();

        // Register item renderers
        VMEItem.clientRendererConsumer = consumer -> consumer.accept(new VMEItemRenderProvider());
        // Each item class exposes a static consumer field. Assigning it here means every call
        // hands over a newly built render provider. GunItem's hook also receives the gun as a
        // first argument, which this lambda does not use.
        APGSuitItem.clientRendererConsumer = consumer -> consumer.accept(new APGSuitItemRenderProvider());
        ParachuteItem.clientRendererConsumer = consumer -> consumer.accept(new ParachuteItemRenderProvider());
        GunItem.clientRendererConsumer = (gun, consumer) -> consumer.accept(new GunItemRenderProvider());
        
        // Register parachute layer for villagers and consciousness layer for players
        net.fabricmc.fabric.api.client.rendering.v1.LivingEntityFeatureRendererRegistrationCallback.EVENT.register((entityType, entityRenderer, registrationHelper, context) -> {
            // The callback fires for each living entity renderer. The entity type comparison picks
            // out villagers and players, and the instanceof test guards the cast, so any other
            // renderer is skipped.
            if (entityType == net.minecraft.class_1299.field_6077 && entityRenderer instanceof net.minecraft.class_963) {
                net.minecraft.class_963 villagerRenderer = (net.minecraft.class_963) entityRenderer;
                registrationHelper.register(new net.galdelix.client.VillagerParachuteLayer(villagerRenderer));
            }
            // Player renderers get the consciousness muscles layer. A player renderer of another
            // class fails the instanceof test and gets no layer.
            if (entityType == net.minecraft.class_1299.field_6097 && entityRenderer instanceof net.minecraft.class_1007) {
                net.minecraft.class_1007 playerRenderer = (net.minecraft.class_1007) entityRenderer;
                registrationHelper.register(new net.galdelix.client.consciousness.ConsciousnessMusclesLayer(playerRenderer));
            }
        });
        
        // Register story mode entities
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(GaldeLixEntities.STORY_CHILD, 
            net.galdelix.entity.StoryChildRenderer::new);
        // These calls name the registry by its full name, but it is the same
        // EntityRendererRegistry that is imported above, so either form registers in the same
        // place.
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(GaldeLixEntities.STORY_SOLDIER,
            net.galdelix.entity.StorySoldierRenderer::new);
        
        // Register TITAN collision part entity renderer (renders nothing - collisionOnly)
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                GaldeLixEntities.TITAN_COLLISION_PART, net.minecraft.class_6344::new);
        // Rock projectile renderer
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                GaldeLixEntities.ROCK, net.galdelix.entity.RockRenderer::new);
        // Register TITAN collision client-side rotation handling
        net.galdelix.client.TitanCollisionClientManager.register();
        
        // Register VME target marker entity renderer
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                GaldeLixEntities.VME_MARKER, net.galdelix.client.VMEMarkerRenderer::new);
        
        // Load saved skins
        SavedSkinManager.load();
        
        // Register VME Defective Marker entity renderer
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                GaldeLixEntities.VME_DEFECTIVE_MARKER, net.galdelix.client.VMEMarkerRenderer::new);
        
        // Register Founding TITAN entity renderers
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                GaldeLixEntities.FOUNDING_TITAN, 
                FoundingTitanRenderer::new);
        // Each Founding titan type pairs a body renderer with nape, eye and grab renderers, each
        // bound to its own entity type in GaldeLixEntities. Most titan families below follow the
        // same body, nape, eye, grab order.
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                GaldeLixEntities.FOUNDING_TITAN_NAPE, 
                FoundingTitanNapeRenderer::new);
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                GaldeLixEntities.FOUNDING_TITAN_EYE,
                FoundingTitanEyeRenderer::new);
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                GaldeLixEntities.FOUNDING_TITAN_GRAB,
                FoundingTitanGrabRenderer::new);

        
        // Register Attack TITAN entity renderers (Ogre Shifter)
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                GaldeLixEntities.OGRE_SHIFTER_TITAN,
                OgreShifterTitanRenderer::new);
        // The Ogre shifter nape uses AttackTitanNapeRenderer from the daot package, the same
        // package as its body renderer, rather than a renderer from net.galdelix.entity.
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                GaldeLixEntities.OGRE_SHIFTER_TITAN_NAPE,
                AttackTitanNapeRenderer::new);

        // Register Attack 2 TITAN entity renderers
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                GaldeLixEntities.ATTACK_2_TITAN,
                Attack2TitanRenderer::new);
        // Attack 2, 3 and 4 each register the full set of four renderers with their own classes.
        // Each call needs a matching entity type constant in GaldeLixEntities.
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                GaldeLixEntities.ATTACK_2_TITAN_NAPE,
                Attack2TitanNapeRenderer::new);
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                GaldeLixEntities.ATTACK_2_TITAN_EYE,
                Attack2TitanEyeRenderer::new);
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                GaldeLixEntities.ATTACK_2_TITAN_GRAB,
                Attack2TitanGrabRenderer::new);

        // Register Attack 3 TITAN entity renderers
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                GaldeLixEntities.ATTACK_3_TITAN,
                Attack3TitanRenderer::new);
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                GaldeLixEntities.ATTACK_3_TITAN_NAPE,
                Attack3TitanNapeRenderer::new);
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                GaldeLixEntities.ATTACK_3_TITAN_EYE,
                Attack3TitanEyeRenderer::new);
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                GaldeLixEntities.ATTACK_3_TITAN_GRAB,
                Attack3TitanGrabRenderer::new);

        // Register Attack 4 TITAN entity renderers
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                GaldeLixEntities.ATTACK_4_TITAN,
                Attack4TitanRenderer::new);
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                GaldeLixEntities.ATTACK_4_TITAN_NAPE,
                Attack4TitanNapeRenderer::new);
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                GaldeLixEntities.ATTACK_4_TITAN_EYE,
                Attack4TitanEyeRenderer::new);
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                GaldeLixEntities.ATTACK_4_TITAN_GRAB,
                Attack4TitanGrabRenderer::new);

        // Register Beast 2 TITAN entity renderers
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                GaldeLixEntities.BEAST_2_TITAN,
                Beast2TitanRenderer::new);
        // Beast 2 follows the same four-part pattern as the Attack variants.
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                GaldeLixEntities.BEAST_2_TITAN_NAPE,
                Beast2TitanNapeRenderer::new);
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                GaldeLixEntities.BEAST_2_TITAN_EYE,
                Beast2TitanEyeRenderer::new);
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                GaldeLixEntities.BEAST_2_TITAN_GRAB,
                Beast2TitanGrabRenderer::new);

        // Register Founding 2 TITAN entity renderers
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                GaldeLixEntities.FOUNDING_2_TITAN,
                Founding2TitanRenderer::new);
        // Founding 2 repeats the Founding set with its own renderer classes.
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                GaldeLixEntities.FOUNDING_2_TITAN_NAPE,
                Founding2TitanNapeRenderer::new);
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                GaldeLixEntities.FOUNDING_2_TITAN_EYE,
                Founding2TitanEyeRenderer::new);
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                GaldeLixEntities.FOUNDING_2_TITAN_GRAB,
                Founding2TitanGrabRenderer::new);
        // The Warhammer bow aim hook is registered just before that family's renderers.
        net.galdelix.client.WarhammerBowAim.register();
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                GaldeLixEntities.WARHAMMER_2_TITAN,
                Warhammer2TitanRenderer::new);
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                GaldeLixEntities.WARHAMMER_ARROW,
                WarhammerArrowRenderer::new);
        // Warhammer 2 registers body, arrow, nape and eye renderers but no grab renderer.
        // Warhammer 3 registers only a body renderer.
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                GaldeLixEntities.WARHAMMER_2_TITAN_NAPE,
                Warhammer2TitanNapeRenderer::new);
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                GaldeLixEntities.WARHAMMER_2_TITAN_EYE,
                Warhammer2TitanEyeRenderer::new);
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                GaldeLixEntities.WARHAMMER_3_TITAN,
                Warhammer3TitanRenderer::new);

        // The supporter beast group covers the plain titan, the real cat titan and the passenger
        // seat entity. The real cat titan's crouch input is handled in the tick listener.
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
            GaldeLixEntities.SUPPORTER_BEAST_TITAN,
                SupporterBeastTitanRenderer::new);
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
            GaldeLixEntities.SUPPORTER_REAL_CAT_BEAST_TITAN,
            SupporterRealCatBeastTitanRenderer::new);
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
            GaldeLixEntities.SUPPORTER_BEAST_PASSENGER_SEAT,
            SupporterBeastPassengerSeatRenderer::new);

        // Eren and Armin Colossal Titans
        EntityRendererRegistry.register(
                GaldeLixEntities.EREN_COLOSSAL_TITAN,
                ErenColossalTitanRenderer::new);
        EntityRendererRegistry.register(
                GaldeLixEntities.ARMIN_COLOSSAL_TITAN,
                ArminColossalTitanRenderer::new);

        // The Falco Jaw titan and its passenger seat. The tick listener checks whether the
        // player's vehicle is a FalcoJawTitanEntity before sending flight input.
        EntityRendererRegistry.register(
                GaldeLixEntities.FALCO_JAW_TITAN,
                FalcoJawTitanRenderer::new);
        EntityRendererRegistry.register(
                GaldeLixEntities.FALCO_JAW_PASSENGER_SEAT,
                FalcoJawPassengerSeatRenderer::new);
        EntityRendererRegistry.register(
                GaldeLixEntities.FISH_TITAN,
                FishTitanRenderer::new);
        EntityRendererRegistry.register(
                GaldeLixEntities.WILDMUTT_TITAN,
                WildmuttTitanRenderer::new);
            EntityRendererRegistry.register(
                GaldeLixEntities.FRIEDA_TITAN,
                FriedaTitanRenderer::new);
            EntityRendererRegistry.register(
                GaldeLixEntities.LEVI_TITAN,
                LeviTitanRenderer::new);

              EntityRendererRegistry.register(
                  GaldeLixEntities.YMIR_FOUNDING_TITAN,
                  YmirFoundingTitanRenderer::new);
              EntityRendererRegistry.register(
                  GaldeLixEntities.YMIR_FOUNDING_TITAN_NAPE,
                  YmirFoundingTitanNapeRenderer::new);
              EntityRendererRegistry.register(
                  GaldeLixEntities.ROD_REISS_TITAN,
                  RodReissTitanRenderer::new);
              // The airship entity rendered here is the same class the tick listener checks to
              // decide whether the rider controls it.
              EntityRendererRegistry.register(
                  GaldeLixEntities.MARLEY_AIRSHIP,
                  MarleyAirshipRenderer::new);

              EntityRendererRegistry.register(
                  GaldeLixEntities.HALF_COLOSSAL_TITAN,
                  HalfColossalTitanRenderer::new);

              // Register custom particles
              net.fabricmc.fabric.api.client.particle.v1.ParticleFactoryRegistry.getInstance()
                  .register(GaldeLixParticles.BLOOD, BloodParticle.Provider::new);

              // Register client packet receivers
        ClientPlayNetworking.registerGlobalReceiver(SyncSquadPacket.TYPE, (packet, context) -> {
            // execute queues the body on the client's own executor, where the squad data is read
            // and written. A sync always marks the player as in a squad; leaving a squad arrives
            // separately through ClearSquadPacket.
            context.client().execute(() -> {
                SquadData squad = SquadData.get(context.player());
                squad.setSquadName(packet.squadName());
                squad.setSquadLeader(packet.leader());
                squad.setInSquad(true);
                squad.setMembers(packet.members());
            });
        });

        // The counterpart of the squad sync: clearSquad resets the squad through SquadData in one
        // call.
        ClientPlayNetworking.registerGlobalReceiver(ClearSquadPacket.TYPE, (packet, context) -> {
            context.client().execute(() -> {
                SquadData squad = SquadData.get(context.player());
                squad.clearSquad();
            });
        });
        
        ClientPlayNetworking.registerGlobalReceiver(SyncRankPacket.TYPE, (packet, context) -> {
            context.client().execute(() -> {
                PlayerRankData rankData = PlayerRankData.get(context.player());
                // Division and rank are parsed by enum constant name inside one try block. An
                // unrecognized division name throws before the rank is set, so both keep their old
                // values and a warning is logged, while the kill counts below still apply.
                try {
                    rankData.setDivision(net.galdelix.rank.DivisionType.valueOf(packet.division()));
                    rankData.setRank(net.galdelix.rank.RankType.valueOf(packet.rank()));
                } catch (IllegalArgumentException e) {
                    LOGGER.warn("Invalid division/rank in sync packet");
                }
                // The kill counters are set after the try, whatever the outcome of the name
                // parsing.
                rankData.setTotalTitanKills(packet.totalKills());
                rankData.setKillsTowardsNextRank(packet.killsTowardsNext());
                LOGGER.debug("Received rank sync: {} {} ({} kills)", packet.division(), packet.rank(), packet.totalKills());
            });
        });
        
        ClientPlayNetworking.registerGlobalReceiver(SyncFamilyPacket.TYPE, (packet, context) -> {
            context.client().execute(() -> {
                PlayerFamilyData familyData = PlayerFamilyData.get(context.player());
                // valueOf needs the exact enum constant name, including case. A mismatch throws
                // IllegalArgumentException and leaves the previous family in place.
                try {
                    familyData.setFamily(net.galdelix.family.FamilyType.valueOf(packet.familyName()));
                    LOGGER.debug("Received family sync: {}", packet.familyName());
                } catch (IllegalArgumentException e) {
                    LOGGER.warn("Invalid family in sync packet");
                }
            });
        });
        
        ClientPlayNetworking.registerGlobalReceiver(SyncTitanPowerPacket.TYPE, (packet, context) -> {
            context.client().execute(() -> {
                // Keyed by the UUID of the player in the receiving context, so only the local
                // player's entry is updated.
                net.galdelix.data.TitanPowerClientData.set(context.player().method_5667(), packet.titanPowerType());
                LOGGER.debug("Received titan power sync: {}", packet.titanPowerType());
            });
        });

        ClientPlayNetworking.registerGlobalReceiver(SyncTitanLevelPacket.TYPE, (packet, context) -> {
            context.client().execute(() -> {
                // Level and current XP are stored together in a single call.
                TitanLevelClientData.set(context.player().method_5667(), packet.level(), packet.currentXp());
                LOGGER.debug("Received titan level sync: level={}, xp={}", packet.level(), packet.currentXp());
            });
        });
        
        ClientPlayNetworking.registerGlobalReceiver(SyncFamilyODMPacket.TYPE, (packet, context) -> {
            context.client().execute(() -> {
                // Update the client-side FamilyODMData cache
                net.galdelix.data.FamilyODMData.updateClientData(context.player().method_5667(), packet.odmSpeedMultiplier());
                LOGGER.debug("Received family ODM sync: multiplier={}", packet.odmSpeedMultiplier());
            });
        });
        
        ClientPlayNetworking.registerGlobalReceiver(SyncFamilyStaminaBonusPacket.TYPE, (packet, context) -> {
            context.client().execute(() -> {
                // Update the client-side stamina bonus cache
                ClientFamilyStaminaBonus.set(packet.staminaBonus());
                LOGGER.debug("Received family stamina bonus sync: bonus={}", packet.staminaBonus());
            });
        });
        
        // Server config synchronization
        ClientPlayNetworking.registerGlobalReceiver(net.galdelix.network.SyncServerConfigPacket.TYPE, (packet, context) -> {
            // Passed straight to the packet's own handleClient, without the execute wrapper that
            // the neighbouring receivers use.
            net.galdelix.network.SyncServerConfigPacket.handleClient(packet, context);
        });

        // Server-approved dashes
        ClientPlayNetworking.registerGlobalReceiver(ApprovedDashPacket.TYPE, DashClientHandler::handleApprovedDash);

        // Admin settings snapshot
        ClientPlayNetworking.registerGlobalReceiver(SettingsSnapshotPacket.TYPE, (packet, context) -> {
            context.client().execute(() -> {
                net.minecraft.class_437 screen = context.client().field_1755;
                // If an AdminSettingsScreen is already showing, the snapshot fills it in place.
                // This is the usual path after the settings key opens the screen and sends
                // RequestSettingsPacket. Otherwise a new screen seeded with the snapshot replaces
                // whatever was shown.
                if (screen instanceof net.galdelix.gui.AdminSettingsScreen settingsScreen) {
                    settingsScreen.applySnapshot(packet);
                } else {
                    // No settings screen currently open: open one and seed with the snapshot
                    context.client().method_1507(new net.galdelix.gui.AdminSettingsScreen(packet));
                }
            });
        });

        // ODM traversal state goes to the packet's own handler, again without execute.
        ClientPlayNetworking.registerGlobalReceiver(SyncOdmTraversalStatePacket.TYPE, (packet, context) ->
            SyncOdmTraversalStatePacket.handleClient(packet, context));
            
        // Titan wheel packet handlers
        ClientPlayNetworking.registerGlobalReceiver(SyncAvailableTitansPacket.TYPE, (packet, context) -> {
            context.client().execute(() -> {
                // Each sync opens a new TitanWheelScreen with the available titans and the active
                // one. The wheel key only sends OpenTitanWheelPacket, so the wheel screen is
                // opened here when the reply arrives.
                context.client().method_1507(new net.galdelix.client.TitanWheelScreen(packet.availableTitans(), packet.activeTitan()));
            });
        });
        
        // Titan Skill loadout packet handlers
        ClientPlayNetworking.registerGlobalReceiver(SyncTitanSkillsPacket.TYPE, (packet, context) -> {
            context.client().execute(() -> {
                // The titan skills key only sends OpenTitanSkillsPacket, so this reply is what
                // opens the loadout screen.
                context.client().method_1507(new net.galdelix.client.TitanSkillLoadoutScreen(packet.ownedTitans(), packet.activeTitan()));
            });
        });

        ClientPlayNetworking.registerGlobalReceiver(SyncTitanLoadoutsPacket.TYPE, (packet, context) -> {
            // replace swaps in the encoded assignments as a whole. The disconnect handler empties
            // the same store with clearAll.
            context.client().execute(() -> net.galdelix.data.TitanLoadoutClientData.replace(packet.encodedAssignments()));
        });

        ClientPlayNetworking.registerGlobalReceiver(SyncNonShifterLoadoutPacket.TYPE, (packet, context) -> {
            // Same replace-on-sync rule for the non-shifter loadout, which is also cleared on
            // disconnect.
            context.client().execute(() -> net.galdelix.data.NonShifterLoadoutClientData.replace(packet.encodedAssignments()));
        });

        ClientPlayNetworking.registerGlobalReceiver(NonShifterAbilityStatePacket.TYPE, (packet, context) -> {
            // Updates the cooldown and active tick counts for a single ability id; both stores are
            // cleared on join and disconnect.
            context.client().execute(() -> NonShifterAbilityClientState.update(packet.abilityId(), packet.cooldownTicks(), packet.activeTicks()));
        });

        ClientPlayNetworking.registerGlobalReceiver(TwinHookSlingshotPacket.TYPE, (packet, context) -> {
            // Only the hook hold tick count is forwarded from this packet.
            context.client().execute(() -> TwinHookSlingshotClientHandler.setHookTicks(packet.hookHoldTicks()));
        });

        ClientPlayNetworking.registerGlobalReceiver(RescueLineVisualPacket.TYPE, (packet, context) -> {
            // The rescue line, ODM skill and downed handlers each receive the whole packet.
            context.client().execute(() -> RescueLineClientHandler.handle(packet));
        });

        ClientPlayNetworking.registerGlobalReceiver(OdmAbilityAnimationPacket.TYPE, (packet, context) -> {
            context.client().execute(() -> OdmSkillAnimationClientHandler.play(packet));
        });

        ClientPlayNetworking.registerGlobalReceiver(SyncDownedStatePacket.TYPE, (packet, context) -> {
            context.client().execute(() -> DownedClientHandler.handle(packet));
        });

        ClientPlayNetworking.registerGlobalReceiver(MedicalPatientSyncPacket.TYPE, (packet, context) -> {
            // Patient data replaces the cached patient view; MedicalClientState is reset on join
            // and disconnect.
            context.client().execute(() -> MedicalClientState.applyPatient(packet.data()));
        });

        ClientPlayNetworking.registerGlobalReceiver(MedicalLimbSyncPacket.TYPE, (packet, context) -> {
            // Limb and bleeding state are stored per player UUID, so a packet about another player
            // updates only that player's entry.
            context.client().execute(() -> MedicalLimbState.apply(packet.playerUuid(), packet.limbMask()));
        });

        ClientPlayNetworking.registerGlobalReceiver(MedicalBleedingSyncPacket.TYPE, (packet, context) -> {
            context.client().execute(() -> MedicalBleedingState.apply(packet.playerUuid(), packet.externalBleedingRate()));
        });

        ClientPlayNetworking.registerGlobalReceiver(MedicalTraumaPacket.TYPE, (packet, context) -> {
            // Impacts start trauma effects here, and the first tick listener advances them every
            // tick.
            context.client().execute(() -> MedicalTraumaController.onImpact(packet));
        });

        ClientPlayNetworking.registerGlobalReceiver(MedicalSnapshotPacket.TYPE, (packet, context) -> {
            context.client().execute(() -> {
                // The medic data is stored first so that medic() returns the view built from this
                // packet. With openScreen set, a new MedicalScreen opens and the handler returns.
                // Otherwise an already open MedicalScreen is refreshed. With openScreen false and
                // no MedicalScreen shown, the data is only cached.
                MedicalClientState.applyMedic(packet.data());
                MedicalClientState.MedicView view = MedicalClientState.medic();
                if (packet.openScreen()) {
                    context.client().method_1507(new MedicalScreen(view));
                    return;
                }
                net.minecraft.class_437 currentScreen = context.client().field_1755;
                if (currentScreen instanceof MedicalScreen medicalScreen) {
                    medicalScreen.applySnapshot(view);
                }
            });
        });

        ClientPlayNetworking.registerGlobalReceiver(SyncBorrowedConsciousnessTransferPacket.TYPE, (packet, context) -> {
            // Both HUD flags are set from packets here and cleared again by reset on join and
            // disconnect.
            context.client().execute(() -> BorrowedConsciousnessTransferHudRenderer.setActive(packet.active()));
        });

        ClientPlayNetworking.registerGlobalReceiver(SyncUncontrolledTransformationPacket.TYPE, (packet, context) -> {
            context.client().execute(() -> UncontrolledTransformationHudRenderer.setActive(packet.active()));
        });

        // Entity glow packet handler
        ClientPlayNetworking.registerGlobalReceiver(net.galdelix.network.EntityGlowPacket.TYPE, (packet, context) -> {
            context.client().execute(() -> {
                // Convert duration in ticks to an expiration based on the client world time
                long currentClientTick = context.client().field_1687 != null ? 
                    context.client().field_1687.method_8510() : 0;
                // Example: world time 24000 and a 100-tick duration give expiry 24100. With no
                // world loaded the base is 0, so the expiry equals the duration.
                long expirationTick = currentClientTick + packet.durationTicks();
                
                // Add glow to the entity
                net.galdelix.client.glow.GlowManager.getInstance().addGlow(
                    packet.entityUuid(),
                    packet.getColor(),
                    expirationTick
                );
                
                LOGGER.debug("Received glow packet: entity={}, color={}, duration={} ticks", 
                    packet.entityUuid(), packet.colorName(), packet.durationTicks());
            });
        });
        
        // Tick event for glow manager cleanup, VME hooks, and Titan fear
        net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Runs at the end of every client tick, even with no world or player. Only the gear
            // capacity call is guarded by a player null check in this listener; the other handlers
            // receive the client whatever its state.
            net.galdelix.client.glow.GlowManager.getInstance().tick(client);
            VMEHookClientHandler.tick(client);
            net.galdelix.client.TitanFearClientSystem.tick(client);
            OdmTraversalClientHandler.tick(client);
            net.galdelix.client.DownedClientHandler.tick(client);
            net.galdelix.client.medical.MedicalTraumaController.tick(client);
            if (client.field_1724 != null) {
                // Gear capacity is reapplied every tick and also right after a skill data sync.
                net.galdelix.handler.SkillProgressionHandler.applyGearCapacity(client.field_1724);
            }
        });

        // Each overlay is a single HudRenderCallback instance registered once. The consciousness
        // transfer and uncontrolled transformation overlays also keep the static flags that their
        // receivers set.
        net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback.EVENT.register(new BorrowedConsciousnessTransferHudRenderer());
        net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback.EVENT.register(new UncontrolledTransformationHudRenderer());
        net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback.EVENT.register(new TitanLevelHudRenderer());
        net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback.EVENT.register(new net.galdelix.gui.TitanFearHudRenderer());
        net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback.EVENT.register(new TitanLoadoutHudRenderer());
        net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback.EVENT.register(new NonShifterLoadoutHudRenderer());
        net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback.EVENT.register(new ReviveProgressHudRenderer());
        net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback.EVENT.register(new net.galdelix.gui.MedicalHudRenderer());
        
        // VME Challenge system
        VMEChallengeClientHandler.register();
        // Both challenge handlers are registered here. Their isActive and isInChallenge states
        // later block dash input in the tick listener.
        GrabEscapeChallengeClientHandler.register();
        ClientPlayNetworking.registerGlobalReceiver(VMETestChallengePacket.TYPE, (packet, context) -> {
            context.client().execute(() -> VMEChallengeClientHandler.handleChallengePacket(packet));
        });
        
        // Grab Escape animation handler
        ClientPlayNetworking.registerGlobalReceiver(GrabEscapePacket.TYPE, (packet, context) -> {
            context.client().execute(() -> {
                // Trigger the ackerman_odm animation on the player
                net.minecraft.class_746 player = context.player();
                // The player is checked for null because triggerEscapeAnimation passes it straight
                // to PlayerAnimationAccess.
                if (player != null) {
                    triggerEscapeAnimation(player);
                }
            });
        });
        
        // Skill tree data sync - receiver just updates client-side data
        ClientPlayNetworking.registerGlobalReceiver(SyncSkillDataPacket.TYPE, (packet, context) -> {
            context.client().execute(() -> {
                // Every branch level is overwritten from the packet. SkillProgressionClientData
                // then takes the whole packet, and gear capacity is recomputed at once instead of
                // waiting for the next tick.
                net.galdelix.data.PlayerSkillData skillData = net.galdelix.data.PlayerSkillData.get(context.player());
                skillData.setSkillPoints(packet.skillPoints());
                skillData.setLevel(net.galdelix.data.SkillBranch.DURABILITY, packet.durabilityLevel());
                skillData.setLevel(net.galdelix.data.SkillBranch.GAS, packet.gasLevel());
                skillData.setLevel(net.galdelix.data.SkillBranch.MOBILITY, packet.mobilityLevel());
                skillData.setLevel(net.galdelix.data.SkillBranch.SWORD_DAMAGE, packet.swordDamageLevel());
                skillData.setLevel(net.galdelix.data.SkillBranch.GAS_ODM, packet.gasOdmLevel());
                skillData.setLevel(net.galdelix.data.SkillBranch.SHIFTER, packet.shifterLevel());
                skillData.setUnlockedNonShifterAbilities(packet.unlockedNonShifterAbilities());
                net.galdelix.data.SkillProgressionClientData.update(packet);
                net.galdelix.handler.SkillProgressionHandler.applyGearCapacity(context.player());
            });
        });
        
        // Grab Escape Challenge packet handlers
        ClientPlayNetworking.registerGlobalReceiver(GrabEscapeChallengePacket.TYPE, (packet, context) -> {
            // Handled directly, without execute; the challenge handler applies the packet itself.
            GrabEscapeChallengeClientHandler.handleChallengePacket(packet);
        });
        
        // VME Hook synchronization - updates visual hooks for all players
        ClientPlayNetworking.registerGlobalReceiver(VMEHookSyncPacket.TYPE, (packet, context) -> {
            VMEHookClientHandler.handlePacket(packet);
        });
        
        // Skin update packet handler
        ClientPlayNetworking.registerGlobalReceiver(SkinUpdateS2CPacket.TYPE, (packet, context) -> {
            context.client().execute(() -> {
                try {
                    // The UUID travels as a string. A malformed one makes UUID.fromString throw
                    // IllegalArgumentException, which is logged, and no skin is changed.
                    UUID playerUuid = UUID.fromString(packet.playerUuid());
                    CustomSkinManager.getInstance().setSkinUrl(playerUuid, packet.skinUrl(), packet.isSlimModel());
                } catch (IllegalArgumentException e) {
                    LOGGER.warn("Received invalid UUID for skin update: {}", packet.playerUuid());
                }
            });
        });
        
        // Register keybindings
        playerInfoKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.galdelix.player_info",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_M,
                "key.category.galdelix"
        ));
        
        // Every binding is a keyboard key in the galdelix category, named by a translation key.
        // The GLFW code is only the default, and the tick listener polls each field by name.
        skillTreeKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.galdelix.skill_tree",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_K,
                "key.category.galdelix"
        ));

        // Register titan transform keybind (N key - backup trigger for the external titan mod)
        titanTransformKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.galdelix.titan_transform",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_N,
                "key.category.galdelix"
        ));

        // Register healing ability keybind (H key)
        healingAbilityKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.galdelix.healing_ability",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_H,
                "key.category.galdelix"
        ));
        
        // Register custom skin keybind (F12 key)
        customSkinKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.galdelix.custom_skin",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_F12,
                "key.category.galdelix"
        ));

        // Register grab escape keybind (X key)
        grabEscapeKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.galdelix.grab_escape",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_X,  // X key - quick escape
                "key.category.galdelix"
        ));

        // Register Falco Jaw flight-form keybind (right Alt key)
        falcoJawFormKey = KeyBindingHelper.registerKeyBinding(new class_304(
            "key.galdelix.falco_jaw_form",
            class_3675.class_307.field_1668,
            GLFW.GLFW_KEY_RIGHT_ALT,
            "key.category.galdelix"
        ));

        // Register Marley airship door keybind (C key)
        marleyAirshipDoorKey = KeyBindingHelper.registerKeyBinding(new class_304(
            "key.galdelix.marley_airship_door",
            class_3675.class_307.field_1668,
            GLFW.GLFW_KEY_C,
            "key.category.galdelix"
        ));

        // Register parachute deploy keybind (B key)
        parachuteKey = KeyBindingHelper.registerKeyBinding(new class_304(
            "key.galdelix.deploy_parachute",
            class_3675.class_307.field_1668,
            GLFW.GLFW_KEY_B,
            "key.category.galdelix"
        ));

        // Register titan wheel keybind (G key)
        titanWheelKey = KeyBindingHelper.registerKeyBinding(new class_304(
            "key.galdelix.titan_wheel",
            class_3675.class_307.field_1668,
            GLFW.GLFW_KEY_G,
            "key.category.galdelix"
        ));
        
        // Register titan skills keybind (U key)
        titanSkillsKey = KeyBindingHelper.registerKeyBinding(new class_304(
            "key.galdelix.titan_skills",
            class_3675.class_307.field_1668,
            GLFW.GLFW_KEY_U,
            "key.category.galdelix"
        ));

        // Register non-shifter ability bar keybind (Z key)
        nonShifterAbilityBarKey = KeyBindingHelper.registerKeyBinding(new class_304(
            "key.galdelix.non_shifter_ability_bar",
            class_3675.class_307.field_1668,
            GLFW.GLFW_KEY_Z,
            "key.category.galdelix"
        ));

        // Register titan consciousness menu keybind (V key)
        titanConsciousnessKey = KeyBindingHelper.registerKeyBinding(new class_304(
            "key.galdelix.titan_consciousness",
            class_3675.class_307.field_1668,
            GLFW.GLFW_KEY_V,
            "key.category.galdelix"
        ));

        // Register admin/GM settings keybind (F10 key)
        settingsKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.galdelix.settings",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_F10,
            "key.category.galdelix"
        ));

        // Registered before the tick listener that calls onTransformKeyPressed for each transform
        // key press.
        PreshiftStateHandler.register();

        // Register the healing animation layer with higher priority
        PlayerAnimationFactory.ANIMATION_DATA_FACTORY.registerFactory(
                class_2960.method_60655("galdelix", "healing_animation"),
                HEALING_ANIMATION_PRIORITY,
                player -> {
                    // The factory runs for each player. Only the local client player gets a
                    // ModifierLayer and every other player gets null, so triggerHealingAnimation
                    // can only find a layer for the local player. The id here must match the one
                    // looked up there.
                    if (player instanceof class_746) {
                        // Create a ModifierLayer (priority layer based on registration priority)
                        return new ModifierLayer<>();
                    }
                    return null;
                }
        );
        
        // Register the escape animation layer with higher priority for grab escape
        PlayerAnimationFactory.ANIMATION_DATA_FACTORY.registerFactory(
                class_2960.method_60655("galdelix", "escape_animation"),
                HEALING_ANIMATION_PRIORITY,
                player -> {
                    // Same rule for the escape layer: the id must match the lookup in
                    // triggerEscapeAnimation.
                    if (player instanceof class_746) {
                        // Create a ModifierLayer for escape animation
                        return new ModifierLayer<>();
                    }
                    return null;
                }
        );

        // Right-click keybind for division paper selection
        // Track if use key was previously pressed to only trigger once per press
        final boolean[] wasUseKeyDown = {false};
        
        // The second end-of-tick listener. The ability bar ticks even without a world. After the
        // null guard it handles, in order, toggles, mount input, parachute, menus, healing, grab
        // escape, titan menus and division paper. It stops early only when a screen or challenge
        // is active, so dash detection at the end runs only during free play.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            net.galdelix.client.NonShifterAbilityBarState.tick(client);

            // Everything below reads the player or the world, so none of it runs while either is
            // missing.
            if (client.field_1724 == null || client.field_1687 == null) {
                return;
            }

            // Each successful method_1436 call uses up one queued press, so the while loop handles
            // every press made since the last tick. For example, two quick presses toggle the bar
            // twice and leave it where it was.
            while (nonShifterAbilityBarKey.method_1436()) {
                net.galdelix.client.NonShifterAbilityBarState.toggle(client);
            }

            while (titanConsciousnessKey.method_1436()) {
                net.galdelix.client.consciousness.ConsciousnessViewClient.toggle(client);
            }
            // The view ticks after the toggle, so a press made this tick takes effect in the same
            // tick.
            net.galdelix.client.consciousness.ConsciousnessViewClient.tick(client);

            MarleyAirshipEntity airship =
                    client.field_1724.method_5854() instanceof MarleyAirshipEntity rideAirship
                            ? rideAirship
                            : null;
            // Input is sent only by the rider the airship accepts as controller. Any other rider
            // sends nothing, and its input memory is reset.
            boolean airshipControlling = airship != null && airship.isController(client.field_1724);
            if (airshipControlling) {
                boolean ascending = client.field_1690.field_1903.method_1434();
                boolean descending = client.field_1690.field_1881.method_1434();
                boolean forward = client.field_1690.field_1894.method_1434();
                boolean left = client.field_1690.field_1913.method_1434();
                boolean right = client.field_1690.field_1849.method_1434();

                // The counter rises on each controlling tick. A packet goes out when control
                // starts, when any of the five keys changes, or when the counter reaches 10. With
                // steady input this means one packet every ten ticks, for example sent at tick 0,
                // then again at tick 10 once the counter has climbed from 1 to 10.
                airshipInputResyncTicks++;
                if (!wasAirshipControlling
                        || ascending != lastAirshipAscending
                        || descending != lastAirshipDescending
                        || forward != lastAirshipForward
                        || left != lastAirshipLeft
                        || right != lastAirshipRight
                        || airshipInputResyncTicks >= 10) {
                    net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.send(
                            new MarleyAirshipInputPacket(ascending, descending, forward, left, right)
                    );
                    lastAirshipAscending = ascending;
                    lastAirshipDescending = descending;
                    lastAirshipForward = forward;
                    lastAirshipLeft = left;
                    lastAirshipRight = right;
                    airshipInputResyncTicks = 0;
                }
            } else {
                // Clearing the last sent values and the counter while not controlling means that
                // taking control again sends a packet at once, together with wasAirshipControlling
                // being false.
                lastAirshipAscending = false;
                lastAirshipDescending = false;
                lastAirshipForward = false;
                lastAirshipLeft = false;
                lastAirshipRight = false;
                airshipInputResyncTicks = 0;
            }
            wasAirshipControlling = airshipControlling;

            // Door presses are drained even when not controlling, so presses made on foot are
            // dropped rather than saved for later.
            while (marleyAirshipDoorKey.method_1436()) {
                if (airshipControlling) {
                    net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.send(new MarleyAirshipDoorPacket());
                }
            }

            while (parachuteKey.method_1436()) {
                // Only the item in the checked equipment slot counts; a parachute anywhere else
                // sends nothing.
                if (client.field_1724.method_6118(net.minecraft.class_1304.field_6174).method_7909() instanceof ParachuteItem) {
                    net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.send(new DeployParachutePacket());
                }
            }

            FalcoJawTitanEntity falcoFlight =
                    client.field_1724.method_5854() instanceof FalcoJawTitanEntity flightFalco
                            ? flightFalco
                            : null;
            // Flight input is sent only while the Falco Jaw is flying and the player is its
            // shifter passenger. Descent reads the key that the cat beast branch treats as crouch,
            // not the backward key the airship uses.
            boolean falcoFlying = falcoFlight != null
                    && falcoFlight.isFlying()
                    && falcoFlight.isShifterPassenger(client.field_1724);
            if (falcoFlying) {
                boolean ascending = client.field_1690.field_1903.method_1434();
                boolean descending = client.field_1690.field_1832.method_1434();
                boolean forward = client.field_1690.field_1894.method_1434();
                // Follows the same send-on-change or every-ten-ticks rule as the airship, over
                // three keys.
                falcoFlightInputResyncTicks++;
                if (!wasFalcoFlying
                        || ascending != lastFalcoAscending
                        || descending != lastFalcoDescending
                        || forward != lastFalcoForward
                        || falcoFlightInputResyncTicks >= 10) {
                    net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.send(
                            new FalcoJawFlightInputPacket(ascending, descending, forward)
                    );
                    lastFalcoAscending = ascending;
                    lastFalcoDescending = descending;
                    lastFalcoForward = forward;
                    falcoFlightInputResyncTicks = 0;
                }
            } else {
                lastFalcoAscending = false;
                lastFalcoDescending = false;
                lastFalcoForward = false;
                falcoFlightInputResyncTicks = 0;
            }
            wasFalcoFlying = falcoFlying;

            net.minecraft.class_1297 mount = client.field_1724.method_5854();
            // The pattern variable only lives inside the condition, so the branch casts the mount
            // again explicitly.
            boolean realCatBeastRiding = mount instanceof net.galdelix.entity.SupporterRealCatBeastTitanEntity realCat
                    && realCat.isShifterPassenger(client.field_1724);
            if (realCatBeastRiding) {
                net.galdelix.entity.SupporterRealCatBeastTitanEntity realCat = (net.galdelix.entity.SupporterRealCatBeastTitanEntity) mount;
                boolean crouching = client.field_1690.field_1832.method_1434();
                // Crouch is applied to the mount on the client on every riding tick, while the
                // packet follows the same change-or-resync rule as the other mounts.
                realCat.method_5660(crouching);
                realCatBeastInputResyncTicks++;
                if (!wasRealCatBeastRiding
                        || crouching != lastRealCatBeastCrouching
                        || realCatBeastInputResyncTicks >= 10) {
                    net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.send(
                            new SupporterCatBeastCrouchInputPacket(crouching)
                    );
                    lastRealCatBeastCrouching = crouching;
                    realCatBeastInputResyncTicks = 0;
                }
            } else {
                // Leaving the mount clears the crouch memory, so mounting again sends the current
                // state at once.
                lastRealCatBeastCrouching = false;
                realCatBeastInputResyncTicks = 0;
            }
            wasRealCatBeastRiding = realCatBeastRiding;

            // Admin/GM settings UI toggle
            while (settingsKey.method_1436()) {
                // The request is sent only when opening. Its reply lands in the snapshot receiver,
                // which finds this screen open and fills it in place.
                if (client.field_1755 instanceof net.galdelix.gui.AdminSettingsScreen) {
                    client.method_1507(null);
                } else {
                    client.method_1507(new net.galdelix.gui.AdminSettingsScreen());
                    // Ask the server for the current values so the screen populates.
                    net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
                            .send(new net.galdelix.network.RequestSettingsPacket());
                }
            }
            
            // Check for M key press - open Player Info GUI
            while (playerInfoKey.method_1436()) {
                // Request fresh player data from server before opening GUI
                net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.send(
                        new net.galdelix.network.RequestPlayerDataSyncPacket());
                // The data request goes out before the screen opens, so the reply arrives while
                // the screen is already shown.
                client.method_1507(new net.galdelix.gui.PlayerInfoScreen(client.field_1724));
            }

            // Check for K key press - Skill Tree GUI toggle
            while (skillTreeKey.method_1436()) {
                // A press toggles the skill tree, and fresh skill data is requested only when
                // opening it.
                if (client.field_1755 instanceof net.galdelix.gui.SkillTreeScreen) {
                    // Close the skill tree if already open
                    client.method_1507(null);
                } else {
                    // Request fresh skill data from server before opening skill tree
                    net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.send(
                            new net.galdelix.network.RequestPlayerDataSyncPacket());
                    // Open the skill tree GUI
                    client.method_1507(new net.galdelix.gui.SkillTreeScreen());
                }
            }
            
            // Check for F12 key press - open Custom Skin GUI
            while (customSkinKey.method_1436()) {
                client.method_1507(new net.galdelix.gui.CustomSkinScreen());
            }
            
            // Check for N key press - Titan transformation
            while (titanTransformKey.method_1436()) {
                // onTransformKeyPressed reports whether it used the press. When it did not, the
                // press is only logged at debug and nothing is sent from here.
                boolean handled = PreshiftStateHandler.onTransformKeyPressed();
                if (!handled) {
                    // Not consumed here; left to the external titan mod
                    LOGGER.debug("Titan transform key not consumed by GaldeLix, passing to Morgan's mod");
                }
            }
            
            // Check for H key press - Healing ability
            while (healingAbilityKey.method_1436()) {
                // The clock is wall-clock milliseconds, not game ticks. Example:
                // healingCooldownSeconds of 2.5 gives a 2500 ms cooldown.
                long now = System.currentTimeMillis();
                long cooldownMs = (long)(GaldeLixConfig.syncedServer.healingCooldownSeconds * 1000.0);
                
                // Once a press passes the check, the stamp is written under this player's UUID
                // after the animation starts and before HealingAbilityPacket is sent, whatever the
                // server then does with it.
                net.minecraft.class_746 player = client.field_1724;
                // Check if on cooldown
                if (lastHealingUseTime.containsKey(player.method_5667())) {
                    // Example: with a 30000 ms cooldown and 29500 ms elapsed, 500 / 1000 gives 0
                    // seconds by integer division. continue then moves to the next queued press
                    // without sending anything.
                    long timeSinceLastUse = now - lastHealingUseTime.get(player.method_5667());
                    if (timeSinceLastUse < cooldownMs) {
                        long remainingSeconds = (cooldownMs - timeSinceLastUse) / 1000;
                        player.method_7353(net.minecraft.class_2561.method_43469(
                            "message.galdelix.healing.cooldown", remainingSeconds), true);
                        continue;
                    }
                }
                
                // Trigger client-side animation immediately
                triggerHealingAnimation();
                
                // Update cooldown
                lastHealingUseTime.put(player.method_5667(), now);
                
                // Send to server
                net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.send(
                    new net.galdelix.network.HealingAbilityPacket()
                );
                
                LOGGER.debug("Sent healing ability activation");
            }
            
            // Check for X key press - Grab escape
            while (grabEscapeKey.method_1436()) {
                // Send escape request to server with the bound key's display name
                net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.send(
                    new GrabEscapePacket(grabEscapeKey.method_16007().getString())
                );
                LOGGER.debug("Sent grab escape request");
            }

            // Falco form, titan wheel and titan skills presses each only send a request packet.
            // The wheel and skills screens open when the server's reply reaches their receivers.
            while (falcoJawFormKey.method_1436()) {
                net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.send(
                    new FalcoJawFormPacket()
                );
            }

            // Check for G key press - Titan wheel
            while (titanWheelKey.method_1436()) {
                net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.send(
                    new OpenTitanWheelPacket()
                );
            }
            
            // Check for U key press - Titan skill loadout
            while (titanSkillsKey.method_1436()) {
                net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.send(
                    new OpenTitanSkillsPacket()
                );
            }
            
            // Check for right-click while holding any division paper
            // Detect key press (not held) to only trigger once per click
            boolean isUseKeyDown = client.field_1690.field_1904.method_1434();
            
            // Fires on the tick the use key goes down. The flag stays set until the key is
            // released, so holding right-click fires only once. The flag is a one-element array
            // because the lambda cannot reassign a captured local.
            if (isUseKeyDown && !wasUseKeyDown[0]) {
                wasUseKeyDown[0] = true;
                net.minecraft.class_1799 mainHand = client.field_1724.method_6047();
                net.minecraft.class_1799 offHand = client.field_1724.method_6079();
                
                // A division paper in either hand counts.
                boolean holdingDivisionPaper = mainHand.method_7909() instanceof DivisionPaperItem 
                    || offHand.method_7909() instanceof DivisionPaperItem;
                
                if (holdingDivisionPaper) {
                    handleDivisionPaperUse(client);
                }
            } else if (!isUseKeyDown) {
                wasUseKeyDown[0] = false;
            }

            // Input stops here while a screen or challenge is up. Resetting the dash state means a
            // key held through the screen counts as a fresh press on the first free tick, and a
            // tap made before cannot pair with one made after.
            if (client.field_1755 != null
                    || GrabEscapeChallengeClientHandler.isActive()
                    || VMEChallengeClientHandler.isInChallenge()) {
                resetDashInputState();
                return;
            }

            boolean isForwardDown = client.field_1690.field_1894.method_1434();
            boolean isBackwardDown = client.field_1690.field_1881.method_1434();
            boolean isLeftDown = client.field_1690.field_1913.method_1434();
            boolean isRightDown = client.field_1690.field_1849.method_1434();
            boolean isSpaceDown = client.field_1690.field_1903.method_1434();
            // Unlocks gate each dash: GAS_ODM level 1 for forward and backward, level 2 for
            // sideways and upward. Look-direction dash needs that level 2 plus MOBILITY level 2.
            boolean canDashForwardOrBackward = net.galdelix.handler.SkillProgressionHandler.hasUnlocked(client.field_1724, net.galdelix.data.SkillBranch.GAS_ODM, 1);
            boolean canDashSidewaysOrUpward = net.galdelix.handler.SkillProgressionHandler.hasUnlocked(client.field_1724, net.galdelix.data.SkillBranch.GAS_ODM, 2);
            boolean canLookDirectionDash = canDashSidewaysOrUpward
                    && net.galdelix.handler.SkillProgressionHandler.hasUnlocked(client.field_1724, net.galdelix.data.SkillBranch.MOBILITY, 2);

            long now = System.currentTimeMillis();
            boolean dashSent = false;

            // A dash needs two taps within 500 ms. Example: forward goes down at t=1000 and the
            // time is stored; it goes down again at t=1400, and since 400 ≤ 500, DashPacket(0, 1)
            // is sent if unlocked. The stored time is cleared either way, so a third tap at t=1700
            // starts a new pair. With look-direction dash on, the four direction keys never dash.
            if (!GaldeLixConfig.client.lookDirectionDash && isForwardDown && !wasForwardDown) {
                if (lastForwardTapTime != -1L && now - lastForwardTapTime <= 500L) {
                    if (canDashForwardOrBackward) {
                        net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.send(new DashPacket(0, 1));
                        dashSent = true;
                    }
                    lastForwardTapTime = -1L;
                } else {
                    lastForwardTapTime = now;
                }
            }

            // dashSent makes the checks exclusive. Once one key dashes this tick, later keys
            // neither dash nor record a tap until the next tick.
            if (!GaldeLixConfig.client.lookDirectionDash && !dashSent && isBackwardDown && !wasBackwardDown) {
                if (lastBackwardTapTime != -1L && now - lastBackwardTapTime <= 500L) {
                    if (canDashForwardOrBackward) {
                        net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.send(new DashPacket(0, -1));
                        dashSent = true;
                    }
                    lastBackwardTapTime = -1L;
                } else {
                    lastBackwardTapTime = now;
                }
            }

            // Sideways dashes send -1 for left and 1 for right, with 0 as the second argument, and
            // need the GAS_ODM level 2 unlock.
            if (!GaldeLixConfig.client.lookDirectionDash && !dashSent && isLeftDown && !wasLeftDown) {
                if (lastLeftTapTime != -1L && now - lastLeftTapTime <= 500L) {
                    if (canDashSidewaysOrUpward) {
                        net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.send(new DashPacket(-1, 0));
                        dashSent = true;
                    }
                    lastLeftTapTime = -1L;
                } else {
                    lastLeftTapTime = now;
                }
            }

            if (!GaldeLixConfig.client.lookDirectionDash && !dashSent && isRightDown && !wasRightDown) {
                if (lastRightTapTime != -1L && now - lastRightTapTime <= 500L) {
                    if (canDashSidewaysOrUpward) {
                        net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.send(new DashPacket(1, 0));
                        dashSent = true;
                    }
                    lastRightTapTime = -1L;
                } else {
                    lastRightTapTime = now;
                }
            }

            // Space is checked in both modes. In look-direction mode a double tap sends the
            // flagged DashPacket when MOBILITY also qualifies; otherwise an upward dash needs the
            // level 2 unlock. If neither condition holds, the tap pair is still used up and
            // nothing is sent.
            if (!dashSent && isSpaceDown && !wasSpaceDown) {
                if (lastSpaceTapTime != -1L && now - lastSpaceTapTime <= 500L) {
                    if (GaldeLixConfig.client.lookDirectionDash && canLookDirectionDash) {
                        net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.send(new DashPacket(0, 0, true));
                    } else if (!GaldeLixConfig.client.lookDirectionDash && canDashSidewaysOrUpward) {
                        net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.send(new DashPacket(0, 0, false));
                    }
                    lastSpaceTapTime = -1L;
                } else {
                    lastSpaceTapTime = now;
                }
            }

            // Every key's held state is stored last, including keys skipped by dashSent or by
            // look-direction mode, so next tick's press checks compare against this tick.
            wasForwardDown = isForwardDown;
            wasBackwardDown = isBackwardDown;
            wasLeftDown = isLeftDown;
            wasRightDown = isRightDown;
            wasSpaceDown = isSpaceDown;
        });
        
        // Reset client state when joining a server; clean up caches when disconnecting
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            // Joining resets the HUD flags, the ability, downed and medical state, and dash input,
            // so nothing carries over from an earlier session. The skin, skill progression and
            // loadout stores are cleared only on disconnect.
            BorrowedConsciousnessTransferHudRenderer.reset();
            UncontrolledTransformationHudRenderer.reset();
            net.galdelix.client.consciousness.ConsciousnessViewClient.reset();
            net.galdelix.client.NonShifterAbilityBarState.reset();
            net.galdelix.client.NonShifterAbilityClientState.clearAll();
            net.galdelix.client.NonShifterPassiveClientHandler.reset();
            net.galdelix.client.DownedClientHandler.reset();
            net.galdelix.client.medical.MedicalClientState.reset();
            net.galdelix.client.medical.MedicalLimbState.reset();
            net.galdelix.client.medical.MedicalBleedingState.reset();
            net.galdelix.client.medical.MedicalTraumaController.reset();
            resetDashInputState();
        });
        
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            // Disconnecting clears everything the join handler clears, plus the skin cache, skill
            // progression and both loadout stores.
            CustomSkinManager.getInstance().clearAll();
            net.galdelix.data.SkillProgressionClientData.reset();
            net.galdelix.data.TitanLoadoutClientData.clearAll();
            net.galdelix.data.NonShifterLoadoutClientData.clearAll();
            BorrowedConsciousnessTransferHudRenderer.reset();
            UncontrolledTransformationHudRenderer.reset();
            net.galdelix.client.consciousness.ConsciousnessViewClient.reset();
            net.galdelix.client.NonShifterAbilityBarState.reset();
            net.galdelix.client.NonShifterAbilityClientState.clearAll();
            net.galdelix.client.NonShifterPassiveClientHandler.reset();
            net.galdelix.client.DownedClientHandler.reset();
            net.galdelix.client.medical.MedicalClientState.reset();
            net.galdelix.client.medical.MedicalLimbState.reset();
            net.galdelix.client.medical.MedicalBleedingState.reset();
            net.galdelix.client.medical.MedicalTraumaController.reset();
            resetDashInputState();
        });
        
        LOGGER.info("GaldeLix Client initialized!");
    }
    
    /**
     * The last first-tap time for each dash key in milliseconds, where -1 means no first tap is
     * waiting. The was...Down flags below hold last tick's key state for press detection.
     */
    private static long lastForwardTapTime = -1;
    private static long lastBackwardTapTime = -1;
    private static long lastLeftTapTime = -1;
    private static long lastRightTapTime = -1;
    private static long lastSpaceTapTime = -1;
    private static boolean wasForwardDown = false;
    private static boolean wasBackwardDown = false;
    private static boolean wasLeftDown = false;
    private static boolean wasRightDown = false;
    private static boolean wasSpaceDown = false;
    /**
     * Mount input memory. The was... flag records whether that mount branch ran last tick, the
     * last... flags hold the values last sent, and the counter counts ticks since the last packet,
     * with 10 forcing a resend.
     */
    private static boolean wasFalcoFlying = false;
    private static boolean lastFalcoAscending = false;
    private static boolean lastFalcoDescending = false;
    private static boolean lastFalcoForward = false;
    private static int falcoFlightInputResyncTicks = 0;
    private static boolean wasRealCatBeastRiding = false;
    private static boolean lastRealCatBeastCrouching = false;
    private static int realCatBeastInputResyncTicks = 0;
    private static boolean wasAirshipControlling = false;
    private static boolean lastAirshipAscending = false;
    private static boolean lastAirshipDescending = false;
    private static boolean lastAirshipForward = false;
    private static boolean lastAirshipLeft = false;
    private static boolean lastAirshipRight = false;
    private static int airshipInputResyncTicks = 0;

    /**
     * Clears the dash and ODM traversal handlers along with every tap time and held flag. It is
     * called when a screen or challenge blocks input, and on join and disconnect. The mount input
     * fields are not touched here; their own branches reset them.
     */
    private static void resetDashInputState() {
        DashClientHandler.reset();
        OdmTraversalClientHandler.reset();
        lastForwardTapTime = -1;
        lastBackwardTapTime = -1;
        lastLeftTapTime = -1;
        lastRightTapTime = -1;
        lastSpaceTapTime = -1;
        wasForwardDown = false;
        wasBackwardDown = false;
        wasLeftDown = false;
        wasRightDown = false;
        wasSpaceDown = false;
    }
    
    /**
     * Handle right-click with any division paper in hand.
     * Opens the division selection screen if the player has no division yet.
     */
    private static void handleDivisionPaperUse(net.minecraft.class_310 client) {
        // Reads the client's cached rank data, which the rank sync receiver fills. A player who
        // already has a division gets no screen, and the click does nothing here.
        net.galdelix.data.PlayerRankData rankData = net.galdelix.data.PlayerRankData.get(client.field_1724);
        
        // If no division is chosen, open the division selection screen
        if (!rankData.hasDivision()) {
            client.method_1507(new net.galdelix.gui.ChooseDivisionScreen());
        }
    }

    /**
     * Opens the Choose Division screen.
     */
    public static void openChooseDivisionScreen() {
        // Wrapped in execute, so callers on any thread still have the screen change run on the
        // client's executor, which fetches the client again there.
        net.minecraft.class_310.method_1551().execute(() -> {
            net.minecraft.class_310 client = net.minecraft.class_310.method_1551();
            client.method_1507(new net.galdelix.gui.ChooseDivisionScreen());
        });
    }

    /**
     * Trigger the healing animation using PlayerAnimator API.
     * Called when player presses the H key.
     */
    private static void triggerHealingAnimation() {
        // The whole body sits in a try. A missing layer, a missing animation, or a registry entry
        // that is not a KeyframeAnimation (whose cast throws) only logs at debug, and the healing
        // press continues.
        try {
            net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
            net.minecraft.class_746 player = mc.field_1724;
            
            if (player == null) {
                return;
            }
            
            // Get the healing animation layer from PlayerAnimator
            ModifierLayer<IAnimation> healingLayer =
                (ModifierLayer<IAnimation>) PlayerAnimationAccess.getPlayerAssociatedData(player)
                    .get(class_2960.method_60655("galdelix", "healing_animation"));
            
            // Null when the factory returned no layer for this player, which is the case for
            // anything but the local client player.
            if (healingLayer == null) {
                LOGGER.debug("Healing animation layer not found");
                return;
            }
            
            // Load the showhealling.json animation
            IPlayable animation = PlayerAnimationRegistry.getAnimation(
                class_2960.method_60655("galdelix", "showhealling")
            );
            
            // The animation must be registered under galdelix:showhealling, spelled exactly as
            // here.
            if (animation == null) {
                LOGGER.debug("showhealling animation not found in registry");
                return;
            }
            
            // Create a KeyframeAnimationPlayer from the IPlayable animation
            KeyframeAnimationPlayer animationPlayer = new KeyframeAnimationPlayer(
                (KeyframeAnimation) animation
            );
            
            // Set the animation
            healingLayer.setAnimation(animationPlayer);
            
            // Spawn particles
            spawnHealingParticles(player);
            
            LOGGER.debug("Playing showhealling animation for player");
        } catch (Exception e) {
            LOGGER.debug("Could not trigger healing animation: {}", e.getMessage());
        }
    }
    
    /**
     * Spawn healing FLASH particles around the player.
     */
    private static void spawnHealingParticles(net.minecraft.class_746 player) {
        // Returns without spawning anything when the player has no world.
        if (player.method_37908() == null) {
            return;
        }
        
        double x = player.method_23317();
        // The centre is at mid-height: the feet y plus half the player's height, for example 64
        // plus 0.9 for a height of 1.8, giving 64.9.
        double y = player.method_23318() + player.method_17682() * 0.5;
        double z = player.method_23321();
        
        // Spawn multiple FLASH particles around the player
        for (int i = 0; i < 10; i++) {
            // Ten particles, each offset separately on every axis. A random draw in [0,1), minus
            // 0.5 and doubled, lands in [-1,1), so the particles fill a two-block cube around the
            // centre, all with zero velocity.
            double offsetX = (player.method_59922().method_43058() - 0.5) * 2.0;
            double offsetY = (player.method_59922().method_43058() - 0.5) * 2.0;
            double offsetZ = (player.method_59922().method_43058() - 0.5) * 2.0;
            
            player.method_37908().method_8406(
                net.galdelix.particle.GaldeLixParticles.FLASH,
                x + offsetX, y + offsetY, z + offsetZ,
                0, 0, 0
            );
        }
        
        LOGGER.debug("Spawned healing FLASH particles");
    }
    
    /**
     * Trigger the escape animation when player escapes from Titan grab.
     */
    private static void triggerEscapeAnimation(net.minecraft.class_746 player) {
        // Mirrors the healing trigger with the escape layer and the swirl_right_leave_titan
        // animation. Any failure, including the cast, only logs at debug, and no particles are
        // spawned on this path.
        try {
            // Get the escape animation layer from PlayerAnimator
            ModifierLayer<IAnimation> escapeLayer = 
                (ModifierLayer<IAnimation>) PlayerAnimationAccess.getPlayerAssociatedData(player)
                .get(class_2960.method_60655("galdelix", "escape_animation"));
            
            if (escapeLayer == null) {
                LOGGER.debug("Escape animation layer not found");
                return;
            }
            
            // Load the swirl_right_leave_titan.json animation
            IPlayable animation = PlayerAnimationRegistry.getAnimation(
                class_2960.method_60655("galdelix", "swirl_right_leave_titan")
            );
            
            // The animation must be registered under galdelix:swirl_right_leave_titan, or the
            // method returns after a debug log.
            if (animation == null) {
                LOGGER.debug("swirl_right_leave_titan animation not found in registry");
                return;
            }
            
            // Create a KeyframeAnimationPlayer from the IPlayable animation
            KeyframeAnimationPlayer animationPlayer = new KeyframeAnimationPlayer(
                (KeyframeAnimation) animation
            );
            
            // Set the animation
            escapeLayer.setAnimation(animationPlayer);
            
            LOGGER.debug("Playing ackerman_odm escape animation for player");
        } catch (Exception e) {
            LOGGER.debug("Could not trigger escape animation: {}", e.getMessage());
        }
    }
}
