/*
 * Decides which injuries, if any, a player receives from one damage event and stores them on the
 * player's medical profile. evaluate takes the cause from the current MedicalDamageContext impact
 * when there is one, and otherwise from classify. It then applies exclusion and chance gates and
 * resolves a body part. chooseInjuries builds Blueprint records, and evaluate turns each into an
 * InjuryInstance handed to profile.addInjury. Gunshots and titan bites skip the minimum-damage
 * floor and the random chance roll. Every tuning number is read from GaldeLixConfig.server.medical
 * on each call, and the class keeps no state of its own.
 */
package net.galdelix.medical;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_3532;
import net.minecraft.class_5819;
import net.minecraft.class_7923;
import net.minecraft.class_8103;
import net.galdelix.GaldeLixConfig;
import net.galdelix.GaldeLixMod;
import net.galdelix.util.TitanUtil;

public final class InjuryEngine {
    private InjuryEngine() {}

    /**
     * Returns an unmodifiable list of what addInjury returned, or an empty list when any gate
     * rejects the hit; incomingDamage is used only in the debug log line.
     */
    public static List<InjuryInstance> evaluate(class_1657 target, class_1282 source, float incomingDamage, float postMitigationDamage) {
        GaldeLixConfig.MedicalConfig config = GaldeLixConfig.server.medical;
        // A null context means no impact was recorded for this hit, so the cause comes from
        // classify and the hit location stays null.
        MedicalDamageContext.Impact context = MedicalDamageContext.current().orElse(null);
        // Negative post-mitigation damage counts as zero, so it can never pass the damage
        // thresholds below.
        float damage = Math.max(0.0F, postMitigationDamage);
        DamageCause cause = context != null ? context.cause() : classify(target, source, damage);
        // These two causes bypass the field_42242 tag gate, the minimum-damage gate and the chance
        // roll below.
        boolean deterministicTitanHit = cause == DamageCause.GUNSHOT || cause == DamageCause.TITAN_BITE;
        // The cause is computed before this check, so classify runs even for hits that are
        // rejected here.
        if (!MedicalManager.isSystemEnabled() || target.method_7337() || target.method_7325()) return List.of();
        if (source.method_48789(class_8103.field_42242) && !deterministicTitanHit) return List.of();
        // A player riding a titan mount takes injuries from that hit only when it is a bite.
        if (target.method_5854() instanceof class_1309 mount && TitanUtil.isTitan(mount) && cause != DamageCause.TITAN_BITE) return List.of();
        // For example, with minimumInjuryDamage 4, a 3-damage hit is dropped here unless it is a
        // gunshot or bite.
        if (!deterministicTitanHit && damage < config.minimumInjuryDamage) return List.of();

        class_5819 random = target.method_59922();
        if (!deterministicTitanHit) {
            // Chance grows linearly above the floor; for example, base 0.1, floor 4,
            // damageChancePerHeart 0.05 and damage 10 give 0.1 + 6 × 0.05 = 0.4.
            double chance = config.baseInjuryChance + Math.max(0.0, damage - config.minimumInjuryDamage) * config.damageChancePerHeart;
            // Damage at or above the lethal threshold raises the chance to at least 0.92, but
            // never lowers a higher computed chance.
            if (damage >= config.lethalDamageThreshold) chance = Math.max(chance, 0.92);
            // The chance goes to method_15350 with limits 0.0 and 1.0, and a roll from
            // method_43058 at or above the result means no injury.
            if (random.method_43058() >= class_3532.method_15350(chance, 0.0, 1.0)) return List.of();
        }

        class_243 hit = context == null ? null : context.hitLocation();
        // The resolver receives a null hit location whenever no impact context exists.
        BodyPart part = BodyPartDamageResolver.resolve(target, source, cause, hit, random);
        // This base severity feeds chooseInjuries; some branches replace it with fixed severities.
        InjurySeverity base = severityForDamage(damage, config);
        MedicalProfile profile = PlayerMedicalData.get(target);
        // A bite on a missing limb is moved to an intact limb, or to the torso, before the
        // cooldown check.
        if (cause == DamageCause.TITAN_BITE) part = preferIntactBiteTarget(profile, part, random);
        // This timestamp is shared by the bite cooldown test and the critical deadlines below.
        long now = System.currentTimeMillis();
        if (cause == DamageCause.TITAN_BITE) {
            // Only one bite injury per cooldown window
            long cooldownMillis = Math.round(config.titanBiteInjuryCooldownSeconds * 1000.0);
            // The scan covers every injury in the profile, whatever its body part, so a recent
            // bite anywhere blocks a new one.
            boolean recentSameBite = profile.allInjuries().stream()
                .anyMatch(existing -> existing.cause() == DamageCause.TITAN_BITE && now - existing.createdAtEpochMs() < cooldownMillis);
            if (recentSameBite) return List.of();
        }
        List<Blueprint> blueprints = chooseInjuries(part, cause, base, damage, random, config);
        List<InjuryInstance> created = new ArrayList<>();
        for (Blueprint blueprint : blueprints) {
            // A blueprint can raise an injury above its type's default severity but never lower it
            // below that default.
            InjurySeverity severity = maxSeverity(blueprint.severity(), blueprint.type().defaultSeverity());
            // Only lethal injuries get a deadline; for example, criticalTimerSeconds 30 gives now
            // + 30000 ms, while all others store 0.
            long deadline = severity == InjurySeverity.LETHAL ? now + config.criticalTimerSeconds * 1000L : 0L;
            // Pain is the blueprint pain plus damage times painPerDamage, passed to method_15363
            // with 1 and 100; for example, 52 + 10 × 2 = 72.
            InjuryInstance injury = new InjuryInstance(blueprint.type(), severity, blueprint.part(), cause,
                class_3532.method_15363(blueprint.pain() + damage * (float) config.painPerDamage, 1.0F, 100.0F),
                blueprint.externalBleeding(), blueprint.internalBleeding(), blueprint.lodgedBullet(), deadline);
            // The instance that addInjury returns is collected, rather than the one built on the
            // previous line.
            created.add(profile.addInjury(injury));
        }
        if (config.debugLogging && !created.isEmpty()) {
            GaldeLixMod.LOGGER.info("Medical injury roll: target={}, incoming={}, confirmed={}, cause={}, region={}, injuries={}",
                target.method_5477().getString(), incomingDamage, damage, cause, part, created.stream().map(i -> i.type().id()).toList());
        }
        return List.copyOf(created);
    }

    /**
     * The first matching rule wins, so fall, fire and explosion tags take priority over any titan
     * or weapon attacker.
     */
    private static DamageCause classify(class_1657 target, class_1282 source, float amount) {
        // Fall-tagged damage becomes ODM_COLLISION when method_37268 of the target's method_18798
        // exceeds 1.6, and FALL otherwise.
        if (source.method_48789(class_8103.field_42250)) return target.method_18798().method_37268() > 1.6 ? DamageCause.ODM_COLLISION : DamageCause.FALL;
        if (source.method_48789(class_8103.field_42246)) return DamageCause.FIRE;
        if (source.method_48789(class_8103.field_42249)) return DamageCause.EXPLOSION;
        class_1297 attacker = source.method_5529();
        // The titan is the attacker itself when it is a titan, or the titan that an attacking
        // player is riding.
        class_1309 titan = attacker instanceof class_1309 living && TitanUtil.isTitan(living) ? living
            : attacker instanceof class_1657 player && player.method_5854() instanceof class_1309 mount && TitanUtil.isTitan(mount) ? mount : null;
        if (titan != null) {
            // Locale.ROOT keeps the lowercase conversion independent of the default locale, so the
            // substring checks match reliably.
            String name = source.method_5525().toLowerCase(Locale.ROOT);
            // Bite-like damage keys or a jaw titan both count as a bite
            String titanType = class_7923.field_41177.method_10221(titan.method_5864()).method_12832();
            if (isTitanBiteDamage(name) || titanType.contains("jaw")) return DamageCause.TITAN_BITE;
            if (name.contains("stomp")) return DamageCause.TITAN_STOMP;
            if (name.contains("grab")) return DamageCause.TITAN_GRAB;
            // Titan damage whose key names neither stomp nor grab counts as a crush at or above
            // the lethal threshold, and as a grab below it.
            return amount >= GaldeLixConfig.server.medical.lethalDamageThreshold ? DamageCause.TITAN_CRUSH : DamageCause.TITAN_GRAB;
        }
        // A living attacker's held item makes the hit SHARP when its registry path or its class's
        // simple name contains a blade-like word.
        if (attacker instanceof class_1309 living) {
            class_1799 held = living.method_6047();
            String itemId = class_7923.field_41178.method_10221(held.method_7909()).method_12832();
            String className = held.method_7909().getClass().getSimpleName().toLowerCase(Locale.ROOT);
            if (itemId.contains("blade") || itemId.contains("sword") || itemId.contains("sabre")
                || className.contains("blade") || className.contains("sword")) {
                return DamageCause.SHARP;
            }
        }
        if (source.method_48789(class_8103.field_42247)) {
            // Bullet projectile entities are gunshots; other projectiles such as arrows are sharp
            String projectile = source.method_5526() == null ? "" : source.method_5526().getClass().getSimpleName().toLowerCase(Locale.ROOT);
            return projectile.contains("apgprojectile") || projectile.contains("bullet") ? DamageCause.GUNSHOT : DamageCause.SHARP;
        }
        // Anything unmatched is BLUNT, which falls to the default branch of chooseInjuries.
        return DamageCause.BLUNT;
    }


    /**
     * Substring matches against the lowercased damage key, so any key that contains one of these
     * words counts.
     */
    private static boolean isTitanBiteDamage(String damageKey) {
        return damageKey.contains("bite")
            || damageKey.contains("devour")
            || damageKey.contains("titan_food")
            || damageKey.contains("titan_torn");
    }

    /**
     * Returns the hit unchanged unless it is a missing limb. For example, with the left arm
     * missing and the other three limbs intact, method_43048(3) picks one of them with equal
     * weight.
     */
    private static BodyPart preferIntactBiteTarget(MedicalProfile profile, BodyPart hit, class_5819 random) {
        if (!hit.isLimb() || !profile.body(hit).missing()) return hit;
        List<BodyPart> intactLimbs = new ArrayList<>();
        for (BodyPart limb : List.of(BodyPart.LEFT_ARM, BodyPart.RIGHT_ARM, BodyPart.LEFT_LEG, BodyPart.RIGHT_LEG)) {
            if (!profile.body(limb).missing()) intactLimbs.add(limb);
        }
        // With all four limbs gone, the bite lands on the torso.
        if (intactLimbs.isEmpty()) return BodyPart.TORSO;
        return intactLimbs.get(random.method_43048(intactLimbs.size()));
    }

    /**
     * Returns one blueprint or more per cause: the impact helper always adds exactly one, and the
     * other branches add a primary injury plus optional extras gated by damage thresholds and
     * random rolls.
     */
    private static List<Blueprint> chooseInjuries(BodyPart part, DamageCause cause, InjurySeverity severity, float damage, class_5819 random, GaldeLixConfig.MedicalConfig config) {
        List<Blueprint> result = new ArrayList<>();
        switch (cause) {
            case GUNSHOT -> {
                // A gunshot always yields a lethal wound, whatever the damage, and the bullet
                // stays lodged with probability lodgedBulletChance.
                result.add(blueprint(InjuryType.GUNSHOT_WOUND, part, InjurySeverity.LETHAL, 52.0F,
                    (float) config.gunshotExternalBleedingPerSecond, (float) config.gunshotInternalBleedingPerSecond,
                    random.method_43058() < config.lodgedBulletChance));
                // An extra fracture needs severe damage, a passed roll and a non-head part.
                if (damage >= config.severeDamageThreshold && random.method_43058() < config.fractureChance && part != BodyPart.HEAD)
                    result.add(blueprint(InjuryType.BONE_FRACTURE, part, InjurySeverity.MODERATE, 38.0F, 0.0F, 0.030F, false));
            }
            case FIRE -> result.add(blueprint(InjuryType.BURN, part, severity, 20.0F, 0.0F, 0.0F, false));
            case EXPLOSION -> {
                result.add(blueprint(InjuryType.BURN, part, severity, 24.0F, 0.020F, 0.0F, false));
                if (damage >= config.severeDamageThreshold && random.method_43058() < config.concussionChance)
                    result.add(blueprint(InjuryType.CONCUSSION, BodyPart.HEAD, InjurySeverity.MODERATE, 34.0F, 0.0F, 0.0F, false));
                if (damage >= config.lethalDamageThreshold)
                    result.add(blueprint(InjuryType.INTERNAL_BLEEDING, BodyPart.TORSO, InjurySeverity.LETHAL, 48.0F, 0.0F, (float) config.internalBleedingPerSecond, false));
                if (damage >= config.dismembermentDamageThreshold && part.isLimb())
                    result.add(blueprint(InjuryType.DISMEMBERMENT, part, InjurySeverity.LETHAL, 75.0F, (float) config.dismembermentBleedingPerSecond, 0.10F, false));
            }
            // Titan grab, crush and stomp share the impact rules, with internal bleeding added at
            // lethal damage.
            case TITAN_GRAB, TITAN_CRUSH, TITAN_STOMP -> {
                chooseImpactInjuries(result, part, severity, damage, random, config, false);
                if (damage >= config.lethalDamageThreshold)
                    result.add(blueprint(InjuryType.INTERNAL_BLEEDING, BodyPart.TORSO, InjurySeverity.LETHAL, 52.0F, 0.0F, (float) config.internalBleedingPerSecond, false));
                // Crush dismemberment needs 1.25 times the usual threshold; for example, 20
                // becomes 25.
                if (cause == DamageCause.TITAN_CRUSH && damage >= config.dismembermentDamageThreshold * 1.25 && part.isLimb())
                    result.add(blueprint(InjuryType.DISMEMBERMENT, part, InjurySeverity.LETHAL, 80.0F, (float) config.dismembermentBleedingPerSecond, 0.10F, false));
            }
            case TITAN_BITE -> {
                // Bite dismemberment depends on the dedicated Titan chance, not on the damage threshold
                result.add(blueprint(InjuryType.LACERATION, part, maxSeverity(severity, InjurySeverity.MODERATE), 45.0F,
                    (float) config.lacerationBleedingPerSecond * 2.0F, 0.050F, false));
                // The torso internal-bleeding roll happens only when the dismemberment branch is
                // not taken.
                if (part.isLimb() && random.method_43058() < config.titanBiteDismembermentChance) {
                    result.add(blueprint(InjuryType.DISMEMBERMENT, part, InjurySeverity.LETHAL, 82.0F,
                        (float) config.dismembermentBleedingPerSecond, 0.12F, false));
                } else if (part == BodyPart.TORSO && random.method_43058() < config.titanBiteInternalBleedingChance) {
                    result.add(blueprint(InjuryType.INTERNAL_BLEEDING, BodyPart.TORSO, InjurySeverity.LETHAL, 52.0F,
                        0.0F, (float) config.internalBleedingPerSecond, false));
                }
            }
            case SHARP -> {
                result.add(blueprint(InjuryType.LACERATION, part, maxSeverity(severity, InjurySeverity.MODERATE), 30.0F,
                    (float) config.lacerationBleedingPerSecond, 0.0F, false));
                // At lethal damage, a sharp hit adds torso internal bleeding on a 0.38 roll.
                if (damage >= config.lethalDamageThreshold && random.method_43058() < 0.38) result.add(blueprint(InjuryType.INTERNAL_BLEEDING, BodyPart.TORSO, InjurySeverity.LETHAL, 44.0F, 0.0F, (float) config.internalBleedingPerSecond, false));
                // Sharp dismemberment needs 1.15 times the threshold; for example, 20 becomes 23.
                if (damage >= config.dismembermentDamageThreshold * 1.15 && part.isLimb()) result.add(blueprint(InjuryType.DISMEMBERMENT, part, InjurySeverity.LETHAL, 78.0F, (float) config.dismembermentBleedingPerSecond, 0.080F, false));
            }
            // Only ODM_COLLISION gets the extra fracture chance.
            case FALL, ODM_COLLISION -> chooseImpactInjuries(result, part, severity, damage, random, config, cause == DamageCause.ODM_COLLISION);
            // BLUNT and any other cause use the plain impact rules.
            default -> chooseImpactInjuries(result, part, severity, damage, random, config, false);
        }
        return result;
    }

    /**
     * Adds exactly one blueprint, checked in this priority: concussion for the head, then a
     * fracture, then a dislocation, and finally a bruise.
     */
    private static void chooseImpactInjuries(List<Blueprint> result, BodyPart part, InjurySeverity severity, float damage, class_5819 random, GaldeLixConfig.MedicalConfig config, boolean extraFracture) {
        // A head hit always concusses at severe damage; below that it needs a concussionChance
        // roll, and a miss falls through to the later checks.
        if (part == BodyPart.HEAD && (damage >= config.severeDamageThreshold || random.method_43058() < config.concussionChance)) {
            result.add(blueprint(InjuryType.CONCUSSION, BodyPart.HEAD, maxSeverity(severity, InjurySeverity.MODERATE), 34.0F, 0.0F, 0.0F, false));
            return;
        }
        // For example, with fractureChance 0.25, an ODM collision fractures on rolls below 0.37.
        if ((part.isLimb() || part == BodyPart.TORSO) && damage >= config.severeDamageThreshold && random.method_43058() < config.fractureChance + (extraFracture ? 0.12 : 0.0)) {
            result.add(blueprint(InjuryType.BONE_FRACTURE, part, maxSeverity(severity, InjurySeverity.MODERATE), 38.0F, 0.0F, 0.030F, false));
            return;
        }
        // A missed dislocation roll, or a part that is not a limb, ends in a bruise.
        if (part.isLimb() && random.method_43058() < config.dislocationChance) result.add(blueprint(InjuryType.DISLOCATION, part, severity, 25.0F, 0.0F, 0.0F, false));
        else result.add(blueprint(InjuryType.BRUISE, part, severity, 12.0F, 0.0F, 0.0F, false));
    }

    /**
     * The lethal threshold is checked first; for example, with severe 8 and lethal 16, damage 10
     * gives MODERATE and damage 16 gives LETHAL.
     */
    private static InjurySeverity severityForDamage(float amount, GaldeLixConfig.MedicalConfig config) {
        if (amount >= config.lethalDamageThreshold) return InjurySeverity.LETHAL;
        if (amount >= config.severeDamageThreshold) return InjurySeverity.MODERATE;
        return InjurySeverity.MINOR;
    }

    /**
     * Ranks severity by enum declaration order, and returns a on a tie.
     */
    private static InjurySeverity maxSeverity(InjurySeverity a, InjurySeverity b) { return a.ordinal() >= b.ordinal() ? a : b; }
    private static Blueprint blueprint(InjuryType type, BodyPart part, InjurySeverity severity, float pain, float external, float internal, boolean bullet) {
        return new Blueprint(type, part, severity, pain, external, internal, bullet);
    }
    /**
     * A plan for one injury before its pain is adjusted and its InjuryInstance is built.
     */
    private record Blueprint(InjuryType type, BodyPart part, InjurySeverity severity, float pain, float externalBleeding, float internalBleeding, boolean lodgedBullet) {}
}
