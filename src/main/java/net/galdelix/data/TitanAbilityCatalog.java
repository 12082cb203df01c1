/*
 * Resolves normalized Titan type strings into ability families and builds each type's Ability list
 * from TitanSkillCatalog entries. canAssign decides which abilities one Titan may lend to another:
 * same family, or specific cross-family lists per source family. skillTreeEntries turns a set of
 * owned Titans into "target|source|key" strings. isUnlocked checks server ownership and then asks
 * SkillProgressionClientData or SkillProgressionHandler, choosing by
 * player.method_37908().method_8608() and using the same unlockId key.
 */
package net.galdelix.data;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.class_1657;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.galdelix.handler.SkillProgressionHandler;
import net.galdelix.handler.TitanSwapHandler;
import net.galdelix.util.TitanUtil;

/** Resolves a Titan type into its ability family, assignable abilities, and icons. */
public final class TitanAbilityCatalog {
    private static final String DANNYS_NAMESPACE = "dannys-aot";
    /**
     * Ability ids a Titan of the named family may lend to a Titan of another non-empty family.
     * Only canAssign consults these sets, through the isCrossTitan checks.
     */
    private static final Set<String> CROSS_TITAN_WARHAMMER_ABILITIES = Set.of(
            "piercing_thorns",
            "spike_field",
            "giant_spike"
    );
    private static final Set<String> CROSS_TITAN_COLOSSAL_ABILITIES = Set.of("colossal_steam");
    private static final Set<String> CROSS_TITAN_FEMALE_ABILITIES = Set.of("female_summoning_roar", "crystal_cocoon");
    private static final Set<String> CROSS_TITAN_ARMORED_ABILITIES = Set.of("breach", "consciousness_transfer");
    private static final Set<String> CROSS_TITAN_BEAST_ABILITIES = Set.of("awaken", "stop", "continue", "regroup", "target");
    // Abilities of these families are never lent to Titans of another family.
    private static final Set<String> NON_LENDABLE_TITAN_FAMILIES = Set.of("cart", "jaw");

    private TitanAbilityCatalog() {
    }

    public static List<Ability> skillsFor(String titanType) {
        // The family's skills come first. supporter_levititan also gets the "levi" family appended
        // after its own.
        String normalized = TitanUtil.normalizeTitanType(titanType);
        ArrayList<TitanSkillCatalog.Skill> skills = new ArrayList<>(TitanSkillCatalog.family(abilityFamily(normalized)));
        if ("supporter_levititan".equals(normalized)) {
            skills.addAll(TitanSkillCatalog.family("levi"));
        }
        // An empty icon name gives a null icon. Otherwise the icon is built from the skill's
        // namespace plus "textures/gui/" and the icon name. The skill's slot becomes originalSlot.
        return skills.stream().map(skill -> new Ability(skill.id(), skill.name(), skill.iconName().isEmpty() ? null : class_2960.method_60655(skill.iconNamespace(), "textures/gui/" + skill.iconName()), skill.slot())).toList();
    }

    public static List<String> skillTreeEntries(class_3222 player) {
        return skillTreeEntries(TitanSwapHandler.getAvailableTitans(player));
    }

    public static List<String> skillTreeEntries(List<String> owned) {
        // For each owned Titan as target, collects its own assignable abilities and then the ones
        // lent by each other owned Titan. For example, with [attack, warhammer] the attack target
        // gains "attack|warhammer|titan/warhammer/spike_field".
        ArrayList<String> result = new ArrayList<>();
        for (String target : owned) {
            // The seen set resets per target, so one unlock key appears at most once for a given
            // target but can repeat across targets.
            HashSet<String> seen = new HashSet<>();
            // The target's own abilities come first, then those lent by the other owned Titans.
            ArrayList<String> sources = new ArrayList<>();
            sources.add(target);
            owned.stream().filter(source -> !source.equals(target)).forEach(sources::add);
            for (String source : sources) for (Ability ability : skillsFor(source)) {
                String key = unlockId(source, ability.id());
                // canAssign runs first, so a key that cannot be assigned is never marked as seen.
                if (canAssign(source, ability.id(), target) && seen.add(key)) {
                    result.add(target + "|" + source + "|" + key);
                }
            }
            if (Set.of("founding", "founding_2", "ymirfounding").contains(target)) for (TitanSkillCatalog.Skill skill : TitanSkillCatalog.family("founder_commands")) {
                // Founder commands use the skill key directly, skipping unlockId, canAssign and
                // the seen check.
                result.add(target + "|" + target + "|" + skill.key());
            }
        }
        // Returns an unmodifiable copy.
        return List.copyOf(result);
    }

    public static String unlockId(String sourceTitan, String abilityId) {
        // levi_odm_blades is always filed under "levi", whatever the source. Otherwise the family
        // comes from the source type, so unlockId("attack_2", "x") is "titan/attack/x", and an
        // unknown type gives "titan//x".
        String family = "levi_odm_blades".equals(abilityId) ? "levi" : abilityFamily(sourceTitan);
        return "titan/" + family + "/" + abilityId;
    }

    public static boolean isUnlocked(class_1657 player, String sourceTitan, String abilityId) {
        // Fails for a null player or an ability not found for the source type.
        if (player == null || find(sourceTitan, abilityId).isEmpty()) {
            return false;
        }
        // Only a server player is checked for owning the normalized source type; other players
        // skip this check.
        if (player instanceof class_3222 serverPlayer && !TitanSwapHandler.getAvailableTitans(serverPlayer).contains(TitanUtil.normalizeTitanType(sourceTitan))) {
            return false;
        }
        return player.method_37908().method_8608()
                ? SkillProgressionClientData.hasUnlockedAbility(unlockId(sourceTitan, abilityId))
                : SkillProgressionHandler.hasUnlockedAbility(player, unlockId(sourceTitan, abilityId));
    }

    public static Optional<Ability> find(String titanType, String abilityId) {
        if (abilityId == null || abilityId.isBlank()) {
            return Optional.empty();
        }
        return skillsFor(titanType).stream().filter(ability -> ability.id().equals(abilityId)).findFirst();
    }

    public static String abilityFamily(String titanType) {
        // The founding types resolve to "founding", ymirfounding to "ymir" and supporter_rodreiss
        // to "rod_reiss" before the general table below is consulted.
        String special = switch (TitanUtil.normalizeTitanType(titanType)) {
            case "founding", "founding_2" -> "founding";
            case "ymirfounding" -> "ymir";
            case "supporter_rodreiss" -> "rod_reiss";
            default -> "";
        };
        if (!special.isEmpty()) {
            return special;
        }
        return switch (TitanUtil.normalizeTitanType(titanType)) {
            // Titans of one family share abilities, so an ability learned on one fits every Titan in it.
            case "beast", "beast_2" -> "beast";
            case "attack", "attack_2", "attack_3", "attack_4", "frieda", "supporter_levititan", "founding", "founding_2", "ymirfounding" -> "attack";
            case "warhammer", "warhammer_2", "support_warhammer" -> "warhammer";
            case "colossal", "erencolossal", "armincolossal" -> "colossal";
            case "female", "support_femalewolf" -> "female";
            case "armored" -> "armored";
            case "cart" -> "cart";
            case "ogre" -> "ogre";
            // Wildmutt, Rod Reiss, and the cat beast use the jaw ability family.
            case "jaw", "falco_jaw", "support_wildmutt", "supporter_rodreiss", "support_catbeast" -> "jaw";
            // The fish support Titan uses the cart ability family.
            case "support_fish" -> "cart";
            // Unknown types map to "". isCompatible and every cross-Titan check treat that as
            // having no family.
            default -> "";
        };
    }

    public static boolean isCompatible(String sourceTitan, String targetTitan) {
        String sourceFamily = abilityFamily(sourceTitan);
        // Both sides need the same non-empty family, so beast_2 and beast match, while two unknown
        // types do not.
        return !sourceFamily.isEmpty() && sourceFamily.equals(abilityFamily(targetTitan));
    }

    public static boolean usesNativeControls(String titanType) {
        // Only the normalized type "cart" counts. support_fish shares the cart family but does not
        // use native controls.
        return "cart".equals(TitanUtil.normalizeTitanType(titanType));
    }

    public static boolean canAssign(String sourceTitan, String abilityId, String targetTitan) {
        // The checks run in order: a native-control target rejects everything, blades go only from
        // supporter_levititan to supporter_levititan, same family passes, cart and jaw sources are
        // refused, and the per-family lending lists decide the rest.
        if (usesNativeControls(targetTitan)) {
            return false;
        }
        if ("levi_odm_blades".equals(abilityId)) {
            return "supporter_levititan".equals(TitanUtil.normalizeTitanType(sourceTitan)) && "supporter_levititan".equals(TitanUtil.normalizeTitanType(targetTitan));
        }
        if (isCompatible(sourceTitan, targetTitan)) {
            return true;
        }
        if (NON_LENDABLE_TITAN_FAMILIES.contains(abilityFamily(sourceTitan))) {
            return false;
        }
        // For example, source warhammer_2 with spike_field and target attack passes the warhammer
        // check, because the families differ and the target's family is non-empty.
        return isCrossTitanWarhammerAbility(sourceTitan, abilityId, targetTitan)
                || isCrossTitanColossalAbility(sourceTitan, abilityId, targetTitan)
                || isCrossTitanFemaleAbility(sourceTitan, abilityId, targetTitan)
                || isCrossTitanArmoredAbility(sourceTitan, abilityId, targetTitan)
                || isCrossTitanBeastAbility(sourceTitan, abilityId, targetTitan);
    }

    public static boolean isCrossTitanWarhammerAbility(String sourceTitan, String abilityId, String targetTitan) {
        String sourceFamily = abilityFamily(sourceTitan);
        String targetFamily = abilityFamily(targetTitan);
        return "warhammer".equals(sourceFamily)
                && !targetFamily.isEmpty()
                && !sourceFamily.equals(targetFamily)
                && CROSS_TITAN_WARHAMMER_ABILITIES.contains(abilityId);
    }

    public static boolean isCrossTitanColossalAbility(String sourceTitan, String abilityId, String targetTitan) {
        String sourceFamily = abilityFamily(sourceTitan);
        String targetFamily = abilityFamily(targetTitan);
        return "colossal".equals(sourceFamily)
                && !targetFamily.isEmpty()
                && !sourceFamily.equals(targetFamily)
                && CROSS_TITAN_COLOSSAL_ABILITIES.contains(abilityId);
    }

    public static boolean isCrossTitanFemaleAbility(String sourceTitan, String abilityId, String targetTitan) {
        String sourceFamily = abilityFamily(sourceTitan);
        String targetFamily = abilityFamily(targetTitan);
        return "female".equals(sourceFamily)
                && !targetFamily.isEmpty()
                && !sourceFamily.equals(targetFamily)
                && CROSS_TITAN_FEMALE_ABILITIES.contains(abilityId);
    }

    public static boolean isCrossTitanArmoredAbility(String sourceTitan, String abilityId, String targetTitan) {
        String sourceFamily = abilityFamily(sourceTitan);
        String targetFamily = abilityFamily(targetTitan);
        return "armored".equals(sourceFamily)
                && !targetFamily.isEmpty()
                && !sourceFamily.equals(targetFamily)
                && CROSS_TITAN_ARMORED_ABILITIES.contains(abilityId);
    }

    public static boolean isCrossTitanBeastAbility(String sourceTitan, String abilityId, String targetTitan) {
        String sourceFamily = abilityFamily(sourceTitan);
        String targetFamily = abilityFamily(targetTitan);
        // Unlike the other four checks, this one does not test that the families differ. Inside
        // canAssign, same-family pairs have already returned true.
        return "beast".equals(sourceFamily)
                && !targetFamily.isEmpty()
                && CROSS_TITAN_BEAST_ABILITIES.contains(abilityId);
    }

    /**
     * icon may be null, and originalSlot holds the slot value from TitanSkillCatalog.
     */
    public record Ability(String id, String name, class_2960 icon, int originalSlot) {
    }
}
