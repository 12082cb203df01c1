/*
 * Defines the fixed, ordered list of non-shifter abilities and passives. Each entry is built
 * through the ability or passive helpers, which derive its translation keys and texture identifier
 * from the id and icon file name. Entries refer to each other by id in their prerequisite lists,
 * which forms branch trees, and each entry has a rank that costs 1, 2 or 3. Lookups go through
 * find, which scans the list in order, and abilities hands callers such as the loadout code the
 * same immutable list.
 */
package net.galdelix.data;

import java.util.List;
import java.util.Optional;

import net.minecraft.class_2960;

public final class NonShifterAbilityCatalog {
    /**
     * Argument order for actives is: optional supporter flag, id, original slot, icon file,
     * cooldown ticks, gas cost, rank, branch, branch level, then prerequisite ids. Passives leave
     * out cooldown and gas. Ids must be unique because find returns the first match, and each
     * prerequisite must name an id in this list because nothing here checks it. Slots run from 1
     * to 36, and only slots 1 to 9 are placed by default loadout initialization. Example:
     * nape_dive sits in slot 3, is supporter-restricted, costs 20 gas, has a cooldown of 100 ticks
     * and needs blindside_assault.
     */
    private static final List<Ability> ABILITIES = List.of(
        ability("gas_burst", 1, "ability_odm_gas_burst.png", 40, 1, Rank.GOOD, SkillBranch.GAS, 1),
        ability("twin_hook_slingshot", 2, "ability_odm_twin_hook_slingshot.png", 160, 25, Rank.VERY_GOOD, SkillBranch.GAS_ODM, 1),
        ability(true,"nape_dive", 3, "ability_odm_nape_dive.png", 100, 20, Rank.EXTREMELY_GOOD, SkillBranch.GAS_ODM, 3, "blindside_assault"),
        ability("blade_parry", 4, "ability_odm_blade_parry.png", 60, 0, Rank.GOOD, SkillBranch.SWORD_DAMAGE, 1),
        ability(true,"emergency_reel", 5, "ability_odm_emergency_reel.png", 400, 15, Rank.VERY_GOOD, SkillBranch.GAS_ODM, 3, "ascending_fang"),

        ability("smoke_flare", 6, "ability_odm_smoke_flare.png", 300, 10, Rank.GOOD, SkillBranch.GAS, 1, "gas_burst"),
        ability("flash_cut", 7, "ability_odm_flash_cut.png", 100, 12, Rank.GOOD, SkillBranch.SWORD_DAMAGE, 2, "blade_parry"),
        ability(true,"blindside_assault", 8, "ability_odm_blindside_assault.png", 140, 18, Rank.EXTREMELY_GOOD, SkillBranch.GAS_ODM, 3, "ascending_fang"),
        ability("ascending_fang", 9, "ability_odm_ascending_fang.png", 100, 15, Rank.VERY_GOOD, SkillBranch.GAS_ODM, 2, "twin_hook_slingshot"),
        ability("cross_cut", 10, "ability_odm_cross_cut.png", 160, 10, Rank.VERY_GOOD, SkillBranch.SWORD_DAMAGE, 2, "flash_cut"),
        ability("eye_strike", 11, "ability_odm_eye_strike.png", 160, 15, Rank.EXTREMELY_GOOD, SkillBranch.SWORD_DAMAGE, 3, "cross_cut"),
        ability(true,"blade_sacrifice", 12, "ability_odm_blade_sacrifice.png", 240, 0, Rank.EXTREMELY_GOOD, SkillBranch.SWORD_DAMAGE, 3, "double_throw", "momentum_mastery"),
        ability("anchor_kick", 13, "ability_odm_anchor_kick.png", 60, 0, Rank.GOOD, SkillBranch.MOBILITY, 1),
        ability("aerial_brake", 14, "ability_odm_aerial_brake.png", 80, 10, Rank.GOOD, SkillBranch.MOBILITY, 1, "anchor_kick"),
        ability("hook_redirect", 15, "ability_odm_hook_redirect.png", 40, 5, Rank.VERY_GOOD, SkillBranch.MOBILITY, 2, "aerial_brake"),
        ability(true,"rescue_line", 16, "ability_odm_rescue_line.png", 160, 12, Rank.VERY_GOOD, SkillBranch.MOBILITY, 2, "hook_redirect"),
        ability("target_flare", 17, "ability_odm_target_flare.png", 400, 0, Rank.GOOD, SkillBranch.MOBILITY, 3, "rescue_line"),
        ability("blade_throw", 18, "ability_odm_blade_throw.png", 50, 0, Rank.GOOD, SkillBranch.SWORD_DAMAGE, 1),
        ability(true,"double_throw", 19, "ability_odm_double_throw.png", 120, 0, Rank.VERY_GOOD, SkillBranch.SWORD_DAMAGE, 2, "blade_throw"),
        passive(true,"momentum_mastery", 20, "passive_odm_momentum_mastery.png", Rank.VERY_GOOD, SkillBranch.SWORD_DAMAGE, 2, "flash_cut"),
        passive("efficient_reeling", 21, "passive_odm_efficient_reeling.png", Rank.VERY_GOOD, SkillBranch.GAS, 2, "gas_burst"),
        ability("combat_reload", 22, "ability_odm_combat_reload.png", 160, 0, Rank.GOOD, SkillBranch.DURABILITY, 1),
        passive("tempered_edge", 23, "passive_odm_tempered_edge.png", Rank.VERY_GOOD, SkillBranch.DURABILITY, 2, "combat_reload"),
        passive(true,"unbreakable_resolve", 24, "passive_odm_unbreakable_resolve.png", Rank.EXTREMELY_GOOD, SkillBranch.DURABILITY, 3, "tempered_edge"),
        ability("suppression_flare", 25, "ability_odm_suppression_flare.png", 300, 5, Rank.GOOD, SkillBranch.GAS, 1),
        passive("last_canister", 26, "passive_odm_last_canister.png", Rank.VERY_GOOD, SkillBranch.GAS, 2, "suppression_flare"),
        ability("gravity_sling", 27, "ability_odm_gravity_sling.png", 100, 8, Rank.GOOD, SkillBranch.MOBILITY, 1),
        ability("tendon_cut", 28, "ability_odm_tendon_cut.png", 200, 12, Rank.VERY_GOOD, SkillBranch.SWORD_DAMAGE, 2, "blade_parry"),
        passive("formation_draft", 29, "passive_odm_formation_draft.png", Rank.VERY_GOOD, SkillBranch.GAS_ODM, 2, "twin_hook_slingshot"),
        ability(true,"cyclone_cut", 30, "ability_odm_cyclone_cut.png", 360, 25, Rank.EXTREMELY_GOOD, SkillBranch.SWORD_DAMAGE, 3, "tendon_cut"),
        passive(true,"relentless_hunt", 31, "passive_odm_relentless_hunt.png", Rank.EXTREMELY_GOOD, SkillBranch.GAS_ODM, 3, "formation_draft"),
        ability("wire_snare", 32, "ability_odm_wire_snare.png", 240, 10, Rank.VERY_GOOD, SkillBranch.MOBILITY, 2, "gravity_sling"),
        ability("corkscrew_evade", 33, "ability_odm_corkscrew_evade.png", 80, 5, Rank.GOOD, SkillBranch.MOBILITY, 2, "gravity_sling"),
        ability("rally_flare", 34, "ability_odm_rally_flare.png", 400, 8, Rank.VERY_GOOD, SkillBranch.GAS, 2, "suppression_flare"),
        passive(true,"perfect_release", 35, "passive_odm_perfect_release.png", Rank.VERY_GOOD, SkillBranch.MOBILITY, 3, "hook_redirect"),
        ability(true,"shockwave_break", 36, "ability_odm_shockwave_break.png", 400, 30, Rank.EXTREMELY_GOOD, SkillBranch.GAS_ODM, 3, "formation_draft")
    );

    private NonShifterAbilityCatalog() {}

    public static List<Ability> abilities() {
        return ABILITIES;
    }

    /**
     * A null id yields empty instead of failing. Otherwise the method scans the list with exact,
     * case-sensitive equals, so each call compares at most 36 ids.
     */
    public static Optional<Ability> find(String abilityId) {
        if (abilityId == null) {
            return Optional.empty();
        }

        return ABILITIES.stream()
            .filter(ability -> ability.id().equals(abilityId))
            .findFirst();
    }

    /**
     * Shorthand for an unrestricted entry, which forwards with supporterRestricted set to false.
     */
    private static Ability ability(
        String id,
        int originalSlot,
        String icon,
        int cooldownTicks,
        int gasCost,
        Rank rank,
        SkillBranch branch,
        int branchLevel,
        String... prerequisites
    ) {
        return ability(false, id, originalSlot, icon, cooldownTicks, gasCost, rank, branch, branchLevel, prerequisites);
    }

    /**
     * The name key is ability.galdelix.non_shifter.<id>, and the description key is the same with
     * .description appended. The icon is built with class_2960.method_60655 from the galdelix
     * namespace and textures/gui/ plus the file name. Passive is always false here. Prerequisites
     * are wrapped with List.of, which gives an immutable list and throws on a null id.
     */
    private static Ability ability(
        boolean supporterRestricted,
        String id,
        int originalSlot,
        String icon,
        int cooldownTicks,
        int gasCost,
        Rank rank,
        SkillBranch branch,
        int branchLevel,
        String... prerequisites
    ) {
        return new Ability(
            id,
            "ability.galdelix.non_shifter." + id,
            "ability.galdelix.non_shifter." + id + ".description",
            class_2960.method_60655("galdelix", "textures/gui/" + icon),
            originalSlot,
            cooldownTicks,
            gasCost,
            false,
            rank,
            branch,
            branchLevel,
            List.of(prerequisites),
            supporterRestricted
        );
    }

    /**
     * Shorthand for a passive without the supporter flag, which defaults the flag to false.
     */
    private static Ability passive(
        String id,
        int originalSlot,
        String icon,
        Rank rank,
        SkillBranch branch,
        int branchLevel,
        String... prerequisites
    ) {
        return passive(false, id, originalSlot, icon, rank, branch, branchLevel, prerequisites);
    }

    /**
     * Uses the same keys and icon path as ability, but fixes cooldown and gas cost at 0 and sets
     * passive to true. Callers should tell the two kinds apart by that flag and not by zero costs,
     * because blade_parry, for example, is an active with a gas cost of 0.
     */
    private static Ability passive(
        boolean supporterRestricted,
        String id,
        int originalSlot,
        String icon,
        Rank rank,
        SkillBranch branch,
        int branchLevel,
        String... prerequisites
    ) {
        return new Ability(
            id,
            "ability.galdelix.non_shifter." + id,
            "ability.galdelix.non_shifter." + id + ".description",
            class_2960.method_60655("galdelix", "textures/gui/" + icon),
            originalSlot,
            0,
            0,
            true,
            rank,
            branch,
            branchLevel,
            List.of(prerequisites),
            supporterRestricted
        );
    }

    /**
     * The cost is 1 for GOOD, 2 for VERY_GOOD and 3 for EXTREMELY_GOOD. Each rank carries its own
     * skill-tree screen translation key.
     */
    public enum Rank {
        GOOD(1, "screen.galdelix.skill_tree.rank.good"),
        VERY_GOOD(2, "screen.galdelix.skill_tree.rank.very_good"),
        EXTREMELY_GOOD(3, "screen.galdelix.skill_tree.rank.extremely_good");

        private final int cost;
        private final String translationKey;

        Rank(int cost, String translationKey) {
            this.cost = cost;
            this.translationKey = translationKey;
        }

        public int cost() {
            return cost;
        }

        public String translationKey() {
            return translationKey;
        }
    }

    /**
     * originalSlot is the default loadout position that NonShifterAbilityLoadoutData uses. branch
     * and branchLevel place the entry in its SkillBranch, and prerequisites lists ids of other
     * entries in this catalog.
     */
    public record Ability(
        String id,
        String nameKey,
        String descriptionKey,
        class_2960 icon,
        int originalSlot,
        int cooldownTicks,
        int gasCost,
        boolean passive,
        Rank rank,
        SkillBranch branch,
        int branchLevel,
        List<String> prerequisites,
        boolean supporterRestricted
    ) {
    }
}
