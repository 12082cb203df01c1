/*
 * Stores a player's nine-slot non-shifter loadout as strings in the collection returned by
 * method_5752, one prefix:slot:id string per slot. encodeAll turns these into slot|id pairs for
 * the network, and decodeNetwork reads such pairs back. Both formats share decodeParts, which
 * drops anything malformed, out of range or unknown to the catalog. A separate marker string makes
 * default initialization run only once per player.
 */
package net.galdelix.data;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.class_3222;
import net.galdelix.handler.SkillProgressionHandler;

public final class NonShifterAbilityLoadoutData {
    public static final int SLOT_COUNT = 9;
    private static final String TAG_PREFIX = "galdelix_non_shifter_loadout:";
    private static final String DEFAULTS_INITIALIZED = "galdelix_non_shifter_loadout_defaults_initialized";

    private NonShifterAbilityLoadoutData() {}

    /**
     * Returns false without changes once the marker is present. An ability is placed only if its
     * original slot is 9 or less, it is already unlocked, and its slot is still empty. The marker
     * is recorded even when nothing was placed, so abilities unlocked later are never assigned
     * automatically.
     */
    public static boolean initializeDefaults(class_3222 player) {
        if (player.method_5752().contains(DEFAULTS_INITIALIZED)) {
            return false;
        }

        for (NonShifterAbilityCatalog.Ability ability : NonShifterAbilityCatalog.abilities()) {
            if (ability.originalSlot() <= SLOT_COUNT
                && SkillProgressionHandler.hasUnlockedAbility(player, ability)
                && get(player, ability.originalSlot()).isEmpty()) {
                assign(player, ability.originalSlot(), ability.id());
            }
        }

        player.method_5780(DEFAULTS_INITIALIZED);
        return true;
    }

    /**
     * Invalid slots return empty. If one slot has several strings, the first one that decodes in
     * the collection's stream order wins.
     */
    public static Optional<Assignment> get(class_3222 player, int slot) {
        if (!isValidSlot(slot)) {
            return Optional.empty();
        }

        String prefix = TAG_PREFIX + slot + ":";
        return player.method_5752().stream()
            .filter(tag -> tag.startsWith(prefix))
            .map(NonShifterAbilityLoadoutData::decodeTag)
            .flatMap(Optional::stream)
            .findFirst();
    }

    public static List<Assignment> getAll(class_3222 player) {
        return player.method_5752().stream()
            .filter(tag -> tag.startsWith(TAG_PREFIX))
            .map(NonShifterAbilityLoadoutData::decodeTag)
            .flatMap(Optional::stream)
            .sorted(Comparator.comparingInt(Assignment::slot))
            .toList();
    }

    /**
     * Throws IllegalArgumentException for a slot outside 1 to 9, an unknown id or a locked
     * ability. Otherwise the slot is cleared first so that it holds exactly one string.
     */
    public static void assign(class_3222 player, int slot, String abilityId) {
        NonShifterAbilityCatalog.Ability ability = NonShifterAbilityCatalog.find(abilityId).orElse(null);
        if (!isValidSlot(slot) || ability == null || !SkillProgressionHandler.hasUnlockedAbility(player, ability)) {
            throw new IllegalArgumentException("Invalid non-shifter ability assignment");
        }

        clear(player, slot);
        player.method_5780(TAG_PREFIX + slot + ":" + abilityId);
    }

    public static void clear(class_3222 player, int slot) {
        if (!isValidSlot(slot)) {
            return;
        }

        String prefix = TAG_PREFIX + slot + ":";
        // Iterates over a copy, so that method_5738 calls made during the loop do not disturb the
        // iteration.
        for (String tag : new ArrayList<>(player.method_5752())) {
            if (tag.startsWith(prefix)) {
                player.method_5738(tag);
            }
        }
    }

    /**
     * Assignments whose ability is no longer unlocked stay in storage but are left out of the
     * output. Example: nape_dive in slot 3 is encoded as 3|nape_dive.
     */
    public static List<String> encodeAll(class_3222 player) {
        return getAll(player).stream()
            .filter(assignment -> NonShifterAbilityCatalog.find(assignment.abilityId())
                .filter(ability -> SkillProgressionHandler.hasUnlockedAbility(player, ability))
                .isPresent())
            .map(assignment -> assignment.slot() + "|" + assignment.abilityId())
            .toList();
    }

    public static Optional<Assignment> decodeNetwork(String encoded) {
        if (encoded == null) {
            return Optional.empty();
        }
        // The -1 limit keeps trailing empty fields, so "3|x|" splits into three parts and is
        // rejected.
        return decodeParts(encoded.split("\\|", -1));
    }

    private static Optional<Assignment> decodeTag(String tag) {
        if (!tag.startsWith(TAG_PREFIX)) {
            return Optional.empty();
        }

        return decodeParts(tag.substring(TAG_PREFIX.length()).split(":", -1));
    }

    private static Optional<Assignment> decodeParts(String[] parts) {
        if (parts.length != 2) {
            return Optional.empty();
        }

        int slot;
        try {
            slot = Integer.parseInt(parts[0]);
        } catch (NumberFormatException ignored) {
            return Optional.empty();
        }
        if (!isValidSlot(slot) || NonShifterAbilityCatalog.find(parts[1]).isEmpty()) {
            return Optional.empty();
        }
        return Optional.of(new Assignment(slot, parts[1]));
    }

    private static boolean isValidSlot(int slot) {
        return slot >= 1 && slot <= SLOT_COUNT;
    }

    public record Assignment(int slot, String abilityId) {
    }
}
