package net.galdelix.util;

import daot.TitanPowerData;
import daot.TitanPowerType;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1646;
import net.minecraft.class_1657;
import net.minecraft.class_3218;
import net.minecraft.class_7923;
import net.galdelix.GaldeLixConfig;

/**
 * Helpers for identifying titans and titan powers.
 */
public final class TitanUtil {

    /**
     * Each family list is ordered with its base variant first, because
     * getNaturalAcquisitionVariants keeps only the first entry when custom variants are disabled.
     */
    private static final List<String> ATTACK_VARIANTS = List.of(
            "attack",
            "attack_2",
            "attack_3",
            "attack_4",
            "frieda"
    );
    private static final List<String> COLOSSAL_VARIANTS = List.of(
            "colossal",
            "erencolossal",
            "armincolossal"
    );
    private static final List<String> BEAST_VARIANTS = List.of("beast", "beast_2");
    private static final List<String> WARHAMMER_VARIANTS = List.of("warhammer", "warhammer_2");
    private static final List<String> JAW_VARIANTS = List.of("jaw", "falco_jaw");
    private static final List<String> FOUNDING_VARIANTS = List.of("founding", "founding_2", "ymirfounding");
    /**
     * Every titan-power player tag, in the order used when looking up a player's active power.
     */
    public static final List<String> TITAN_POWER_TYPES = List.of(
            "attack",
            "colossal",
            "armored",
            "beast",
            "female",
            "support_femalewolf",
            "warhammer",
            "jaw",
            "founding",
            "cart",
            "support_fish",
            "ogre",
            "attack_2",
            "attack_3",
            "attack_4",
            "frieda",
            "supporter_levititan",
            "beast_2",
            "support_catbeast",
            "founding_2",
            "warhammer_2",
            "support_warhammer",
            "erencolossal",
            "armincolossal",
            "falco_jaw",
            "support_wildmutt",
            "ymirfounding",
            "supporter_rodreiss"
    );
    /** The titan-power player-tag vocabulary as a set, used to validate power keys. */
    public static final Set<String> TITAN_POWER_TAGS = Set.copyOf(TITAN_POWER_TYPES);
    /**
     * Legacy power tags that also count as holding a titan power.
     */
    private static final Set<String> DANNY_TITAN_POWER_ALIASES = Set.of(
            "founder",
            "triple_t",
            "ogre_shifter",
            "cart_shifter"
    );
    /**
     * Values after these prefixes are read by getTagValue, which strips the prefix and normalizes
     * the rest.
     */
    private static final String AI_POWER_PREFIX = "galdelix_ai_power:";
    private static final String AI_VARIANT_PREFIX = "galdelix_ai_variant:";
    /**
     * Carrying this tag makes isShifterEntity true without the reflective check.
     */
    private static final String AI_SHIFTER_TAG = "galdelix_ai_shifter";
    /**
     * Keys are registry paths without the namespace, so the same path under any namespace maps
     * alike. Two paths map to "colossal", so this map cannot be inverted safely.
     */
    private static final Map<String, String> ENTITY_PATH_TO_POWER = Map.ofEntries(
            Map.entry("attack_titan", "attack"),
            Map.entry("colossal_titan", "colossal"),
            Map.entry("armored_titan", "armored"),
            Map.entry("beast_titan", "beast"),
            Map.entry("female_titan", "female"),
            Map.entry("wolffemale", "support_femalewolf"),
            Map.entry("warhammer_titan", "warhammer"),
            Map.entry("test_shifter_titan", "jaw"),
            Map.entry("cart_shifter_titan", "cart"),
            Map.entry("fishtitan", "support_fish"),
            Map.entry("ogre_shifter_titan", "ogre"),
            Map.entry("founding_titan", "founding"),
            Map.entry("attack_2_titan", "attack_2"),
            Map.entry("attack_3_titan", "attack_3"),
            Map.entry("attack_4_titan", "attack_4"),
            Map.entry("friedatitan", "frieda"),
            Map.entry("levi_titan", "supporter_levititan"),
            Map.entry("beast_2_titan", "beast_2"),
            Map.entry("supporter_beast_titan", "support_catbeast"),
            Map.entry("founding_2_titan", "founding_2"),
            Map.entry("warhammer_2_titan", "warhammer_2"),
            Map.entry("warhammer_3_titan", "support_warhammer"),
            Map.entry("erencolossal_titan", "erencolossal"),
            Map.entry("armincolossal_titan", "armincolossal"),
            Map.entry("falcojaw", "falco_jaw"),
            Map.entry("wildmutt", "support_wildmutt"),
            Map.entry("ymirfounding", "ymirfounding"),
            Map.entry("rodreiss", "supporter_rodreiss"),
            Map.entry("halfcolossal", "colossal")
    );

    /**
     * Returns whether the player carries any titan-power tag, including legacy aliases. Use
     * {@link #getActiveTitan(class_1657)} when a canonical key is needed.
     */
    public static boolean hasTitanPower(class_1657 player) {
        // The aliases count here but are not in TITAN_POWER_TYPES, which getActiveTitan walks, so
        // this can be true while that returns empty.
        return player.method_5752().stream().anyMatch(tag ->
                TITAN_POWER_TAGS.contains(tag) || DANNY_TITAN_POWER_ALIASES.contains(tag));
    }

    private TitanUtil() {}

    /**
     * Returns true for entities that are treated as titans, matched by class name first and by
     * entity type id as a fallback.
     */
    public static boolean isTitan(class_1309 entity) {
        // Full id including the namespace, for example "daot:attack_titan", so the namespace
        // checks below can match.
        String entityId = class_7923.field_41177.method_10221(entity.method_5864()).toString();
        String className = entity.getClass().getName();

        boolean isFromDAOT = className.startsWith("daot.") ||
                className.contains("daot");

        // Keep a small explicit allowlist for pure titan entities that should
        // count even if they do not embed "Titan" in the class name.
        String[] pureTitans = {
                "ConnieFatherEntity",
                "SkeletonTitanEntity",
                "TestShifterTitanEntity",
                "TripleTTitanEntity"
        };

        // The allowlist runs before the exclusions, so these names count even if they also contain
        // an excluded fragment.
        for (String pureTitan : pureTitans) {
            if (className.contains(pureTitan)) {
                return true;
            }
        }

        // Fall back to class-name matching after excluding known non-mob
        // support entities such as renderers and particles.
        if (className.contains("Titan")) {
            // Matched as substrings of the fully qualified name: "AttackTitanGrabEntity" contains
            // "TitanGrab" and is rejected. The list is only consulted for names containing
            // "Titan".
            String[] exclusions = {
                    "TitanPower", "TitanShift", "TitanBone", "TitanModel",
                    "TitanRenderer", "TitanEye", "TitanBeardEye",
                    "TitanTropicalEye", "TitanParticle", "TitanAttackSound",
                    "TitanDamageSource", "TitanNape", "TitanGrab"
            };

            for (String exclusion : exclusions) {
                if (className.contains(exclusion)) {
                    return false;
                }
            }
            return true;
        }

        // Recognize common AOT titan entity types as a fallback.
        if ((entityId.contains("daot:") || entityId.contains("dannys-aot:") || entityId.contains("dannys_aot:")) &&
                (entityId.contains("titan") || entityId.contains("Titan"))) {
            // Named-eye and decorative variants should not count as titans.
            if (entityId.contains("beard") || entityId.contains("tropical") || entityId.contains("eye")) {
                return false;
            }
            return true;
        }

        return false;
    }

    /** Returns true for full titan bodies, excluding helper part entities. */
    public static boolean isCountableTitan(class_1309 entity) {
        if (!isTitan(entity)) {
            return false;
        }

        // Exclude known helper entities by class name first, then fall back to
        // identifier suffix checks.
        String simpleName = entity.getClass().getSimpleName();
        // Suffixes are checked on the simple name so that package names cannot affect the match.
        if (simpleName.endsWith("NapeEntity") ||
            simpleName.endsWith("EyeEntity") ||
            simpleName.endsWith("GrabEntity") ||
            simpleName.endsWith("LegEntity") ||
            simpleName.endsWith("HandEntity") ||
            simpleName.endsWith("DummyEntity")) {
            return false;
        }

        // Path part of the id only, so "daot:attack_titan" is checked as "attack_titan".
        String entityPath = class_7923.field_41177.method_10221(entity.method_5864()).method_12832();
        if (entityPath.endsWith("_nape") ||
            entityPath.endsWith("_eye") ||
            entityPath.endsWith("_grab") ||
            entityPath.endsWith("_leg") ||
            entityPath.endsWith("_hand") ||
            entityPath.contains("titan_dummy")) {
            return false;
        }

        return true;
    }

    /**
     * Resolves the titan variant represented by an entity.
     *
     * For players, this reads the active power tag, then the stored power data. Villagers use the
     * cart marker tag or the stored power data. Other entities use the AI variant tag, then the
     * entity registry path (shifters only), then the AI power tag. Off the server this returns
     * {@link Optional#empty()}.
     */
    public static Optional<String> getTitanPowerFromEntity(class_1309 entity) {
        // TitanPowerData needs a server world, so this check comes first and also skips the tag
        // lookups off the server.
        if (!(entity.method_37908() instanceof class_3218 serverWorld)) {
            return Optional.empty();
        }
        if (entity instanceof class_1657 player) {
            // The live tag wins over stored data when the two disagree.
            Optional<String> activePower = getActiveTitan(player);
            if (activePower.isPresent()) {
                return activePower;
            }
            // LinkageError is caught as well, so a missing or mismatched daot class yields no
            // power instead of propagating.
            try {
                TitanPowerData data = TitanPowerData.get(serverWorld);
                // When several powers are held, the first in enum declaration order is returned.
                for (TitanPowerType power : TitanPowerType.values()) {
                    if (data.playerHoldsPower(player.method_5667(), power)) {
                        return Optional.of(normalizeTitanType(power.getTagName()));
                    }
                }
            } catch (RuntimeException | LinkageError ignored) {
                // Power data unavailable; treat the player as holding no power.
            }
            return Optional.empty();
        }

        if (entity instanceof class_1646 villager) {
            // The marker tag is checked before stored data and short-circuits it.
            if (villager.method_5752().contains("galdelix_cart_powered_villager")) {
                return Optional.of("cart");
            }
            try {
                TitanPowerType power = TitanPowerData.get(serverWorld).getPower(villager.method_5667());
                // A null from getPower means the villager holds nothing.
                return power == null ? Optional.empty() : Optional.of(normalizeTitanType(power.getTagName()));
            } catch (RuntimeException | LinkageError ignored) {
                return Optional.empty();
            }
        }

        // Only the first variant tag is read; if its value is unknown, the filter drops it and
        // lookup falls through to the registry path. A later valid variant tag is not tried.
        Optional<String> aiVariant = getTagValue(entity, AI_VARIANT_PREFIX)
                .filter(TitanUtil::isKnownTitanPower);
        if (aiVariant.isPresent()) {
            return aiVariant;
        }

        String entityPath = class_7923.field_41177.method_10221(entity.method_5864()).method_12832();
        String mappedPower = ENTITY_PATH_TO_POWER.get(entityPath);
        // The AI power tag is only consulted for unmapped paths; a mapped path on a non-shifter
        // returns empty without reading it.
        if (mappedPower == null) {
            // The tag value is an enum constant name, uppercased for valueOf:
            // "galdelix_ai_power:attack" resolves through ATTACK. Unknown names give empty.
            return getTagValue(entity, AI_POWER_PREFIX).flatMap(TitanUtil::fromDannyPowerName);
        }
        // A mapped registry path only yields a power for shifter entities.
        if (!isShifterEntity(entity)) {
            return Optional.empty();
        }
        return Optional.of(mappedPower);
    }

    /** Resolves the power from an entity's AI variant tag or its registered entity type path. */
    public static Optional<String> getTitanPowerFromEntityType(class_1297 entity) {
        // Unlike getTitanPowerFromEntity, this accepts null and applies no world or shifter check,
        // so it also works off the server.
        if (entity == null) {
            return Optional.empty();
        }
        Optional<String> taggedVariant = getTagValue(entity, AI_VARIANT_PREFIX)
                .filter(TitanUtil::isKnownTitanPower);
        if (taggedVariant.isPresent()) {
            return taggedVariant;
        }
        String entityPath = class_7923.field_41177.method_10221(entity.method_5864()).method_12832();
        String mappedPower = ENTITY_PATH_TO_POWER.get(entityPath);
        return mappedPower == null ? Optional.empty() : Optional.of(mappedPower);
    }

    /**
     * Finds the first active player-power tag in {@link #TITAN_POWER_TYPES} order.
     */
    public static Optional<String> getActiveTitan(class_1657 player) {
        // List order decides ties: a player tagged both "attack" and "attack_2" reports "attack".
        for (String titanType : TITAN_POWER_TYPES) {
            if (hasActiveTitan(player, titanType)) {
                return Optional.of(titanType);
            }
        }
        return Optional.empty();
    }

    /** Returns whether the player carries the active tag for the given titan key. */
    public static boolean hasActiveTitan(class_1657 player, String titanType) {
        return player.method_5752().contains(activeTag(titanType));
    }

    /** Converts a canonical key to the exact player-power tag. */
    public static String activeTag(String titanType) {
        String normalized = normalizeTitanType(titanType);
        // Canonical "cart" is stored as the tag "cart_shifter"; normalizeTitanType performs the
        // reverse, so the two round-trip.
        return "cart".equals(normalized) ? "cart_shifter" : normalized;
    }

    /**
     * Accepts either a player-power tag value or GaldeLix's canonical key and returns the canonical key.
     */
    public static String normalizeTitanType(String titanType) {
        // Null becomes "", and input is trimmed and lowercased before migration, so " Attack " is
        // looked up as "attack".
        String normalized = TitanTagMigration.canonicalPower(titanType == null ? "" : titanType.trim().toLowerCase(Locale.ROOT));
        return "cart_shifter".equals(normalized) ? "cart" : normalized;
    }

    /** Returns whether GaldeLix accepts the titan power as a canonical key or power tag. */
    public static boolean isKnownTitanPower(String titanType) {
        // Because "cart_shifter" normalizes to "cart", both the key and the tag pass this check.
        return TITAN_POWER_TAGS.contains(normalizeTitanType(titanType));
    }

    /** Returns the variants belonging to the same power family as the given titan type. */
    public static List<String> getAbsorptionVariants(String titanType) {
        // Support and supporter keys resolve to their family's list even though they are not
        // members of it: "support_catbeast" yields ["beast", "beast_2"]. Unknown keys yield an
        // empty list.
        return switch (normalizeTitanType(titanType)) {
            case "attack", "attack_2", "attack_3", "attack_4", "frieda", "supporter_levititan" -> ATTACK_VARIANTS;
            case "colossal", "erencolossal", "armincolossal" -> COLOSSAL_VARIANTS;
            case "armored" -> List.of("armored");
            case "beast", "beast_2", "support_catbeast" -> BEAST_VARIANTS;
            case "female", "support_femalewolf" -> List.of("female");
            case "warhammer", "warhammer_2", "support_warhammer" -> WARHAMMER_VARIANTS;
            case "jaw", "falco_jaw", "support_wildmutt" -> JAW_VARIANTS;
            case "founding", "founding_2", "ymirfounding" -> FOUNDING_VARIANTS;
            case "cart", "support_fish" -> List.of("cart");
            case "ogre" -> List.of("ogre");
            default -> List.of();
        };
    }

    /**
     * Returns the absorption variants, or only the first (base) variant when custom titan variants
     * are disabled in the server config.
     */
    public static List<String> getNaturalAcquisitionVariants(String titanType) {
        List<String> variants = getAbsorptionVariants(titanType);
        // An empty list is returned unchanged because getFirst would throw on it. With variants
        // disabled, "beast_2" yields ["beast"].
        return GaldeLixConfig.server.customTitanVariantsEnabled || variants.isEmpty()
                ? variants
                : List.of(variants.getFirst());
    }

    /** Returns the lang key for the given titan type. */
    public static String getTranslationKey(String titanType) {
        // The key is normalized first, so "cart" and "cart_shifter" share "titan.galdelix.cart".
        return "titan.galdelix." + normalizeTitanType(titanType);
    }

    /**
     * Maps support power tags to the native power type they dispatch as.
     */
    public static Optional<TitanPowerType> nativeDispatchOverride(Set<?> tags) {
        // Checked in this order, so a set holding both support tags dispatches as FEMALE.
        if (tags.contains("support_femalewolf")) {
            return Optional.of(TitanPowerType.FEMALE);
        }
        if (tags.contains("support_fish")) {
            return Optional.of(TitanPowerType.CART);
        }
        return Optional.empty();
    }

    /** Converts a GaldeLix power key into the native power enum, if one exists. */
    public static Optional<TitanPowerType> getDannyPowerType(String titanType) {
        // Founding and ogre keys have families in getAbsorptionVariants but no case here, so they
        // give empty.
        return switch (normalizeTitanType(titanType)) {
            case "attack", "attack_2", "attack_3", "attack_4", "frieda", "supporter_levititan" ->
                    Optional.of(TitanPowerType.ATTACK);
            case "colossal", "erencolossal", "armincolossal" -> Optional.of(TitanPowerType.COLOSSAL);
            case "armored" -> Optional.of(TitanPowerType.ARMORED);
            case "beast", "beast_2", "support_catbeast" -> Optional.of(TitanPowerType.BEAST);
            case "female", "support_femalewolf" -> Optional.of(TitanPowerType.FEMALE);
            case "warhammer", "warhammer_2", "support_warhammer" -> Optional.of(TitanPowerType.WARHAMMER);
            case "jaw", "falco_jaw", "support_wildmutt" -> Optional.of(TitanPowerType.JAW);
            case "cart", "support_fish" -> Optional.of(TitanPowerType.CART);
            default -> Optional.empty();
        };
    }

    /**
     * The name arrives already normalized by getTagValue.
     */
    private static Optional<String> fromDannyPowerName(String powerName) {
        try {
            TitanPowerType power = TitanPowerType.valueOf(powerName.toUpperCase(Locale.ROOT));
            return Optional.of(normalizeTitanType(power.getTagName()));
        } catch (IllegalArgumentException ignored) {
            return Optional.empty();
        }
    }

    /**
     * Only the first matching tag the tag collection yields is used; others with the same prefix
     * are ignored.
     */
    private static Optional<String> getTagValue(class_1297 entity, String prefix) {
        return entity.method_5752().stream()
                .filter(tag -> tag.startsWith(prefix))
                .map(tag -> normalizeTitanType(tag.substring(prefix.length())))
                .findFirst();
    }

    /**
     * Returns whether the entity is a shifter: either tagged as one, or a DAOT/GaldeLix class
     * exposing a {@code getShifterUUID} accessor.
     */
    private static boolean isShifterEntity(class_1309 entity) {
        if (entity.method_5752().contains(AI_SHIFTER_TAG)) {
            return true;
        }
        String className = entity.getClass().getName();
        // The reflective lookup is limited to these two package roots.
        if (!className.startsWith("daot.") && !className.startsWith("net.galdelix.")) {
            return false;
        }
        try {
            Method getter = entity.getClass().getMethod("getShifterUUID");
            Object result = getter.invoke(entity);
            // A null return still counts as a shifter; only a non-UUID result, or a missing or
            // failing getter, makes this false.
            return result == null || result instanceof UUID;
        } catch (ReflectiveOperationException ignored) {
            return false;
        }
    }
}
