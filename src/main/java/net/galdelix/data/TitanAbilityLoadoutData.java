/*
 * Keeps each player's per-titan ability slot assignments as prefixed strings in the collection
 * from method_5752, and converts them to and from a pipe-separated network form. Reads pass
 * through decodeTag and decodeParts, which drop any string with the wrong field count, a bad slot,
 * an unknown titan or an ability the catalog can't find for its source titan. Writes pass through
 * assign, which clears the slot first, so each target slot holds at most one tag. Default seeding
 * is guarded by per-titan marker tags, so each default pass runs once per player, and slots the
 * player later empties stay empty.
 */
package net.galdelix.data;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.class_3222;
import net.galdelix.util.TitanUtil;

// Loadout assignments are stored as player tags of the form prefix:target:slot:source:ability.
public final class TitanAbilityLoadoutData {
    /**
     * Slots run from 1 to SLOT_COUNT inclusive; isValidSlot and the client's slot - 1 array
     * indexing both depend on this range.
     */
    public static final int SLOT_COUNT = 9;

    /**
     * The colon right after "loadout" keeps this prefix from matching the marker prefixes below,
     * which continue with an underscore instead.
     */
    private static final String TAG_PREFIX = "galdelix_loadout:";
    private static final String DEFAULTS_INITIALIZED_PREFIX = "galdelix_loadout_defaults_initialized:";
    private static final String ROCK_PICKUP_INITIALIZED_PREFIX = "galdelix_loadout_rock_pickup_initialized:";

    public record Assignment(String targetTitan, int slot, String sourceTitan, String abilityId) {
    }

    private TitanAbilityLoadoutData() {
    }

    /**
     * An unknown titan or a slot outside 1..9 returns empty without scanning; otherwise the first
     * tag under the slot prefix that decodes is returned.
     */
    public static Optional<Assignment> getAssignment(class_3222 player, String targetTitan, int slot) {
        String normalizedTarget = TitanUtil.normalizeTitanType(targetTitan);
        if (!TitanUtil.isKnownTitanPower(normalizedTarget) || !isValidSlot(slot)) {
            return Optional.empty();
        }
        String prefix = slotPrefix(normalizedTarget, slot);
        return player.method_5752().stream()
                .filter(tag -> tag.startsWith(prefix))
                .map(TitanAbilityLoadoutData::decodeTag)
                .flatMap(Optional::stream)
                .findFirst();
    }

    /**
     * Tags that fail to decode are skipped; sorting by target name and then slot gives the network
     * list a stable order.
     */
    public static List<Assignment> getAssignments(class_3222 player) {
        return player.method_5752().stream()
                .filter(tag -> tag.startsWith(TAG_PREFIX))
                .map(TitanAbilityLoadoutData::decodeTag)
                .flatMap(Optional::stream)
                .sorted(Comparator.comparing(Assignment::targetTitan).thenComparingInt(Assignment::slot))
                .toList();
    }

    public static List<String> encodeAssignments(class_3222 player) {
        return getAssignments(player).stream().map(TitanAbilityLoadoutData::encodeNetwork).toList();
    }

    /**
     * Uses |= rather than || so that every titan type is still initialized after an earlier one
     * has reported a change.
     */
    public static boolean initializeDefaultLoadouts(class_3222 player, List<String> titanTypes) {
        boolean changed = false;
        for (String titanType : titanTypes) {
            changed |= initializeDefaultLoadout(player, titanType);
        }
        return changed;
    }

    /**
     * Returns false for unknown titans and titans with native controls, and sets no markers for
     * them. The rock pickup and cart passes run before the main marker check, so they still apply
     * to players whose main defaults were seeded earlier.
     */
    public static boolean initializeDefaultLoadout(class_3222 player, String titanType) {
        String normalizedTitan = TitanUtil.normalizeTitanType(titanType);
        if (!TitanUtil.isKnownTitanPower(normalizedTitan) || TitanAbilityCatalog.usesNativeControls(normalizedTitan)) {
            return false;
        }

        boolean changed = initializeRockPickupDefault(player, normalizedTitan);
        changed |= initializeNativeCartDefaults(player, normalizedTitan);
        String initializedTag = DEFAULTS_INITIALIZED_PREFIX + normalizedTitan;
        if (player.method_5752().contains(initializedTag)) {
            return changed;
        }

        // A skill goes to its original slot only if that slot is empty and the same ability is not
        // already placed elsewhere on this titan; if a player moved an ability from slot 2 to slot
        // 5, slot 2 is left empty.
        for (TitanAbilityCatalog.Ability ability : TitanAbilityCatalog.skillsFor(normalizedTitan)) {
            int slot = ability.originalSlot();
            if (getAssignment(player, normalizedTitan, slot).isEmpty()
                    && !hasAssignment(player, normalizedTitan, normalizedTitan, ability.id())) {
                assign(player, normalizedTitan, slot, normalizedTitan, ability.id());
            }
        }

        // Reached only after every assign call returns, so an invalid assignment throws before the
        // marker is set; true is returned even when every slot was already taken.
        player.method_5780(initializedTag);
        return true;
    }

    /**
     * Only titans whose ability family is "cart" get these defaults; ids the catalog lacks for
     * this titan are skipped.
     */
    private static boolean initializeNativeCartDefaults(class_3222 player, String titanType) {
        if (!"cart".equals(TitanAbilityCatalog.abilityFamily(titanType))) {
            return false;
        }

        // One-time marker so these defaults are only added once per titan type
        String marker = "galdelix_loadout_cart_2_5_initialized:" + titanType;
        if (player.method_5752().contains(marker)) {
            return false;
        }

        boolean changed = false;
        for (String id : List.of("cart_cannon", "cart_seat_lock")) {
            TitanAbilityCatalog.Ability ability = TitanAbilityCatalog.find(titanType, id).orElse(null);
            if (ability == null) {
                continue;
            }
            if (getAssignment(player, titanType, ability.originalSlot()).isEmpty()
                    && !hasAssignment(player, titanType, titanType, id)) {
                assign(player, titanType, ability.originalSlot(), titanType, id);
                changed = true;
            }
        }

        // The marker is set even when nothing was assigned, so slots that were occupied are never
        // retried.
        player.method_5780(marker);
        return changed;
    }

    /**
     * Titans whose catalog has no pick_up_rock still get the marker, so the lookup is not repeated
     * for them.
     */
    private static boolean initializeRockPickupDefault(class_3222 player, String titanType) {
        String migrationTag = ROCK_PICKUP_INITIALIZED_PREFIX + titanType;
        if (player.method_5752().contains(migrationTag)) {
            return false;
        }

        TitanAbilityCatalog.Ability rockPickup = TitanAbilityCatalog.find(titanType, "pick_up_rock").orElse(null);
        boolean changed = false;
        if (rockPickup != null
                && getAssignment(player, titanType, rockPickup.originalSlot()).isEmpty()
                && !hasAssignment(player, titanType, titanType, rockPickup.id())) {
            assign(player, titanType, rockPickup.originalSlot(), titanType, rockPickup.id());
            changed = true;
        }
        player.method_5780(migrationTag);
        return changed;
    }

    /**
     * Decodes and sorts the whole tag list on every call, and the default passes call it once per
     * ability they check.
     */
    private static boolean hasAssignment(class_3222 player, String targetTitan, String sourceTitan, String abilityId) {
        return getAssignments(player).stream().anyMatch(assignment ->
                assignment.targetTitan().equals(targetTitan)
                        && assignment.sourceTitan().equals(sourceTitan)
                        && assignment.abilityId().equals(abilityId));
    }

    /**
     * Validation runs before clear, so an invalid call throws and leaves the slot's existing
     * assignment in place.
     */
    public static void assign(class_3222 player, String targetTitan, int slot, String sourceTitan, String abilityId) {
        String normalizedTarget = TitanUtil.normalizeTitanType(targetTitan);
        String normalizedSource = TitanUtil.normalizeTitanType(sourceTitan);
        if (!TitanUtil.isKnownTitanPower(normalizedTarget)
                || !TitanUtil.isKnownTitanPower(normalizedSource)
                || !isValidSlot(slot)
                || TitanAbilityCatalog.find(normalizedSource, abilityId).isEmpty()) {
            throw new IllegalArgumentException("Invalid titan ability assignment");
        }

        clear(player, normalizedTarget, slot);
        player.method_5780(encodeTag(new Assignment(normalizedTarget, slot, normalizedSource, abilityId)));
    }

    public static void clear(class_3222 player, String targetTitan, int slot) {
        String normalizedTarget = TitanUtil.normalizeTitanType(targetTitan);
        if (!TitanUtil.isKnownTitanPower(normalizedTarget) || !isValidSlot(slot)) {
            return;
        }
        String prefix = slotPrefix(normalizedTarget, slot);
        // Loops over a copy so that removing tags does not change the collection being iterated.
        for (String tag : new ArrayList<>(player.method_5752())) {
            if (tag.startsWith(prefix)) {
                player.method_5738(tag);
            }
        }
    }

    public static Optional<Assignment> decodeNetwork(String encoded) {
        if (encoded == null) {
            return Optional.empty();
        }
        // The -1 limit keeps trailing empty fields: "a|1|b|" splits into four parts, while the
        // default limit would drop the last one and give three.
        return decodeParts(encoded.split("\\|", -1));
    }

    public static String encodeNetwork(Assignment assignment) {
        return assignment.targetTitan() + "|" + assignment.slot() + "|" + assignment.sourceTitan() + "|" + assignment.abilityId();
    }

    /**
     * A titan name or ability id containing a colon adds fields and is rejected by the four-part
     * check.
     */
    private static Optional<Assignment> decodeTag(String tag) {
        if (!tag.startsWith(TAG_PREFIX)) {
            return Optional.empty();
        }
        return decodeParts(tag.substring(TAG_PREFIX.length()).split(":", -1));
    }

    /**
     * Field order is target, slot, source, ability. Both titan names go through normalizeTitanType
     * before they are checked, while the ability id is used exactly as given.
     */
    private static Optional<Assignment> decodeParts(String[] parts) {
        if (parts.length != 4) {
            return Optional.empty();
        }
        String targetTitan = TitanUtil.normalizeTitanType(parts[0]);
        String sourceTitan = TitanUtil.normalizeTitanType(parts[2]);
        int slot;
        try {
            slot = Integer.parseInt(parts[1]);
        } catch (NumberFormatException ignored) {
            return Optional.empty();
        }
        if (!TitanUtil.isKnownTitanPower(targetTitan)
                || !TitanUtil.isKnownTitanPower(sourceTitan)
                || !isValidSlot(slot)
                || TitanAbilityCatalog.find(sourceTitan, parts[3]).isEmpty()) {
            return Optional.empty();
        }
        return Optional.of(new Assignment(targetTitan, slot, sourceTitan, parts[3]));
    }

    private static String encodeTag(Assignment assignment) {
        return TAG_PREFIX + assignment.targetTitan()
                + ":" + assignment.slot()
                + ":" + assignment.sourceTitan()
                + ":" + assignment.abilityId();
    }

    /**
     * The colon after the target keeps one titan's prefix from matching another titan whose name
     * merely starts with it.
     */
    private static String slotPrefix(String targetTitan, int slot) {
        return TAG_PREFIX + targetTitan + ":" + slot + ":";
    }

    private static boolean isValidSlot(int slot) {
        return slot >= 1 && slot <= SLOT_COUNT;
    }
}
