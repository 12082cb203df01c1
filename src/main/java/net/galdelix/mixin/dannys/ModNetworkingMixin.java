/*
 * Extends ModNetworking's server-side handlers for shifting, Titan abilities and stamina. Shift
 * requests first pass the HEAD guards on handleTitanShift and handleTeaseShift. Any custom shifter
 * tag then passes ModNetworking's power checks as the ATTACK power, and per-tag HEAD injectors on
 * spawnAttackTitan (plus spawnCartShifterTitan and spawnFemaleTitan) cancel the native spawn and
 * build the custom entity, all finishing through galdelix$finishCustomShiftSpawn. Ability presses
 * are remapped through the player's loadout, and a thread-local flag lets the remapped call reach
 * the native handler. Stamina work relies on thread-locals that carry the current player from a
 * redirected call into the @ModifyConstant handlers, which scale costs and regeneration by
 * SkillProgressionHandler values. The shadowed stamina maps are also written directly by the
 * maximum, drain and fill hooks.
 */
package net.galdelix.mixin.dannys;

import daot.CartShifterTitanEntity;
import daot.ColossalTitanEntity;
import daot.FemaleTitanEntity;
import daot.PowerAuthority;
import daot.TitanPowerType;
import daot.network.ModNetworking;
import daot.network.ODMHookUpdatePayload;
import daot.network.StaminaSyncPayload;
import daot.network.TitanSpawnPayload;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.server.MinecraftServer;
import net.galdelix.GaldeLixMod;
import net.galdelix.data.FamilyStaminaBonus;
import net.galdelix.data.PlayerFamilyData;
import net.galdelix.data.TitanAbilityCatalog;
import net.galdelix.data.TitanAbilityLoadoutData;
import net.galdelix.data.TitanSkillCatalog;
import net.galdelix.entity.ArminColossalTitanEntity;
import net.galdelix.entity.Attack2TitanEntity;
import net.galdelix.entity.Attack3TitanEntity;
import net.galdelix.entity.Attack4TitanEntity;
import net.galdelix.entity.AttackTitanHeavyPunch;
import net.galdelix.entity.AttackTitanRockPickup;
import net.galdelix.entity.Beast2TitanEntity;
import net.galdelix.entity.ErenColossalTitanEntity;
import net.galdelix.entity.FalcoJawTitanEntity;
import net.galdelix.entity.FemaleWolfTitanEntity;
import net.galdelix.entity.Founding2TitanEntity;
import net.galdelix.entity.FoundingTitanEntity;
import net.galdelix.entity.FriedaTitanEntity;
import net.galdelix.entity.HalfColossalTitanEntity;
import net.galdelix.entity.LeviTitanEntity;
import net.galdelix.entity.OgreShifterTitanEntity;
import net.galdelix.entity.RodReissTitanEntity;
import net.galdelix.entity.GaldeLixEntities;
import net.galdelix.entity.SupporterBeastTitanEntity;
import net.galdelix.entity.Warhammer2TitanEntity;
import net.galdelix.entity.WildmuttTitanEntity;
import net.galdelix.entity.YmirFoundingTitanEntity;
import net.galdelix.handler.CrossTitanArmoredAbilityHandler;
import net.galdelix.handler.CrossTitanBeastAbilityHandler;
import net.galdelix.handler.CrossTitanColossalSteamHandler;
import net.galdelix.handler.CrossTitanFemaleAbilityHandler;
import net.galdelix.handler.CrossTitanWarhammerAbilityHandler;
import net.galdelix.handler.DownedPlayerHandler;
import net.galdelix.handler.FirstTransformationHandler;
import net.galdelix.handler.LowHealthBleedingHandler;
import net.galdelix.handler.OdmHookSnapshotTracker;
import net.galdelix.handler.ShifterStaminaRecoveryHandler;
import net.galdelix.handler.SkillProgressionHandler;
import net.galdelix.network.TitanTransformPacket;
import net.galdelix.util.ServerStorage;
import net.galdelix.util.SupporterUtil;
import net.galdelix.util.TitanUtil;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hooks the base mod's networking: spawns the custom shifter Titans, remaps configured
 * Titan abilities and scales stamina costs, regeneration and maximums by skill progression.
 */
@Mixin(value = ModNetworking.class, remap = false)
public class ModNetworkingMixin {

    /**
     * Runs at TAIL, so OdmHookSnapshotTracker records the payload only after ModNetworking's own
     * handling of the hook update has finished.
     */
    @Inject(method = "handleODMHookUpdate", at = @At("TAIL"))
    private static void galdelix$captureNativeHookUpdate(class_3222 player,
                                                           ODMHookUpdatePayload payload,
                                                           CallbackInfo ci) {
        OdmHookSnapshotTracker.capture(player, payload);
    }

    /**
     * Gates both shift entry points for holders of the support_femalewolf tag. It applies only
     * while method_5854 returns null, so a player already riding an entity is never blocked by
     * this check.
     */
    @Inject(
            method = {"handleTitanShift", "handleTeaseShift"},
            at = @At("HEAD"),
            cancellable = true
    )
    private static void galdelix$requireFemaleWolfSupporter(class_3222 player,
                                                              class_3218 level,
                                                              CallbackInfo ci) {
        // All three conditions must hold: the player has the tag, method_5854 is null and
        // SupporterUtil denies supporter Titans. Any other combination lets the native handler
        // continue.
        if (player.method_5752().contains("support_femalewolf")
                && player.method_5854() == null
                && !SupporterUtil.canUseSupporterTitan(player)) {
            player.method_43502(SupporterUtil.supporterOnlyMessage(), false);
            // Cancelling at HEAD stops the native shift entirely, after the supporter-only message
            // has been sent through method_43502.
            ci.cancel();
        }
    }

    /**
     * Each constant below is a tag string looked up in the set that method_5752 returns. The spawn
     * injectors, the stamina redirects and GALDELIX_CUSTOM_SHIFTER_TAGS all refer to these
     * constants, so one edit here changes every lookup.
     */
    @Unique
    private static final String GALDELIX_FOUNDING_SHIFTER_TAG = "founding";

    @Unique
    private static final String GALDELIX_FISH_SHIFTER_TAG = "support_fish";

    @Unique
    private static final String GALDELIX_OGRE_SHIFTER_TAG = "ogre";

    /**
     * Unlike the other constants, "attack" is the base Attack tag, so it is left out of
     * GALDELIX_CUSTOM_SHIFTER_TAGS. It is the value the transformation and stamina redirects
     * answer for when a player holds only custom tags.
     */
    @Unique
    private static final String GALDELIX_ATTACK_SHIFTER_TAG = "attack";

    @Unique
    private static final String GALDELIX_ATTACK_2_SHIFTER_TAG = "attack_2";

    @Unique
    private static final String GALDELIX_ATTACK_3_SHIFTER_TAG = "attack_3";

    @Unique
    private static final String GALDELIX_ATTACK_4_SHIFTER_TAG = "attack_4";

    @Unique
    private static final String GALDELIX_FRIEDA_SHIFTER_TAG = "frieda";

    @Unique
    private static final String GALDELIX_LEVI_SHIFTER_TAG = "supporter_levititan";

    @Unique
    private static final String GALDELIX_BEAST_2_SHIFTER_TAG = "beast_2";

    @Unique
    private static final String GALDELIX_SUPPORTER_BEAST_SHIFTER_TAG = "support_catbeast";

    @Unique
    private static final String GALDELIX_FOUNDING_2_SHIFTER_TAG = "founding_2";

    @Unique
    private static final String GALDELIX_WARHAMMER_2_SHIFTER_TAG = "warhammer_2";

    /**
     * The tag for Warhammer 3 is stored under a different string, support_warhammer.
     * galdelix$spawnWarhammer2Titan treats it as the supporter-gated variant.
     */
    @Unique
    private static final String GALDELIX_WARHAMMER_3_SHIFTER_TAG = "support_warhammer";

    @Unique
    private static final String GALDELIX_EREN_COLOSSAL_SHIFTER_TAG = "erencolossal";

    @Unique
    private static final String GALDELIX_ARMIN_COLOSSAL_SHIFTER_TAG = "armincolossal";

    @Unique
    private static final String GALDELIX_FALCO_JAW_SHIFTER_TAG = "falco_jaw";

    @Unique
    private static final String GALDELIX_WILDMUTT_SHIFTER_TAG = "support_wildmutt";

    @Unique
    private static final String GALDELIX_YMIR_FOUNDING_SHIFTER_TAG = "ymirfounding";

    @Unique
    private static final String GALDELIX_ROD_REISS_SHIFTER_TAG = "supporter_rodreiss";

    /**
     * Holding any one of these tags marks a player as a custom shifter. The set drives
     * galdelix$hasCustomShifterTag, which the power check, the transformation redirect, the
     * stamina redirect and the tag removal all use. Set.of throws on a duplicate element, so a
     * repeated string here would fail class initialisation.
     */
    @Unique
    private static final Set<String> GALDELIX_CUSTOM_SHIFTER_TAGS = Set.of(
            "support_femalewolf",
            GALDELIX_FOUNDING_SHIFTER_TAG,
            GALDELIX_FISH_SHIFTER_TAG,
            GALDELIX_OGRE_SHIFTER_TAG,
            GALDELIX_ATTACK_2_SHIFTER_TAG,
            GALDELIX_ATTACK_3_SHIFTER_TAG,
            GALDELIX_ATTACK_4_SHIFTER_TAG,
            GALDELIX_FRIEDA_SHIFTER_TAG,
            GALDELIX_LEVI_SHIFTER_TAG,
            GALDELIX_BEAST_2_SHIFTER_TAG,
            GALDELIX_SUPPORTER_BEAST_SHIFTER_TAG,
            GALDELIX_FOUNDING_2_SHIFTER_TAG,
            GALDELIX_WARHAMMER_2_SHIFTER_TAG,
            GALDELIX_WARHAMMER_3_SHIFTER_TAG,
            GALDELIX_EREN_COLOSSAL_SHIFTER_TAG,
            GALDELIX_ARMIN_COLOSSAL_SHIFTER_TAG,
            GALDELIX_FALCO_JAW_SHIFTER_TAG,
            GALDELIX_WILDMUTT_SHIFTER_TAG,
            GALDELIX_YMIR_FOUNDING_SHIFTER_TAG,
            GALDELIX_ROD_REISS_SHIFTER_TAG
    );

    /**
     * These are the eleven native shifter tags. On each tickShifterStamina call,
     * galdelix$removeLegacyDannyPowerTags hands every one of them to method_5738 for players with
     * a custom tag. The transformation redirect also uses the set to decide which queries a native
     * dispatch override may answer.
     */
    @Unique
    private static final Set<String> DANNY_BASE_SHIFTER_TAGS = Set.of(
            "attack",
            "colossal",
            "armored",
            "beast",
            "female",
            "warhammer",
            "founder",
            "triple_t",
            "ogre_shifter",
            "jaw",
            "cart_shifter"
    );

    /**
     * Holds true only between the HEAD and RETURN injectors of spawnColossalTitan. It lets the NEW
     * redirect, which cannot see the player, pick the half form. Its initial value is false, so
     * remove() restores the full form.
     */
    @Unique
    private static final ThreadLocal<Boolean> galdelix$halfColossalConstruction = ThreadLocal.withInitial(() -> false);

    /**
     * Holds the last player passed to getMaxStaminaForPlayer inside tickShifterStamina, for the
     * constant handlers there. It is cleared at RETURN. Constants read before the first capture
     * see null and keep their original value.
     */
    @Unique
    private static final ThreadLocal<class_3222> galdelix$staminaTickPlayer = new ThreadLocal<>();

    /**
     * Holds the player resolved from the UUID given to isBeastStaminaImmune inside
     * tickAwakenStamina. It is null when no server or no online player matches, which leaves the
     * awaken constants unscaled.
     */
    @Unique
    private static final ThreadLocal<class_3222> galdelix$awakenTickPlayer = new ThreadLocal<>();

    /**
     * ModNetworking's current stamina per player UUID. The maximum, drain and fill hooks in this
     * mixin read and write it directly.
     */
    @Shadow
    private static Map<UUID, Float> playerStamina;

    /**
     * ModNetworking's cached maximum per player UUID. galdelix$applyMaximumStamina overwrites it
     * with the adjusted maximum, and fillStamina falls back to it for players who are not online.
     */
    @Shadow
    private static Map<UUID, Float> playerMaxStamina;

    /**
     * Every custom spawn handler ends here after its Titan has been placed. The method runs the
     * transformation explosion, tells nearby clients about the new Titan and then updates the
     * shifter. The explosion size, damage and knockback, the client sound type and the tick count
     * for the applied effect vary per Titan.
     */
    @Unique
    private static void galdelix$finishCustomShiftSpawn(class_3222 player,
                                                          class_3218 level,
                                                          class_1297 titan,
                                                          double x,
                                                          double y,
                                                          double z,
                                                          double explosionRadius,
                                                          float explosionDamage,
                                                          double knockbackStrength,
                                                          int titanSoundType,
                                                          int invisibilityTicks) {
        // The explosion is run through an accessor because ModNetworking's own method cannot be
        // called directly. Its centre is the spawn point and the shifter is passed in as well.
        ModNetworkingAccessor.galdelix$triggerTransformationExplosion(
                level, x, y, z, player, explosionRadius, explosionDamage, knockbackStrength
        );
        // Recipients are the players returned by PlayerLookup.tracking for the block at the spawn
        // point, plus the shifter. Using a HashSet means the shifter gets one payload even when it
        // is already tracking that position.
        HashSet<class_3222> recipients = new HashSet<>(PlayerLookup.tracking(level, class_2338.method_49637(x, y, z)));
        recipients.add(player);
        // The payload carries the spawn coordinates, the new Titan's method_5628 value and the
        // sound type. With sound type 6 from a Colossal spawn, every recipient gets that same
        // value.
        TitanSpawnPayload payload = new TitanSpawnPayload(x, y, z, titan.method_5628(), titanSoundType);
        for (class_3222 recipient : recipients) {
            ServerPlayNetworking.send(recipient, payload);
        }
        // The shifter changes state only after the payload has gone out. method_5648(true) comes
        // first, and then an effect of field_5905 lasting invisibilityTicks ticks (100 or 155
        // among these callers) at level 4, with both flags false.
        player.method_5648(true);
        player.method_6092(new class_1293(class_1294.field_5905, invisibilityTicks, 4, false, false));
    }

    @Shadow
    private static void killEatingTitan(class_3222 player) {
        throw new AssertionError();
    }

    @Shadow
    private static void handleTitanAbility(class_3222 player, int abilityNumber) {
        throw new AssertionError();
    }

    @Shadow
    private static void broadcastBiteAnimation(class_3222 player) {
        throw new AssertionError();
    }

    // Set while the remapped native ability runs so the re-entrant call is not intercepted again.
    @Unique
    private static final ThreadLocal<Boolean> galdelix$remappingTitanAbility =
            ThreadLocal.withInitial(() -> false);

    /**
     * Intercepts every ability press. It returns early so the native handler runs only in three
     * cases: the re-entrant remapped call, no method_5854 entity, or a cart Titan that is not
     * driven by this player or uses native controls. In all other cases the native handler is
     * cancelled, and the loadout assignment for the slot decides which catalog ability runs and
     * through which handler.
     */
    @Inject(method = "handleTitanAbility", at = @At("HEAD"), cancellable = true)
    private static void galdelix$useConfiguredTitanAbility(class_3222 player,
                                                             int abilityNumber,
                                                             CallbackInfo ci) {
        // This is set only while the remapped call below runs. Without this check, the inner
        // handleTitanAbility call would be intercepted again and remapped a second time.
        if (galdelix$remappingTitanAbility.get()) {
            return;
        }
        // With no method_5854 entity, the player is not inside a Titan, so the native handler
        // treats the press itself.
        if (player.method_5854() == null) {
            return;
        }
        // A CartShifterTitanEntity whose method_5642 is another entity, or whose power is listed
        // by usesNativeControls, keeps its native slots. An empty power string is passed when the
        // entity has no resolvable power.
        if (player.method_5854() instanceof CartShifterTitanEntity cart
                && (cart.method_5642() != player || TitanAbilityCatalog.usesNativeControls(
                TitanUtil.getTitanPowerFromEntity(cart).orElse("")))) {
            return;
        }

        // The cancel comes before the range and entity checks. An out-of-range slot, such as 0 or
        // 10, or a non-class_1309 entity therefore does nothing at all instead of reaching the
        // native handler.
        ci.cancel();
        if (abilityNumber < 1 || abilityNumber > 9
                || !(player.method_5854() instanceof class_1309 titan)) {
            return;
        }

        // targetTitan is the power of the Titan being ridden, or an empty string. The loadout maps
        // this Titan plus the pressed slot to an assignment naming a source Titan and an ability
        // id.
        String targetTitan = TitanUtil.getTitanPowerFromEntity(titan).orElse("");
        TitanAbilityLoadoutData.Assignment assignment =
                TitanAbilityLoadoutData.getAssignment(player, targetTitan, abilityNumber).orElse(null);
        if (assignment == null) return;
        TitanAbilityCatalog.Ability ability =
                TitanAbilityCatalog.find(assignment.sourceTitan(), assignment.abilityId()).orElse(null);
        if (ability == null) {
            return;
        }
        // The unlock check uses the assignment's source Titan, not the ridden one. A locked
        // ability shows the translatable message via method_7353 with true and stops.
        if (!TitanAbilityCatalog.isUnlocked(player, assignment.sourceTitan(), ability.id())) {
            player.method_7353(class_2561.method_43471("message.galdelix.titan_skills.locked"), true);
            return;
        }
        // levi_odm_blades is handled before the cross-Titan checks. It fires LeviTitanEntity
        // ability 8 only if canAssign allows the pairing, the ridden Titan is a LeviTitanEntity
        // and its shifter UUID equals this player's method_5667. In every case the method returns
        // here.
        if ("levi_odm_blades".equals(ability.id())) {
            if (TitanAbilityCatalog.canAssign(assignment.sourceTitan(), ability.id(), targetTitan)
                    && titan instanceof LeviTitanEntity levi
                    && player.method_5667().equals(levi.getShifterUUID())) {
                levi.triggerAbility(8);
            }
            return;
        }
        // The cross-Titan checks run in a fixed order: Warhammer, Colossal, Female, Armored,
        // Beast. The first catalog predicate that matches the source, ability and target hands the
        // press to its handler. Each of them is tested before the plain compatibility check, so
        // they also cover source and target pairs that isCompatible would reject.
        if (TitanAbilityCatalog.isCrossTitanWarhammerAbility(
                assignment.sourceTitan(), ability.id(), targetTitan)) {
            CrossTitanWarhammerAbilityHandler.use(player, titan, ability.id());
            return;
        }
        if (TitanAbilityCatalog.isCrossTitanColossalAbility(
                assignment.sourceTitan(), ability.id(), targetTitan)) {
            CrossTitanColossalSteamHandler.use(player, titan);
            return;
        }
        if (TitanAbilityCatalog.isCrossTitanFemaleAbility(
                assignment.sourceTitan(), ability.id(), targetTitan)) {
            CrossTitanFemaleAbilityHandler.use(player, titan, ability.id());
            return;
        }
        if (TitanAbilityCatalog.isCrossTitanArmoredAbility(
                assignment.sourceTitan(), ability.id(), targetTitan)) {
            CrossTitanArmoredAbilityHandler.use(player, titan, ability.id());
            return;
        }
        if (TitanAbilityCatalog.isCrossTitanBeastAbility(
                assignment.sourceTitan(), ability.id(), targetTitan)) {
            CrossTitanBeastAbilityHandler.use(player, titan, ability.id());
            return;
        }
        // Past this point only abilities whose source Titan is compatible with the ridden Titan
        // can run. Incompatible ones end silently, with no message.
        if (!TitanAbilityCatalog.isCompatible(assignment.sourceTitan(), targetTitan)) {
            return;
        }
        // Two abilities are sent to methods on the entity when the Titan implements the matching
        // interface. A heavy_punch press on a Titan without AttackTitanHeavyPunch falls through to
        // the native slot remap below.
        if ("heavy_punch".equals(ability.id())
                && titan instanceof AttackTitanHeavyPunch heavyPunch) {
            heavyPunch.galdelix$tryHeavyPunch();
            return;
        }
        if ("pick_up_rock".equals(ability.id())
                && titan instanceof AttackTitanRockPickup rockPickup) {
            rockPickup.galdelix$tryPickUpRock();
            return;
        }

        // The native handler runs with ability.originalSlot(). For example, pressing slot 3 when
        // its assignment points to an ability whose originalSlot is 5 calls
        // handleTitanAbility(player, 5). The finally block resets the flag even if the native call
        // throws, so later presses are still intercepted.
        galdelix$remappingTitanAbility.set(true);
        try {
            handleTitanAbility(player, ability.originalSlot());
        } finally {
            galdelix$remappingTitanAbility.set(false);
        }
    }

    /**
     * Founder commands are gated per slot by the founder_commands skill family before the native
     * handler runs.
     */
    @Inject(method = "handleFounderAbility", at = @At("HEAD"), cancellable = true)
    private static void galdelix$requireFounderSkill(class_3222 player, int slot, CallbackInfo ci) {
        galdelix$requireCommandSkill(player, slot, "founder_commands", ci);
    }

    /**
     * The same gate for dispatchBeastRoyalAbility, using the beast skill family.
     */
    @Inject(method = "dispatchBeastRoyalAbility", at = @At("HEAD"), cancellable = true)
    private static void galdelix$requireBeastSkill(class_3222 player, int slot, CallbackInfo ci) {
        galdelix$requireCommandSkill(player, slot, "beast", ci);
    }

    /**
     * Finds the first skill in the family whose slot equals the requested slot. If none is found,
     * or SkillProgressionHandler reports its key as not unlocked, the command is blocked with the
     * locked message. For example, slot 2 in a family with no slot-2 entry is always blocked.
     */
    @Unique
    private static void galdelix$requireCommandSkill(class_3222 player, int slot,
                                                       String family, CallbackInfo ci) {
        TitanSkillCatalog.Skill skill = TitanSkillCatalog.family(family).stream()
                .filter(entry -> entry.slot() == slot)
                .findFirst()
                .orElse(null);
        // A missing catalog entry is treated the same as a locked one, so adding a slot to the
        // native handler also needs a catalog skill for that slot.
        if (skill == null || !SkillProgressionHandler.hasUnlockedAbility(player, skill.key())) {
            player.method_7353(class_2561.method_43471("message.galdelix.titan_skills.locked"), true);
            ci.cancel();
        }
    }

    /**
     * Three checks stop a shift before ModNetworking acts, in order: the player is downed, a
     * consciousness transfer is active on the ridden Titan, or the first transformation is
     * uncontrolled. The first failing check sends its action-bar message and cancels.
     */
    @Inject(method = {"handleTitanShift", "handleTeaseShift"}, at = @At("HEAD"), cancellable = true)
    private static void galdelix$preventEarlyControlledDismount(class_3222 player,
                                                                  class_3218 level,
                                                                  CallbackInfo ci) {
        if (DownedPlayerHandler.isDowned(player)) {
            // Clears the low-life flag that galdelix$beginInstantLowLifeShift may have set on this
            // thread, so it does not outlive a call that is cancelled at HEAD.
            galdelix$instantLowLifeShift.remove();
            player.method_7353(class_2561.method_43471("message.galdelix.downed.cannot_transform")
                    .method_27692(class_124.field_1061), true);
            ci.cancel();
            return;
        }
        // Applies only while the player rides a class_1309 for which
        // CrossTitanArmoredAbilityHandler reports an active transfer. Riding any other entity
        // skips this check.
        if (player.method_5854() instanceof class_1309 titan
                && CrossTitanArmoredAbilityHandler.isConsciousnessTransferActive(titan)) {
            player.method_7353(class_2561.method_43470("Consciousness Transfer must be disabled first.")
                    .method_27692(class_124.field_1061), true);
            ci.cancel();
            return;
        }
        // This message uses method_43470 with a literal string and no formatting, unlike the two
        // translatable and formatted messages above.
        if (FirstTransformationHandler.isUncontrolled(player)) {
            player.method_7353(class_2561
                    .method_43470("You cannot control this transformation."), true);
            ci.cancel();
        }
    }

    /**
     * Marks a handleTitanShift call that should skip the bite phase because
     * LowHealthBleedingHandler allows an instant shift. galdelix$shouldSkipBitePhase reads it, and
     * it is cleared at RETURN or in the downed branch.
     */
    @Unique
    private static final ThreadLocal<Boolean> galdelix$instantLowLifeShift =
            ThreadLocal.withInitial(() -> false);

    /**
     * Sets or clears the flag at the start of each handleTitanShift call, so a value left on the
     * thread from an earlier call is overwritten before any redirect reads it.
     */
    @Inject(method = "handleTitanShift", at = @At("HEAD"))
    private static void galdelix$beginInstantLowLifeShift(class_3222 player,
                                                            class_3218 level,
                                                            CallbackInfo ci) {
        if (LowHealthBleedingHandler.canInstantShift(player)) {
            galdelix$instantLowLifeShift.set(true);
        } else {
            galdelix$instantLowLifeShift.remove();
        }
    }

    /**
     * Runs when handleTitanShift returns, so the flag covers only the native body between HEAD and
     * this point.
     */
    @Inject(method = "handleTitanShift", at = @At("RETURN"))
    private static void galdelix$finishInstantLowLifeShift(class_3222 player,
                                                             class_3218 level,
                                                             CallbackInfo ci) {
        galdelix$instantLowLifeShift.remove();
    }

    /**
     * Replaces the PowerAuthority.hasShifter calls in both shift handlers. When TitanUtil finds a
     * native dispatch override in the method_5752 set, only that exact power type matches.
     * Otherwise the real check holds, or any custom tag passes as ATTACK. This pairs with the
     * spawnAttackTitan HEAD injectors below, which replace the spawn for each custom tag.
     */
    @Redirect(
            method = {"handleTitanShift", "handleTeaseShift"},
            at = @At(
                    value = "INVOKE",
                    target = "Ldaot/PowerAuthority;hasShifter(Lnet/minecraft/class_1657;Ldaot/TitanPowerType;)Z"
            )
    )
    private static boolean galdelix$recognizeCustomPowerAuthorityForm(class_1657 player,
                                                                        TitanPowerType powerType) {
        // The override is tested first, so a player with an override never passes as ATTACK
        // through a custom tag, even when the real check would also fail.
        Optional<TitanPowerType> nativeOverride =
                TitanUtil.nativeDispatchOverride(player.method_5752());
        if (nativeOverride.isPresent()) {
            return powerType == nativeOverride.get();
        }

        // For example, a player whose set holds only "ogre" fails hasShifter for ATTACK but gets
        // true here. Any other power type still depends solely on PowerAuthority.
        return PowerAuthority.hasShifter(player, powerType)
                || (powerType == TitanPowerType.ATTACK
                && galdelix$hasCustomShifterTag(player.method_5752()));
    }

    /**
     * Replaces the broadcastBiteAnimation calls in handleTitanShift. The animation is dropped when
     * galdelix$shouldSkipBitePhase holds and sent as usual otherwise.
     */
    @Redirect(
            method = "handleTitanShift",
            at = @At(
                    value = "INVOKE",
                    target = "Ldaot/network/ModNetworking;broadcastBiteAnimation(Lnet/minecraft/class_3222;)V"
            )
    )
    private static void galdelix$skipRepeatedTwoStepBite(class_3222 player) {
        if (galdelix$shouldSkipBitePhase()) {
            return;
        }
        broadcastBiteAnimation(player);
    }

    /**
     * Replaces the third Map.put call in handleTitanShift (ordinal 2 counts from zero), which
     * stores the value as the pendingBite. When the bite phase is skipped, the preshift is fired
     * at once instead of queuing the bite. If reflection fails, the normal bite path is restored.
     */
    @Redirect(
            method = "handleTitanShift",
            at = @At(
                    value = "INVOKE",
                    target = "Ljava/util/Map;put(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;",
                    ordinal = 2
            )
    )
    private static Object galdelix$startConfirmedShiftImmediately(Map<Object, Object> pendingBites,
                                                                    Object playerUuid,
                                                                    Object pendingBite,
                                                                    class_3222 player,
                                                                    class_3218 level) {
        // When no skip applies, the put runs unchanged and its previous-value result is passed
        // back.
        if (!galdelix$shouldSkipBitePhase()) {
            return pendingBites.put(playerUuid, pendingBite);
        }
        // On success, nothing is stored in the map and null is returned as if no previous entry
        // existed, so no pending bite remains for this player.
        if (galdelix$firePreshiftAndQueueSpawn(player, pendingBite)) {
            return null;
        }
        // Fallback: since galdelix$skipRepeatedTwoStepBite suppresses the broadcast whenever the
        // same predicate holds, the animation is sent here before the pending bite is queued
        // normally.
        broadcastBiteAnimation(player);
        return pendingBites.put(playerUuid, pendingBite);
    }

    /**
     * True while TitanTransformPacket reports a two-step transformation completing, or while the
     * low-life flag is set. Both bite redirects use this one predicate, so they always agree.
     */
    @Unique
    private static boolean galdelix$shouldSkipBitePhase() {
        return TitanTransformPacket.isCompletingTwoStepTransformation()
                || galdelix$instantLowLifeShift.get();
    }

    // Reads the pending bite's shifter type and calls the base mod's private preshift method by reflection.
    @Unique
    private static boolean galdelix$firePreshiftAndQueueSpawn(class_3222 player, Object pendingBite) {
        // Any ReflectiveOperationException leads to a logged warning and false. That includes an
        // exception thrown inside the invoked method, which arrives wrapped as
        // InvocationTargetException.
        try {
            // shifterType is looked up on the pending bite's runtime class. setAccessible is
            // needed because that class and its accessor are not public to this mixin.
            Method shifterTypeGetter = pendingBite.getClass().getDeclaredMethod("shifterType");
            shifterTypeGetter.setAccessible(true);
            Object shifterType = shifterTypeGetter.invoke(pendingBite);

            // ModNetworking's declared methods are scanned by name and by a parameter count of two
            // instead of an exact signature. The first match is invoked statically, with null as
            // the receiver.
            for (Method method : ModNetworking.class.getDeclaredMethods()) {
                if (method.getName().equals("firePreshiftAndQueueSpawn")
                        && method.getParameterCount() == 2) {
                    method.setAccessible(true);
                    method.invoke(null, player, shifterType);
                    // Returns right after the first matching method is invoked, so a second
                    // overload with two parameters would never be tried.
                    return true;
                }
            }
        } catch (ReflectiveOperationException exception) {
            GaldeLixMod.LOGGER.warn(
                    "Could not skip the repeated two-step bite for {}: {}",
                    player.method_5477().getString(),
                    exception.getMessage()
            );
        }
        // Reached both when reflection throws and when no method named firePreshiftAndQueueSpawn
        // with two parameters exists.
        return false;
    }

    /**
     * Runs at the start of every tickShifterStamina call. Each player returned by method_14571
     * that holds any custom tag gets all eleven base tags passed to method_5738, before the tick's
     * own Set.contains checks run.
     */
    @Inject(method = "tickShifterStamina", at = @At("HEAD"))
    private static void galdelix$removeLegacyDannyPowerTags(MinecraftServer server,
                                                             CallbackInfo ci) {
        for (class_3222 player : server.method_3760().method_14571()) {
            if (!galdelix$hasCustomShifterTag(player.method_5752())) {
                continue;
            }
            // The loop runs over the whole base set regardless of which base tags the player
            // actually holds.
            for (String baseTag : DANNY_BASE_SHIFTER_TAGS) {
                player.method_5738(baseTag);
            }
        }
    }

    /**
     * Replaces every Set.contains call in the two shift handlers and in lambda$register$75,
     * including calls on sets other than player tags. For non-tag queries, the fallback passes the
     * real contains result through, unless the queried value is "attack" and the set holds a
     * custom tag.
     */
    @Redirect(
            method = {"handleTitanShift", "handleTeaseShift", "lambda$register$75"},
            at = @At(value = "INVOKE", target = "Ljava/util/Set;contains(Ljava/lang/Object;)Z")
    )
    private static boolean galdelix$recognizeCustomTitanForTransformation(Set<?> tags,
                                                                             Object queriedTag) {
        Optional<TitanPowerType> nativeOverride = TitanUtil.nativeDispatchOverride(tags);
        // With an override, a query for any base tag is true only for the override's tag name. For
        // example, with an override whose getTagName is "female", contains("attack") is false even
        // if "attack" is in the set. Queries for non-base values skip this branch.
        if (nativeOverride.isPresent() && DANNY_BASE_SHIFTER_TAGS.contains(queriedTag)) {
            return nativeOverride.get().getTagName().equals(queriedTag);
        }

        // For example, a set holding only "frieda" answers true for "attack" and false for
        // "female".
        return tags.contains(queriedTag)
                || (GALDELIX_ATTACK_SHIFTER_TAG.equals(queriedTag)
                && galdelix$hasCustomShifterTag(tags));
    }

    /**
     * Replaces Set.contains in the maximum-stamina and stamina-tick methods, so a custom tag
     * counts as the native tag whose stamina rules it shares. Real matches and non-String queries
     * keep the plain contains result.
     */
    @Redirect(
            method = {"getMaxStaminaForPlayer", "tickShifterStamina"},
            at = @At(value = "INVOKE", target = "Ljava/util/Set;contains(Ljava/lang/Object;)Z")
    )
    private static boolean galdelix$recognizeCustomTitanForStamina(Set<?> tags,
                                                                     Object queriedTag) {
        // A query the set already contains, or one that is not a String, short-circuits to the
        // real answer. Only String queries that miss reach the mapping below.
        if (tags.contains(queriedTag) || !(queriedTag instanceof String tag)) {
            return tags.contains(queriedTag);
        }
        // The mapping is one way: a custom tag answers for one native tag. support_fish counts as
        // cart_shifter, the two Colossal variants as colossal, and falco_jaw or support_wildmutt
        // as jaw. Native tags not listed here, such as armored, get false.
        return switch (tag) {
            case "female" -> tags.contains("support_femalewolf");
            case "cart_shifter" -> tags.contains(GALDELIX_FISH_SHIFTER_TAG);
            // "attack" is answered by galdelix$usesAttackStamina. A custom tag counts as Attack
            // only when it is not mapped to another native tag above.
            case GALDELIX_ATTACK_SHIFTER_TAG -> galdelix$usesAttackStamina(tags);
            case "beast" -> tags.contains(GALDELIX_BEAST_2_SHIFTER_TAG)
                    || tags.contains(GALDELIX_SUPPORTER_BEAST_SHIFTER_TAG);
            case "warhammer" -> tags.contains(GALDELIX_WARHAMMER_2_SHIFTER_TAG)
                    || tags.contains(GALDELIX_WARHAMMER_3_SHIFTER_TAG);
            case "colossal" -> tags.contains(GALDELIX_EREN_COLOSSAL_SHIFTER_TAG)
                    || tags.contains(GALDELIX_ARMIN_COLOSSAL_SHIFTER_TAG);
            case "jaw" -> tags.contains(GALDELIX_FALCO_JAW_SHIFTER_TAG)
                    || tags.contains(GALDELIX_WILDMUTT_SHIFTER_TAG);
            default -> false;
        };
    }

    /**
     * Linear check over all custom tags. It returns at the first one the given set contains, and
     * false for an empty set.
     */
    @Unique
    private static boolean galdelix$hasCustomShifterTag(Set<?> tags) {
        for (String customTag : GALDELIX_CUSTOM_SHIFTER_TAGS) {
            if (tags.contains(customTag)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only for a set with a custom tag and none of the ten tags that the stamina switch maps
     * elsewhere. That leaves founding, ogre, attack_2 to attack_4, frieda, supporter_levititan,
     * founding_2, ymirfounding and supporter_rodreiss on Attack stamina. A set holding both "ogre"
     * and "erencolossal" gets false here and is handled by the colossal branch instead.
     */
    @Unique
    private static boolean galdelix$usesAttackStamina(Set<?> tags) {
        return galdelix$hasCustomShifterTag(tags)
                && !tags.contains("support_femalewolf")
                && !tags.contains(GALDELIX_FISH_SHIFTER_TAG)
                && !tags.contains(GALDELIX_BEAST_2_SHIFTER_TAG)
                && !tags.contains(GALDELIX_SUPPORTER_BEAST_SHIFTER_TAG)
                && !tags.contains(GALDELIX_WARHAMMER_2_SHIFTER_TAG)
                && !tags.contains(GALDELIX_WARHAMMER_3_SHIFTER_TAG)
                && !tags.contains(GALDELIX_EREN_COLOSSAL_SHIFTER_TAG)
                && !tags.contains(GALDELIX_ARMIN_COLOSSAL_SHIFTER_TAG)
                && !tags.contains(GALDELIX_FALCO_JAW_SHIFTER_TAG)
                && !tags.contains(GALDELIX_WILDMUTT_SHIFTER_TAG);
    }

    @Redirect(
            method = "tickShifterStamina",
            at = @At(
                    value = "INVOKE",
                    target = "Ldaot/network/ModNetworking;getMaxStaminaForPlayer(Lnet/minecraft/class_3222;)F"
            )
    )
    private static float galdelix$captureStaminaTickPlayer(class_3222 player) {
        galdelix$staminaTickPlayer.set(player);
        return ModNetworking.getMaxStaminaForPlayer(player);
    }

    /**
     * Clears the thread-local when the tick returns, so no player reference stays on the server
     * thread until the next tick.
     */
    @Inject(method = "tickShifterStamina", at = @At("RETURN"))
    private static void galdelix$clearStaminaTickPlayer(MinecraftServer server,
                                                         CallbackInfo ci) {
        galdelix$staminaTickPlayer.remove();
    }

    /**
     * Every 0.119F literal in tickShifterStamina is multiplied by the captured player's state and
     * action cost multiplier. For example, a multiplier of 0.8 gives 0.119 × 0.8 = 0.0952 per use.
     */
    @ModifyConstant(method = "tickShifterStamina", constant = @Constant(floatValue = 0.119F))
    private static float galdelix$scaleTransformedUpkeep(float original,
                                                           MinecraftServer server) {
        return galdelix$scaleStateOrActionCost(original, galdelix$staminaTickPlayer.get());
    }

    /**
     * Scales every 0.75F literal in tickShifterStamina with the same cost multiplier. A multiplier
     * of 1.2 gives 0.9.
     */
    @ModifyConstant(method = "tickShifterStamina", constant = @Constant(floatValue = 0.75F))
    private static float galdelix$scaleArmoredBreachUpkeep(float original,
                                                            MinecraftServer server) {
        return galdelix$scaleStateOrActionCost(original, galdelix$staminaTickPlayer.get());
    }

    /**
     * Scales every 0.12F literal in tickShifterStamina with the same cost multiplier. A null
     * captured player leaves it at 0.12.
     */
    @ModifyConstant(method = "tickShifterStamina", constant = @Constant(floatValue = 0.12F))
    private static float galdelix$scaleHumanHealingCost(float original,
                                                          MinecraftServer server) {
        return galdelix$scaleStateOrActionCost(original, galdelix$staminaTickPlayer.get());
    }

    /**
     * Regeneration constants use galdelix$scaleRegeneration, not the cost multiplier. For example,
     * a regeneration multiplier of 1.5 and a passive multiplier of 1.0 turn 0.238 into 0.357.
     */
    @ModifyConstant(method = "tickShifterStamina", constant = @Constant(floatValue = 0.238F))
    private static float galdelix$scaleNormalRegeneration(float original,
                                                            MinecraftServer server) {
        return galdelix$scaleRegeneration(original, galdelix$staminaTickPlayer.get());
    }

    /**
     * Scales every 0.714F literal in tickShifterStamina through the same regeneration path as
     * 0.238F.
     */
    @ModifyConstant(method = "tickShifterStamina", constant = @Constant(floatValue = 0.714F))
    private static float galdelix$scaleBeastRegeneration(float original,
                                                           MinecraftServer server) {
        return galdelix$scaleRegeneration(original, galdelix$staminaTickPlayer.get());
    }

    /**
     * tickAwakenStamina has a UUID but no player here, so this redirect resolves the player
     * through ServerStorage and method_14602 for the awaken constants. The native
     * isBeastStaminaImmune result is passed back unchanged.
     */
    @Redirect(
            method = "tickAwakenStamina",
            at = @At(value = "INVOKE", target = "Ldaot/network/ModNetworking;isBeastStaminaImmune(Ljava/util/UUID;)Z")
    )
    private static boolean galdelix$captureAwakenTickPlayer(UUID playerUUID) {
        // With no stored server the captured player is null, and each awaken constant keeps its
        // original value.
        MinecraftServer server = ServerStorage.getServer();
        galdelix$awakenTickPlayer.set(server == null ? null : server.method_3760().method_14602(playerUUID));
        return ModNetworking.isBeastStaminaImmune(playerUUID);
    }

    /**
     * Clears the awaken player when tickAwakenStamina returns, just as the shifter tick is
     * cleared.
     */
    @Inject(method = "tickAwakenStamina", at = @At("RETURN"))
    private static void galdelix$clearAwakenTickPlayer(MinecraftServer server,
                                                         CallbackInfo ci) {
        galdelix$awakenTickPlayer.remove();
    }

    /**
     * The three awaken upkeep constants (0.001F, 0.00125F, 0.001875F) are all scaled by the cost
     * multiplier. With a multiplier of 2, 0.001 becomes 0.002.
     */
    @ModifyConstant(method = "tickAwakenStamina", constant = @Constant(floatValue = 0.001F))
    private static float galdelix$scaleAwakenBaseUpkeep(float original,
                                                          MinecraftServer server) {
        return galdelix$scaleStateOrActionCost(original, galdelix$awakenTickPlayer.get());
    }

    @ModifyConstant(method = "tickAwakenStamina", constant = @Constant(floatValue = 0.00125F))
    private static float galdelix$scaleAwakenTitanUpkeep(float original,
                                                           MinecraftServer server) {
        return galdelix$scaleStateOrActionCost(original, galdelix$awakenTickPlayer.get());
    }

    @ModifyConstant(method = "tickAwakenStamina", constant = @Constant(floatValue = 0.001875F))
    private static float galdelix$scaleAwakenPursuitUpkeep(float original,
                                                             MinecraftServer server) {
        return galdelix$scaleStateOrActionCost(original, galdelix$awakenTickPlayer.get());
    }

    /**
     * handleTitanRoar receives the player as a parameter, so its two constants are scaled directly
     * with no thread-local. A multiplier of 0.5 turns 0.2 into 0.1 and 0.025 into 0.0125.
     */
    @ModifyConstant(method = "handleTitanRoar", constant = @Constant(floatValue = 0.2F))
    private static float galdelix$scaleAwakenActivationCost(float original, class_3222 player) {
        return galdelix$scaleStateOrActionCost(original, player);
    }

    @ModifyConstant(method = "handleTitanRoar", constant = @Constant(floatValue = 0.025F))
    private static float galdelix$scaleAwakenEntityCost(float original, class_3222 player) {
        return galdelix$scaleStateOrActionCost(original, player);
    }

    /**
     * The three handleTitanShift fractions (0.5F, 0.4F, 0.2F) are shifted by percentage points,
     * not multiplied. Every literal with that value in the method is affected, not a single site.
     */
    @ModifyConstant(method = "handleTitanShift", constant = @Constant(floatValue = 0.5F))
    private static float galdelix$normalShiftRequirement(float original, class_3222 player, class_3218 level) {
        return galdelix$adjustTransformationFraction(original, player);
    }

    @ModifyConstant(method = "handleTitanShift", constant = @Constant(floatValue = 0.4F))
    private static float galdelix$normalColossalShiftCost(float original, class_3222 player, class_3218 level) {
        return galdelix$adjustTransformationFraction(original, player);
    }

    @ModifyConstant(method = "handleTitanShift", constant = @Constant(floatValue = 0.2F))
    private static float galdelix$normalShiftCost(float original, class_3222 player, class_3218 level) {
        return galdelix$adjustTransformationFraction(original, player);
    }

    /**
     * The tease-shift fractions 0.25F, 0.2F and 0.1F are adjusted by the same percentage-point
     * rule as the normal shift.
     */
    @ModifyConstant(method = "handleTeaseShift", constant = @Constant(floatValue = 0.25F))
    private static float galdelix$teaseShiftRequirement(float original, class_3222 player, class_3218 level) {
        return galdelix$adjustTransformationFraction(original, player);
    }

    @ModifyConstant(method = "handleTeaseShift", constant = @Constant(floatValue = 0.2F))
    private static float galdelix$teaseColossalShiftCost(float original, class_3222 player, class_3218 level) {
        return galdelix$adjustTransformationFraction(original, player);
    }

    @ModifyConstant(method = "handleTeaseShift", constant = @Constant(floatValue = 0.1F))
    private static float galdelix$teaseShiftCost(float original, class_3222 player, class_3218 level) {
        return galdelix$adjustTransformationFraction(original, player);
    }

    /**
     * Multiplies a cost by the player's stateAndActionCostMultiplier, clamped at zero, so a
     * negative multiplier makes the cost free rather than adding stamina. A null player returns
     * the cost unchanged.
     */
    @Unique
    private static float galdelix$scaleStateOrActionCost(float original, class_3222 player) {
        if (player == null) {
            return original;
        }
        double multiplier = Math.max(0.0D, SkillProgressionHandler.shifter(player)
                .stateAndActionCostMultiplier);
        return (float) (original * multiplier);
    }

    /**
     * Regeneration is the product of two multipliers. Only the skill multiplier is clamped at
     * zero, and the passive one from ShifterStaminaRecoveryHandler is applied as returned.
     */
    @Unique
    private static float galdelix$scaleRegeneration(float original, class_3222 player) {
        if (player == null) {
            return original;
        }
        double multiplier = Math.max(0.0D, SkillProgressionHandler.shifter(player)
                .regenerationMultiplier);
        // Example: 0.714 × 1.2 × 0.5 = 0.4284 regenerated where the native code uses 0.714.
        return (float) (original * multiplier
                * ShifterStaminaRecoveryHandler.passiveRegenerationMultiplier(player));
    }

    /**
     * Adds transformationPercentagePointAdjustment / 100 to a fraction and clamps the result to 0
     * to 1. When skill progression is disabled for the player, the original value is kept.
     */
    @Unique
    private static float galdelix$adjustTransformationFraction(float original, class_3222 player) {
        if (!SkillProgressionHandler.isEnabled(player)) {
            return original;
        }
        double adjustment = SkillProgressionHandler
                .shifter(player)
                .transformationPercentagePointAdjustment / 100.0D;
        // Examples: 0.5 with an adjustment of -10 gives 0.4. 0.2 with -30 gives -0.1, which is
        // clamped to 0.0. 0.5 with +70 gives 1.2, which is clamped to 1.0.
        return class_3532.method_15363(
                (float) (original + adjustment), 0.0F, 1.0F);
    }

    /**
     * Records whether the method_5752 set holds half_colossal_form before the entity is
     * constructed, since the NEW redirect only receives the constructor arguments.
     */
    @Inject(method = "spawnColossalTitan", at = @At("HEAD"))
    private static void galdelix$captureSelectedColossalForm(class_3222 player,
                                                               class_3218 level,
                                                               double x,
                                                               double y,
                                                               double z,
                                                               float yaw,
                                                               CallbackInfo ci) {
        galdelix$halfColossalConstruction.set(player.method_5752()
                .contains("half_colossal_form"));
    }

    /**
     * Replaces the ColossalTitanEntity constructor call in spawnColossalTitan. When the flag is
     * set, a HalfColossalTitanEntity of GaldeLixEntities.HALF_COLOSSAL_TITAN is built instead, and
     * the passed entity type is ignored.
     */
    @Redirect(
            method = "spawnColossalTitan",
            at = @At(
                    value = "NEW",
                    target = "Ldaot/ColossalTitanEntity;"
            )
    )
    private static ColossalTitanEntity galdelix$createSelectedColossalForm(
            class_1299 entityType,
            class_1937 constructorLevel
    ) {
        if (galdelix$halfColossalConstruction.get()) {
            return new HalfColossalTitanEntity(
                    GaldeLixEntities.HALF_COLOSSAL_TITAN, constructorLevel
            );
        }

        // Without the flag, the original constructor runs with the original arguments.
        return new ColossalTitanEntity(entityType, constructorLevel);
    }

    /**
     * Resetting the flag on return keeps a later spawnColossalTitan call on this thread from
     * building the half form by mistake.
     */
    @Inject(method = "spawnColossalTitan", at = @At("RETURN"))
    private static void galdelix$clearSelectedColossalForm(class_3222 player,
                                                             class_3218 level,
                                                             double x,
                                                             double y,
                                                             double z,
                                                             float yaw,
                                                             CallbackInfo ci) {
        galdelix$halfColossalConstruction.remove();
    }

    /**
     * The pattern shared by the spawn handlers: match one tag, cancel the native spawn, check that
     * the player is usable, skip if already riding that Titan type, then create and place the new
     * entity. The native spawnAttackTitan never runs for a matching tag, even when a later check
     * returns early.
     */
    @Inject(method = "spawnAttackTitan", at = @At(value = "HEAD"), cancellable = true)
    private static void galdelix$spawnFoundingTitan(class_3222 player,
                                                      class_3218 level,
                                                      double x,
                                                      double y,
                                                      double z,
                                                      float yaw,
                                                      CallbackInfo ci) {
        if (!player.method_5752().contains(GALDELIX_FOUNDING_SHIFTER_TAG)) {
            return;
        }

        // The cancel comes before the liveness checks, so a removed or dead player with this tag
        // gets neither spawn.
        ci.cancel();
        // Returns when method_31481 is true or method_5805 is false.
        if (player.method_31481() || !player.method_5805()) {
            return;
        }

        class_1297 vehicle = player.method_5854();
        // Returns if the player already rides this Titan type, so a repeated request does not
        // spawn a second one.
        if (vehicle instanceof FoundingTitanEntity) return;

        // killEatingTitan and the lightning both run before the entity is created, so if creation
        // fails both have already happened.
        killEatingTitan(player);

        ModNetworking.spawnShiftLightning(level, x, y, z);

        // method_5883 may return null. The player then gets an action-bar message and no Titan,
        // but the lightning has already struck.
        FoundingTitanEntity titan = GaldeLixEntities.FOUNDING_TITAN.method_5883(level);
        if (titan == null) {
            player.method_7353(class_2561.method_43470("Could not create Founding Titan"), true);
            return;
        }

        // The Titan takes the requested position and yaw together with the player's method_36455
        // value. The same yaw is written to field_6283 and passed to method_5847.
        titan.method_5808(x, y, z, yaw, player.method_36455());
        titan.field_6283 = yaw;
        titan.method_5847(yaw);
        // 80 ticks of transformation is the value used by most handlers. The two Colossal variants
        // use 95.
        titan.setTransformationTicks(80);
        titan.method_5875(true);
        titan.setShifterUUID(player.method_5667());
        // Each handler calls method_8649 on the level before spawnHitboxes, and
        // galdelix$finishCustomShiftSpawn before onPlayerShift.
        level.method_8649(titan);
        titan.spawnHitboxes();
        // Founding values: explosion radius 10, damage 20, knockback 2, sound type 1 and 100
        // effect ticks. Ogre, Attack 2 to 4, Founding 2, Frieda, Levi and Ymir share these.
        galdelix$finishCustomShiftSpawn(
                player, level, titan, x, y, z, 10.0, 20.0F, 2.0, 1, 100
        );
        titan.onPlayerShift(player);
    }

    /**
     * Fish is the only handler hooked to spawnCartShifterTitan as well as spawnAttackTitan. It
     * requires supporter access before the liveness checks, so a dead non-supporter still gets the
     * supporter message.
     */
    @Inject(
            method = {
                    "spawnAttackTitan",
                    "spawnCartShifterTitan"
            },
            at = @At(value = "HEAD"),
            cancellable = true
    )
    private static void galdelix$spawnFishTitan(class_3222 player,
                                                  class_3218 level,
                                                  double x,
                                                  double y,
                                                  double z,
                                                  float yaw,
                                                  CallbackInfo ci) {
        if (!player.method_5752().contains(GALDELIX_FISH_SHIFTER_TAG)) {
            return;
        }

        ci.cancel();
        // Every supporter-gated handler checks SupporterUtil right after cancelling and sends the
        // message through method_43502 with false.
        if (!SupporterUtil.canUseSupporterTitan(player)) {
            player.method_43502(SupporterUtil.supporterOnlyMessage(), false);
            return;
        }
        if (player.method_31481() || !player.method_5805()) {
            return;
        }

        class_1297 vehicle = player.method_5854();
        if (vehicle instanceof CartShifterTitanEntity) return;

        killEatingTitan(player);

        ModNetworking.spawnShiftLightning(level, x, y, z);

        CartShifterTitanEntity titan = GaldeLixEntities.FISH_TITAN.method_5883(level);
        if (titan == null) {
            player.method_7353(class_2561.method_43470("Could not create Fish Titan"), true);
            return;
        }

        titan.method_5808(x, y, z, yaw, player.method_36455());
        titan.field_6283 = yaw;
        titan.method_5847(yaw);
        titan.setTransformationTicks(80);
        titan.method_5875(true);
        titan.setShifterUUID(player.method_5667());
        level.method_8649(titan);
        titan.spawnHitboxes();
        // Fish, Falco Jaw and Wildmutt use the smaller spawn: radius 6, damage 10, knockback 1 and
        // sound type 0.
        galdelix$finishCustomShiftSpawn(
                player, level, titan, x, y, z, 6.0, 10.0F, 1.0, 0, 100
        );
        titan.onPlayerShift(player);
    }

    /**
     * Ogre follows the founding pattern exactly, with only the tag, entity type and message
     * changed.
     */
    @Inject(method = "spawnAttackTitan", at = @At(value = "HEAD"), cancellable = true)
    private static void galdelix$spawnOgreTitan(class_3222 player,
                                                  class_3218 level,
                                                  double x,
                                                  double y,
                                                  double z,
                                                  float yaw,
                                                  CallbackInfo ci) {
        if (!player.method_5752().contains(GALDELIX_OGRE_SHIFTER_TAG)) {
            return;
        }

        ci.cancel();
        if (player.method_31481() || !player.method_5805()) {
            return;
        }

        class_1297 vehicle = player.method_5854();
        if (vehicle instanceof OgreShifterTitanEntity) return;

        killEatingTitan(player);

        ModNetworking.spawnShiftLightning(level, x, y, z);

        OgreShifterTitanEntity titan = GaldeLixEntities.OGRE_SHIFTER_TITAN.method_5883(level);
        if (titan == null) {
            player.method_7353(class_2561.method_43470("Could not create Ogre Titan"), true);
            return;
        }

        titan.method_5808(x, y, z, yaw, player.method_36455());
        titan.field_6283 = yaw;
        titan.method_5847(yaw);
        titan.setTransformationTicks(80);
        titan.method_5875(true);
        titan.setShifterUUID(player.method_5667());
        level.method_8649(titan);
        titan.spawnHitboxes();
        galdelix$finishCustomShiftSpawn(
                player, level, titan, x, y, z, 10.0, 20.0F, 2.0, 1, 100
        );
        titan.onPlayerShift(player);
    }

    /**
     * Attack Titan 2 handler. Attack 3 and 4 below are identical apart from tag, entity type and
     * message.
     */
    @Inject(method = "spawnAttackTitan", at = @At(value = "HEAD"), cancellable = true)
    private static void galdelix$spawnAttack2Titan(class_3222 player,
                                                      class_3218 level,
                                                      double x,
                                                      double y,
                                                      double z,
                                                      float yaw,
                                                      CallbackInfo ci) {
        if (!player.method_5752().contains(GALDELIX_ATTACK_2_SHIFTER_TAG)) {
            return;
        }

        ci.cancel();
        if (player.method_31481() || !player.method_5805()) {
            return;
        }

        class_1297 vehicle = player.method_5854();
        if (vehicle instanceof Attack2TitanEntity) return;

        killEatingTitan(player);

        ModNetworking.spawnShiftLightning(level, x, y, z);

        Attack2TitanEntity titan = GaldeLixEntities.ATTACK_2_TITAN.method_5883(level);
        if (titan == null) {
            player.method_7353(class_2561.method_43470("Could not create Attack Titan 2"), true);
            return;
        }

        titan.method_5808(x, y, z, yaw, player.method_36455());
        titan.field_6283 = yaw;
        titan.method_5847(yaw);
        titan.setTransformationTicks(80);
        titan.method_5875(true);
        titan.setShifterUUID(player.method_5667());
        level.method_8649(titan);
        titan.spawnHitboxes();
        galdelix$finishCustomShiftSpawn(
                player, level, titan, x, y, z, 10.0, 20.0F, 2.0, 1, 100
        );
        titan.onPlayerShift(player);
    }

    @Inject(method = "spawnAttackTitan", at = @At(value = "HEAD"), cancellable = true)
    private static void galdelix$spawnAttack3Titan(class_3222 player,
                                                      class_3218 level,
                                                      double x,
                                                      double y,
                                                      double z,
                                                      float yaw,
                                                      CallbackInfo ci) {
        if (!player.method_5752().contains(GALDELIX_ATTACK_3_SHIFTER_TAG)) {
            return;
        }

        ci.cancel();
        if (player.method_31481() || !player.method_5805()) {
            return;
        }

        class_1297 vehicle = player.method_5854();
        if (vehicle instanceof Attack3TitanEntity) return;

        killEatingTitan(player);

        ModNetworking.spawnShiftLightning(level, x, y, z);

        Attack3TitanEntity titan = GaldeLixEntities.ATTACK_3_TITAN.method_5883(level);
        if (titan == null) {
            player.method_7353(class_2561.method_43470("Could not create Attack Titan 3"), true);
            return;
        }

        titan.method_5808(x, y, z, yaw, player.method_36455());
        titan.field_6283 = yaw;
        titan.method_5847(yaw);
        titan.setTransformationTicks(80);
        titan.method_5875(true);
        titan.setShifterUUID(player.method_5667());
        level.method_8649(titan);
        titan.spawnHitboxes();
        galdelix$finishCustomShiftSpawn(
                player, level, titan, x, y, z, 10.0, 20.0F, 2.0, 1, 100
        );
        titan.onPlayerShift(player);
    }

    @Inject(method = "spawnAttackTitan", at = @At(value = "HEAD"), cancellable = true)
    private static void galdelix$spawnAttack4Titan(class_3222 player,
                                                      class_3218 level,
                                                      double x,
                                                      double y,
                                                      double z,
                                                      float yaw,
                                                      CallbackInfo ci) {
        if (!player.method_5752().contains(GALDELIX_ATTACK_4_SHIFTER_TAG)) {
            return;
        }

        ci.cancel();
        if (player.method_31481() || !player.method_5805()) {
            return;
        }

        class_1297 vehicle = player.method_5854();
        if (vehicle instanceof Attack4TitanEntity) return;

        killEatingTitan(player);

        ModNetworking.spawnShiftLightning(level, x, y, z);

        Attack4TitanEntity titan = GaldeLixEntities.ATTACK_4_TITAN.method_5883(level);
        if (titan == null) {
            player.method_7353(class_2561.method_43470("Could not create Attack Titan 4"), true);
            return;
        }

        titan.method_5808(x, y, z, yaw, player.method_36455());
        titan.field_6283 = yaw;
        titan.method_5847(yaw);
        titan.setTransformationTicks(80);
        titan.method_5875(true);
        titan.setShifterUUID(player.method_5667());
        level.method_8649(titan);
        titan.spawnHitboxes();
        galdelix$finishCustomShiftSpawn(
                player, level, titan, x, y, z, 10.0, 20.0F, 2.0, 1, 100
        );
        titan.onPlayerShift(player);
    }

    /**
     * The Beast 2 spawn differs from the founding values only in sound type 4.
     */
    @Inject(method = "spawnAttackTitan", at = @At(value = "HEAD"), cancellable = true)
    private static void galdelix$spawnBeast2Titan(class_3222 player,
                                                    class_3218 level,
                                                    double x,
                                                    double y,
                                                    double z,
                                                    float yaw,
                                                    CallbackInfo ci) {
        if (!player.method_5752().contains(GALDELIX_BEAST_2_SHIFTER_TAG)) {
            return;
        }

        ci.cancel();
        if (player.method_31481() || !player.method_5805()) {
            return;
        }

        class_1297 vehicle = player.method_5854();
        if (vehicle instanceof Beast2TitanEntity) return;

        killEatingTitan(player);

        ModNetworking.spawnShiftLightning(level, x, y, z);

        Beast2TitanEntity titan = GaldeLixEntities.BEAST_2_TITAN.method_5883(level);
        if (titan == null) {
            player.method_7353(class_2561.method_43470("Could not create Beast Titan 2"), true);
            return;
        }

        titan.method_5808(x, y, z, yaw, player.method_36455());
        titan.field_6283 = yaw;
        titan.method_5847(yaw);
        titan.setTransformationTicks(80);
        titan.method_5875(true);
        titan.setShifterUUID(player.method_5667());
        level.method_8649(titan);
        titan.spawnHitboxes();
        galdelix$finishCustomShiftSpawn(
                player, level, titan, x, y, z, 10.0, 20.0F, 2.0, 4, 100
        );
        titan.onPlayerShift(player);
    }

    /**
     * The supporter Beast combines the supporter gate, the liveness checks and the already-riding
     * check into one early return.
     */
    @Inject(method = "spawnAttackTitan", at = @At(value = "HEAD"), cancellable = true)
    private static void galdelix$spawnSupporterBeastTitan(class_3222 player,
                                                      class_3218 level,
                                                      double x,
                                                      double y,
                                                      double z,
                                                      float yaw,
                                                      CallbackInfo ci) {
        if (!player.method_5752().contains(GALDELIX_SUPPORTER_BEAST_SHIFTER_TAG)) {
            return;
        }

        ci.cancel();
        if (!SupporterUtil.canUseSupporterTitan(player)) {
            player.method_43502(SupporterUtil.supporterOnlyMessage(), false);
            return;
        }
        if (player.method_31481() || !player.method_5805()
                || player.method_5854() instanceof SupporterBeastTitanEntity) {
            return;
        }

        killEatingTitan(player);

        ModNetworking.spawnShiftLightning(level, x, y, z);

        // The support_catbeast_real_cat_form tag chooses between two entity types. Both must yield
        // a SupporterBeastTitanEntity, because the result is assigned to that type.
        SupporterBeastTitanEntity titan = player.method_5752().contains(
                "support_catbeast_real_cat_form")
                ? GaldeLixEntities.SUPPORTER_REAL_CAT_BEAST_TITAN.method_5883(level)
                : GaldeLixEntities.SUPPORTER_BEAST_TITAN.method_5883(level);
        if (titan == null) {
            player.method_7353(class_2561.method_43470("Could not create Beast Titan"), true);
            return;
        }

        titan.method_5808(x, y, z, yaw, player.method_36455());
        titan.field_6283 = yaw;
        titan.method_5847(yaw);
        titan.setTransformationTicks(80);
        titan.method_5875(true);
        titan.setShifterUUID(player.method_5667());
        level.method_8649(titan);
        titan.spawnHitboxes();
        galdelix$finishCustomShiftSpawn(
                player, level, titan, x, y, z, 10.0, 20.0F, 2.0, 4, 100
        );
        titan.onPlayerShift(player);
    }

    @Inject(method = "spawnAttackTitan", at = @At(value = "HEAD"), cancellable = true)
    private static void galdelix$spawnFounding2Titan(class_3222 player,
                                                      class_3218 level,
                                                      double x,
                                                      double y,
                                                      double z,
                                                      float yaw,
                                                      CallbackInfo ci) {
        if (!player.method_5752().contains(GALDELIX_FOUNDING_2_SHIFTER_TAG)) {
            return;
        }

        ci.cancel();
        if (player.method_31481() || !player.method_5805()) {
            return;
        }

        class_1297 vehicle = player.method_5854();
        if (vehicle instanceof Founding2TitanEntity) return;

        killEatingTitan(player);

        ModNetworking.spawnShiftLightning(level, x, y, z);

        Founding2TitanEntity titan = GaldeLixEntities.FOUNDING_2_TITAN.method_5883(level);
        if (titan == null) {
            player.method_7353(class_2561.method_43470("Could not create Founding Titan 2"), true);
            return;
        }

        titan.method_5808(x, y, z, yaw, player.method_36455());
        titan.field_6283 = yaw;
        titan.method_5847(yaw);
        titan.setTransformationTicks(80);
        titan.method_5875(true);
        titan.setShifterUUID(player.method_5667());
        level.method_8649(titan);
        titan.spawnHitboxes();
        galdelix$finishCustomShiftSpawn(
                player, level, titan, x, y, z, 10.0, 20.0F, 2.0, 1, 100
        );
        titan.onPlayerShift(player);
    }

    /**
     * One handler serves two tags. support_warhammer wins when both are present, and only that
     * variant needs supporter access.
     */
    @Inject(method = "spawnAttackTitan", at = @At(value = "HEAD"), cancellable = true)
    private static void galdelix$spawnWarhammer2Titan(class_3222 player,
                                                       class_3218 level,
                                                       double x,
                                                       double y,
                                                       double z,
                                                       float yaw,
                                                       CallbackInfo ci) {
        // For example, a set holding only warhammer_2 gives useWarhammer3 false, passes the second
        // check and skips the supporter gate.
        boolean useWarhammer3 = player.method_5752().contains(GALDELIX_WARHAMMER_3_SHIFTER_TAG);
        if (!useWarhammer3 && !player.method_5752().contains(GALDELIX_WARHAMMER_2_SHIFTER_TAG)) {
            return;
        }

        ci.cancel();
        if (useWarhammer3 && !SupporterUtil.canUseSupporterTitan(player)) {
            player.method_43502(SupporterUtil.supporterOnlyMessage(), false);
            return;
        }
        if (player.method_31481() || !player.method_5805()) {
            return;
        }

        class_1297 vehicle = player.method_5854();
        // Either variant counts as already riding, since both are checked as
        // Warhammer2TitanEntity.
        if (vehicle instanceof Warhammer2TitanEntity) return;

        killEatingTitan(player);

        ModNetworking.spawnShiftLightning(level, x, y, z);

        Warhammer2TitanEntity titan = useWarhammer3
                ? GaldeLixEntities.WARHAMMER_3_TITAN.method_5883(level)
                : GaldeLixEntities.WARHAMMER_2_TITAN.method_5883(level);
        if (titan == null) {
            player.method_7353(class_2561.method_43470(
                    "Could not create Warhammer Titan " + (useWarhammer3 ? "3" : "2")), true);
            return;
        }

        titan.method_5808(x, y, z, yaw, player.method_36455());
        titan.field_6283 = yaw;
        titan.method_5847(yaw);
        titan.setTransformationTicks(80);
        titan.method_5875(true);
        titan.setShifterUUID(player.method_5667());
        level.method_8649(titan);
        titan.spawnHitboxes();
        // The crystal shell is created after the hitboxes and before the explosion, at the spawn
        // point and tied to the player's method_5667.
        titan.spawnCrystalShell(x, y, z, player.method_5667());
        // Warhammer values: radius 8, damage 18, knockback 1.8, sound type 5.
        galdelix$finishCustomShiftSpawn(
                player, level, titan, x, y, z, 8.0, 18.0F, 1.8, 5, 100
        );
        titan.onPlayerShift(player);
    }

    /**
     * The Colossal variants use the largest blast: radius 20, damage 30, knockback 3 and 155
     * effect ticks, with 95 transformation ticks.
     */
    @Inject(method = "spawnAttackTitan", at = @At(value = "HEAD"), cancellable = true)
    private static void galdelix$spawnErenColossalTitan(class_3222 player,
                                                          class_3218 level,
                                                          double x,
                                                          double y,
                                                          double z,
                                                          float yaw,
                                                          CallbackInfo ci) {
        if (!player.method_5752().contains(GALDELIX_EREN_COLOSSAL_SHIFTER_TAG)) {
            return;
        }

        ci.cancel();
        if (player.method_31481() || !player.method_5805()) {
            return;
        }

        class_1297 vehicle = player.method_5854();
        if (vehicle instanceof ErenColossalTitanEntity) return;

        killEatingTitan(player);

        ModNetworking.spawnShiftLightning(level, x, y, z);

        ErenColossalTitanEntity titan = GaldeLixEntities.EREN_COLOSSAL_TITAN.method_5883(level);
        if (titan == null) {
            player.method_7353(class_2561.method_43470("Could not create Eren Colossal Titan"), true);
            return;
        }

        titan.method_5808(x, y, z, yaw, player.method_36455());
        titan.field_6283 = yaw;
        titan.method_5847(yaw);
        titan.setTransformationTicks(95);
        titan.method_5875(true);
        titan.setShifterUUID(player.method_5667());
        level.method_8649(titan);
        titan.spawnHitboxes();
        // Sound type 6 is sent unless the player holds titan_stealth, in which case 0 is sent.
        // This changes only the client payload, not the explosion.
        galdelix$finishCustomShiftSpawn(
                player, level, titan, x, y, z, 20.0, 30.0F, 3.0,
                player.method_5752().contains("titan_stealth") ? 0 : 6,
                155
        );
        titan.onPlayerShift(player);
    }

    /**
     * Armin Colossal mirrors the Eren Colossal handler, including the titan_stealth sound rule.
     */
    @Inject(method = "spawnAttackTitan", at = @At(value = "HEAD"), cancellable = true)
    private static void galdelix$spawnArminColossalTitan(class_3222 player,
                                                           class_3218 level,
                                                           double x,
                                                           double y,
                                                           double z,
                                                           float yaw,
                                                           CallbackInfo ci) {
        if (!player.method_5752().contains(GALDELIX_ARMIN_COLOSSAL_SHIFTER_TAG)) {
            return;
        }

        ci.cancel();
        if (player.method_31481() || !player.method_5805()) {
            return;
        }

        class_1297 vehicle = player.method_5854();
        if (vehicle instanceof ArminColossalTitanEntity) return;

        killEatingTitan(player);

        ModNetworking.spawnShiftLightning(level, x, y, z);

        ArminColossalTitanEntity titan = GaldeLixEntities.ARMIN_COLOSSAL_TITAN.method_5883(level);
        if (titan == null) {
            player.method_7353(class_2561.method_43470("Could not create Armin Colossal Titan"), true);
            return;
        }

        titan.method_5808(x, y, z, yaw, player.method_36455());
        titan.field_6283 = yaw;
        titan.method_5847(yaw);
        titan.setTransformationTicks(95);
        titan.method_5875(true);
        titan.setShifterUUID(player.method_5667());
        level.method_8649(titan);
        titan.spawnHitboxes();
        galdelix$finishCustomShiftSpawn(
                player, level, titan, x, y, z, 20.0, 30.0F, 3.0,
                player.method_5752().contains("titan_stealth") ? 0 : 6,
                155
        );
        titan.onPlayerShift(player);
    }

    /**
     * Falco Jaw uses the small Fish-sized spawn values and adds a wing-form choice.
     */
    @Inject(method = "spawnAttackTitan", at = @At(value = "HEAD"), cancellable = true)
    private static void galdelix$spawnFalcoJawTitan(class_3222 player,
                                                      class_3218 level,
                                                      double x,
                                                      double y,
                                                      double z,
                                                      float yaw,
                                                      CallbackInfo ci) {
        if (!player.method_5752().contains(GALDELIX_FALCO_JAW_SHIFTER_TAG)) {
            return;
        }

        ci.cancel();
        if (player.method_31481() || !player.method_5805()) {
            return;
        }

        if (player.method_5854() instanceof FalcoJawTitanEntity) {
            return;
        }

        killEatingTitan(player);
        ModNetworking.spawnShiftLightning(level, x, y, z);

        FalcoJawTitanEntity titan = GaldeLixEntities.FALCO_JAW_TITAN.method_5883(level);
        if (titan == null) {
            player.method_7353(class_2561.method_43470("Could not create Falco Jaw Titan"), true);
            return;
        }

        // The winged form is set from the falco_jaw_wing_form tag before the entity is positioned
        // and passed to method_8649.
        titan.setWingedForm(player.method_5752().contains(
                "falco_jaw_wing_form"));
        titan.method_5808(x, y, z, yaw, player.method_36455());
        titan.field_6283 = yaw;
        titan.method_5847(yaw);
        titan.setTransformationTicks(80);
        titan.method_5875(true);
        titan.setShifterUUID(player.method_5667());
        level.method_8649(titan);
        titan.spawnHitboxes();
        galdelix$finishCustomShiftSpawn(
                player, level, titan, x, y, z, 6.0, 10.0F, 1.0, 0, 100
        );
        titan.onPlayerShift(player);
    }

    /**
     * Frieda follows the founding pattern with the default spawn values.
     */
    @Inject(method = "spawnAttackTitan", at = @At(value = "HEAD"), cancellable = true)
    private static void galdelix$spawnFriedaTitan(class_3222 player,
                                                    class_3218 level,
                                                    double x,
                                                    double y,
                                                    double z,
                                                    float yaw,
                                                    CallbackInfo ci) {
        if (!player.method_5752().contains(GALDELIX_FRIEDA_SHIFTER_TAG)) {
            return;
        }

        ci.cancel();
        if (player.method_31481() || !player.method_5805()) {
            return;
        }

        if (player.method_5854() instanceof FriedaTitanEntity) {
            return;
        }

        killEatingTitan(player);

        ModNetworking.spawnShiftLightning(level, x, y, z);

        FriedaTitanEntity titan = GaldeLixEntities.FRIEDA_TITAN.method_5883(level);
        if (titan == null) {
            player.method_7353(class_2561.method_43470("Could not create Frieda Titan"), true);
            return;
        }

        titan.method_5808(x, y, z, yaw, player.method_36455());
        titan.field_6283 = yaw;
        titan.method_5847(yaw);
        titan.setTransformationTicks(80);
        titan.method_5875(true);
        titan.setShifterUUID(player.method_5667());
        level.method_8649(titan);
        titan.spawnHitboxes();
        galdelix$finishCustomShiftSpawn(
                player, level, titan, x, y, z, 10.0, 20.0F, 2.0, 1, 100
        );
        titan.onPlayerShift(player);
    }

    /**
     * Hooked to both spawnFemaleTitan and spawnAttackTitan, because the power checks above can
     * route the support_femalewolf tag through either.
     */
    @Inject(
            method = {"spawnFemaleTitan", "spawnAttackTitan"},
            at = @At("HEAD"),
            cancellable = true
    )
    private static void galdelix$spawnFemaleWolf(class_3222 player,
                                                   class_3218 level,
                                                   double x,
                                                   double y,
                                                   double z,
                                                   float yaw,
                                                   CallbackInfo ci) {
        if (!player.method_5752().contains("support_femalewolf")) {
            return;
        }

        ci.cancel();
        if (!SupporterUtil.canUseSupporterTitan(player)) {
            player.method_43502(SupporterUtil.supporterOnlyMessage(), false);
            return;
        }
        // The already-riding check tests FemaleTitanEntity, so riding any entity of that type ends
        // the request.
        if (player.method_31481() || !player.method_5805()
                || player.method_5854() instanceof FemaleTitanEntity) {
            return;
        }

        // Here the entity is created before killEatingTitan and the lightning. A null result
        // returns with no side effects and no message, unlike the other handlers.
        FemaleWolfTitanEntity titan = GaldeLixEntities
                .FEMALE_WOLF_TITAN
                .method_5883(level);
        if (titan == null) {
            return;
        }

        killEatingTitan(player);
        ModNetworking.spawnShiftLightning(level, x, y, z);

        titan.method_5808(x, y, z, yaw, player.method_36455());
        titan.field_6283 = yaw;
        titan.method_5847(yaw);
        titan.setTransformationTicks(80);
        titan.method_5875(true);
        titan.setShifterUUID(player.method_5667());
        level.method_8649(titan);
        titan.spawnHitboxes();
        // Female Wolf uses the default blast values with sound type 3.
        galdelix$finishCustomShiftSpawn(
                player, level, titan, x, y, z, 10.0, 20.0F, 2.0, 3, 100
        );
        titan.onPlayerShift(player);
    }

    /**
     * The Levi handler is supporter-gated. Its entity is the LeviTitanEntity that the
     * levi_odm_blades ability checks for.
     */
    @Inject(method = "spawnAttackTitan", at = @At(value = "HEAD"), cancellable = true)
    private static void galdelix$spawnLeviTitan(class_3222 player,
                                                  class_3218 level,
                                                  double x,
                                                  double y,
                                                  double z,
                                                  float yaw,
                                                  CallbackInfo ci) {
        if (!player.method_5752().contains(GALDELIX_LEVI_SHIFTER_TAG)) {
            return;
        }

        ci.cancel();
        if (!SupporterUtil.canUseSupporterTitan(player)) {
            player.method_43502(SupporterUtil.supporterOnlyMessage(), false);
            return;
        }
        if (player.method_31481() || !player.method_5805()
                || player.method_5854() instanceof LeviTitanEntity) {
            return;
        }

        killEatingTitan(player);
        ModNetworking.spawnShiftLightning(level, x, y, z);

        LeviTitanEntity titan = GaldeLixEntities.LEVI_TITAN.method_5883(level);
        if (titan == null) {
            player.method_7353(class_2561.method_43470("Could not create Levi Titan"), true);
            return;
        }

        titan.method_5808(x, y, z, yaw, player.method_36455());
        titan.field_6283 = yaw;
        titan.method_5847(yaw);
        titan.setTransformationTicks(80);
        titan.method_5875(true);
        titan.setShifterUUID(player.method_5667());
        level.method_8649(titan);
        titan.spawnHitboxes();
        galdelix$finishCustomShiftSpawn(
                player, level, titan, x, y, z, 10.0, 20.0F, 2.0, 1, 100
        );
        titan.onPlayerShift(player);
    }

    /**
     * Wildmutt is supporter-gated and uses the small spawn values.
     */
    @Inject(method = "spawnAttackTitan", at = @At(value = "HEAD"), cancellable = true)
    private static void galdelix$spawnWildmuttTitan(class_3222 player,
                                                      class_3218 level,
                                                      double x,
                                                      double y,
                                                      double z,
                                                      float yaw,
                                                      CallbackInfo ci) {
        if (!player.method_5752().contains(GALDELIX_WILDMUTT_SHIFTER_TAG)) {
            return;
        }

        ci.cancel();
        if (!SupporterUtil.canUseSupporterTitan(player)) {
            player.method_43502(SupporterUtil.supporterOnlyMessage(), false);
            return;
        }
        if (player.method_31481() || !player.method_5805()
                || player.method_5854() instanceof WildmuttTitanEntity) {
            return;
        }

        killEatingTitan(player);
        ModNetworking.spawnShiftLightning(level, x, y, z);

        WildmuttTitanEntity titan = GaldeLixEntities.WILDMUTT_TITAN.method_5883(level);
        if (titan == null) {
            player.method_7353(class_2561.method_43470("Could not create Wildmutt Titan"), true);
            return;
        }

        titan.method_5808(x, y, z, yaw, player.method_36455());
        titan.field_6283 = yaw;
        titan.method_5847(yaw);
        titan.setTransformationTicks(80);
        titan.method_5875(true);
        titan.setShifterUUID(player.method_5667());
        level.method_8649(titan);
        titan.spawnHitboxes();
        galdelix$finishCustomShiftSpawn(
                player, level, titan, x, y, z, 6.0, 10.0F, 1.0, 0, 100
        );
        titan.onPlayerShift(player);
    }

    /**
     * Ymir Founding follows the founding pattern with the default spawn values.
     */
    @Inject(method = "spawnAttackTitan", at = @At(value = "HEAD"), cancellable = true)
    private static void galdelix$spawnYmirFoundingTitan(class_3222 player,
                                                          class_3218 level,
                                                          double x,
                                                          double y,
                                                          double z,
                                                          float yaw,
                                                          CallbackInfo ci) {
        if (!player.method_5752().contains(GALDELIX_YMIR_FOUNDING_SHIFTER_TAG)) {
            return;
        }

        ci.cancel();
        if (player.method_31481() || !player.method_5805()) {
            return;
        }

        if (player.method_5854() instanceof YmirFoundingTitanEntity) {
            return;
        }

        killEatingTitan(player);
        ModNetworking.spawnShiftLightning(level, x, y, z);

        YmirFoundingTitanEntity titan = GaldeLixEntities.YMIR_FOUNDING_TITAN
                .method_5883(level);
        if (titan == null) {
            player.method_7353(class_2561.method_43470("Could not create Ymir Founding Titan"), true);
            return;
        }

        titan.method_5808(x, y, z, yaw, player.method_36455());
        titan.field_6283 = yaw;
        titan.method_5847(yaw);
        titan.setTransformationTicks(80);
        titan.method_5875(true);
        titan.setShifterUUID(player.method_5667());
        level.method_8649(titan);
        titan.spawnHitboxes();
        galdelix$finishCustomShiftSpawn(
                player, level, titan, x, y, z, 10.0, 20.0F, 2.0, 1, 100
        );
        titan.onPlayerShift(player);
    }

    /**
     * Rod Reiss is supporter-gated and combines the Colossal-sized blast with sound type 0.
     */
    @Inject(method = "spawnAttackTitan", at = @At(value = "HEAD"), cancellable = true)
    private static void galdelix$spawnRodReissTitan(class_3222 player,
                                                      class_3218 level,
                                                      double x,
                                                      double y,
                                                      double z,
                                                      float yaw,
                                                      CallbackInfo ci) {
        if (!player.method_5752().contains(GALDELIX_ROD_REISS_SHIFTER_TAG)) {
            return;
        }

        ci.cancel();
        if (!SupporterUtil.canUseSupporterTitan(player)) {
            player.method_43502(SupporterUtil.supporterOnlyMessage(), false);
            return;
        }
        if (player.method_31481() || !player.method_5805()) {
            return;
        }

        if (player.method_5854() instanceof RodReissTitanEntity) {
            return;
        }

        killEatingTitan(player);
        ModNetworking.spawnShiftLightning(level, x, y, z);

        RodReissTitanEntity titan = GaldeLixEntities.ROD_REISS_TITAN
                .method_5883(level);
        if (titan == null) {
            player.method_7353(class_2561.method_43470("Could not create Rod Reiss Titan"), true);
            return;
        }

        titan.method_5808(x, y, z, yaw, player.method_36455());
        titan.field_6283 = yaw;
        titan.method_5847(yaw);
        titan.setTransformationTicks(80);
        titan.method_5875(true);
        titan.setShifterUUID(player.method_5667());
        level.method_8649(titan);
        titan.spawnHitboxes();
        // Radius 20, damage 30, knockback 3, sound type 0 and 155 effect ticks, while the
        // transformation stays at the default 80 ticks.
        galdelix$finishCustomShiftSpawn(
                player, level, titan, x, y, z, 20.0, 30.0F, 3.0, 0, 155
        );
        titan.onPlayerShift(player);
    }

    /**
     * Rewrites ModNetworking's maximum on every return. The maximum becomes max(1, native × skill
     * multiplier + family bonus). The result is stored in playerMaxStamina, and any current
     * stamina above it is lowered to it.
     */
    @Inject(method = "getMaxStaminaForPlayer", at = @At("RETURN"), cancellable = true)
    private static void galdelix$applyMaximumStamina(class_3222 player,
                                                       CallbackInfoReturnable<Float> cir) {
        // The native value is raised to at least 1 before scaling, so a native result of 0 is
        // treated as 1.
        float dannyMaximum = Math.max(1.0F, cir.getReturnValue());
        double skillMultiplier = Math.max(0.0D, SkillProgressionHandler.shifter(player)
                .maximumStaminaMultiplier);
        float familyBonus = FamilyStaminaBonus.getStaminaBonus(
                PlayerFamilyData.get(player).getFamily());
        // Example: native 2000, multiplier 1.2, family bonus 150 gives 2550. A multiplier of 0
        // with no bonus gives max(1, 0) = 1.
        float adjustedMaximum = Math.max(1.0F, (float) (dannyMaximum * skillMultiplier) + familyBonus);
        // Every caller of getMaxStaminaForPlayer, including the drain and fill hooks and the
        // stamina tick redirect, updates this cache as a side effect.
        playerMaxStamina.put(player.method_5667(), adjustedMaximum);
        Float currentStamina = playerStamina.get(player.method_5667());
        // Only an existing entry is lowered. With the 2550 maximum above, a stored 2600 becomes
        // 2550, and a missing entry stays missing.
        if (currentStamina != null && currentStamina > adjustedMaximum) {
            playerStamina.put(player.method_5667(), adjustedMaximum);
        }
        cir.setReturnValue(adjustedMaximum);
    }

    /**
     * Takes over drainStamina only for online players with skill progression enabled. With no
     * server, no matching player or progression disabled, the native drain runs unchanged.
     */
    @Inject(method = "drainStamina", at = @At("HEAD"), cancellable = true)
    private static void galdelix$scaleDirectActionCost(UUID playerUUID,
                                                        float amount,
                                                        CallbackInfo ci) {
        MinecraftServer server = ServerStorage.getServer();
        class_3222 player = server == null ? null : server.method_3760().method_14602(playerUUID);
        if (player == null || !SkillProgressionHandler.isEnabled(player)) {
            return;
        }

        // Cancelled before the immunity check, so a beast-immune player loses nothing and the
        // native drain never runs.
        ci.cancel();
        if (ModNetworking.isBeastStaminaImmune(playerUUID)) {
            return;
        }
        // Calling getMaxStaminaForPlayer refreshes the cached maximum and caps current stamina
        // before the drain is applied.
        float maximum = ModNetworking.getMaxStaminaForPlayer(player);
        // With no stored stamina the player is treated as full. A 2000 maximum with no entry
        // starts the drain from 2000.
        float current = playerStamina.getOrDefault(playerUUID, maximum);
        float scaledAmount = galdelix$scaleStateOrActionCost(amount, player);
        // Example: current 500, amount 100, multiplier 0.5 gives 450. An amount larger than
        // current stamina leaves 0, not a negative value.
        playerStamina.put(playerUUID, Math.max(0.0F, current - scaledAmount));
    }

    /**
     * Replaces the whole body of fillStamina. Current and maximum stamina are both set to the
     * computed maximum, and online players get a StaminaSyncPayload.
     */
    @Overwrite
    public static void fillStamina(UUID playerUUID) {
        MinecraftServer server = ServerStorage.getServer();
        class_3222 player = server == null ? null : server.method_3760().method_14602(playerUUID);
        // An offline player keeps the cached maximum, or 2000 if none is cached. An online player
        // gets the adjusted maximum, which also refreshes the cache.
        float maximum = player == null
                ? playerMaxStamina.getOrDefault(playerUUID, 2000.0F)
                : ModNetworking.getMaxStaminaForPlayer(player);
        playerMaxStamina.put(playerUUID, maximum);
        playerStamina.put(playerUUID, maximum);
        if (player != null) {
            // The sync payload sends the maximum as both values, since stamina is now full.
            // Offline players only have the maps updated.
            ServerPlayNetworking.send(player, new StaminaSyncPayload(maximum, maximum));
        }
    }
}
