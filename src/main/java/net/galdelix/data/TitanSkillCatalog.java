/*
 * Defines a fixed, ordered list of titan skills grouped by family, each with a display name, icon
 * file, slot and tier, and derives lookup and translation keys from family and id. Because find
 * matches the family/id key, an id shared by two families stays distinct, as with chomp under cart
 * and jaw, or ground_stomp under attack and founding. family returns a family's skills in list
 * order, which is not always slot order.
 */
package net.galdelix.data;

import java.util.List;
import java.util.Optional;

public final class TitanSkillCatalog {
    private TitanSkillCatalog() {
    }

    /**
     * Slots within a family are distinct but not always contiguous: attack uses 1, 2, 3, 4, 6, 7
     * and 9, and levi uses only 8. Tiers range from 1 to 3, and several skills have an empty
     * iconName.
     */
    public record Skill(String family, String id, String name, String iconName, int slot, int tier) {
        /**
         * Only the id summon_hammer gets the "galdelix" namespace; every other id gets the second
         * namespace string.
         */
        public String iconNamespace() {
            return id.equals("summon_hammer") ? "galdelix" : "dannys-aot";
        }

        public String key() {
            // For family armored and id breach this gives titan/armored/breach, the value find
            // compares against.
            return "titan/" + family + "/" + id;
        }

        public String nameKey() {
            // For the same skill this gives skill.galdelix.titan.armored.breach, one key per
            // family and id pair.
            return "skill.galdelix.titan." + family + "." + id;
        }

        public String descriptionKey() {
            // Every skill returns this same key, so the description text does not vary by skill.
            return "skill.galdelix.titan.description";
        }

        public int cost() {
            // Cost equals tier, so costs in this list run from 1 to 3.
            return tier;
        }
    }

    /**
     * The founding family reuses the attack family's ground_stomp, attack_kick, attack_protect and
     * grab ids at the same slots 1, 2, 3 and 7. These remain separate entries because their keys
     * include the family. Several entries also share icon files, such as the founding steam, kick
     * and heat skills with colossal, and female_grab with grab.
     */
    public static final List<Skill> ALL = List.of(
            new Skill("attack", "ground_stomp", "Ground Stomp", "ability_titan_ground_stomp.png", 1, 1),
            new Skill("attack", "attack_kick", "Kick", "", 2, 1),
            new Skill("attack", "attack_protect", "Protect", "", 3, 1),
            new Skill("attack", "heavy_punch", "Heavy Punch", "ability_titan_heavy_punch.png", 4, 2),
            new Skill("attack", "harden", "Harden", "", 6, 2),
            new Skill("attack", "grab", "Grab", "ability_titan_grab_female.png", 7, 1),
            new Skill("attack", "berserk", "Berserk", "ability_titan_berserk.png", 9, 3),
            new Skill("armored", "hardened_stomp", "Hardened Stomp", "ability_titan_hardened_stomp.png", 1, 1),
            new Skill("armored", "armored_kick", "Armored Kick", "ability_armored_kick.png", 2, 1),
            new Skill("armored", "armored_heavy", "Heavy Attack", "ability_titan_armored_heavy.png", 3, 1),
            new Skill("armored", "breach", "Breach", "ability_titan_breach.png", 4, 2),
            new Skill("armored", "armor_shatter", "Armor Shatter", "ability_titan_armor_shatter.png", 5, 2),
            new Skill("armored", "toss", "Toss", "ability_titan_toss.png", 6, 2),
            new Skill("armored", "hardened_grab", "Hardened Grab", "ability_titan_titan_hardened_grab.png", 7, 1),
            new Skill("armored", "climb", "Climb", "ability_titan_hardened_fists_tier_1.png", 8, 2),
            new Skill("armored", "consciousness_transfer", "Consciousness Transfer", "ability_titan_consciousness_transfer.png", 9, 3),
            new Skill("beast", "scatter_shot", "Scatter Shot", "ability_titan_scatter_shot.png", 1, 1),
            new Skill("beast", "scatter_shot_fire", "Fire Scatter Shot", "ability_titan_scatter_shot_fire.png", 2, 2),
            new Skill("beast", "throw_big", "Boulder Throw", "ability_titan_throw_big.png", 3, 2),
            new Skill("beast", "beast_roar", "Beast Roar", "ability_titan_beast_roar.png", 4, 1),
            new Skill("beast", "awaken", "Awaken", "ability_titan_awaken.png", 5, 2),
            new Skill("beast", "stop", "Stop", "ability_titan_stop.png", 6, 1),
            new Skill("beast", "continue", "Continue", "ability_titan_continue.png", 7, 1),
            new Skill("beast", "regroup", "Regroup", "ability_titan_regroup.png", 8, 1),
            new Skill("beast", "target", "Target", "ability_titan_target.png", 9, 1),
            new Skill("cart", "chomp", "Chomp", "", 1, 1),
            new Skill("cart", "cargo", "Cargo", "", 2, 1),
            new Skill("cart", "cart_cannon", "Cannon", "", 3, 3),
            new Skill("cart", "cart_seat_lock", "Seat Lock", "", 4, 2),
            new Skill("colossal", "colossal_steam", "Steam", "ability_titan_colossal_steam.png", 1, 2),
            new Skill("colossal", "colossal_kick", "Colossal Kick", "ability_titan_colossal_kick.png", 2, 1),
            new Skill("colossal", "ground_tear", "Ground Tear", "ability_titan_ground_tear.png", 3, 2),
            new Skill("colossal", "infernal_heat", "Infernal Heat", "ability_titan_infernal_heat.png", 4, 3),
            new Skill("female", "female_ground_stomp", "Ground Stomp", "female_ability_titan_ground_stomp.png", 1, 1),
            new Skill("female", "female_head_kick", "Head Kick", "female_ability_titan_head_kick.png", 2, 1),
            new Skill("female", "female_summoning_roar", "Summoning Roar", "female_ability_titan_summoning_roar.png", 3, 2),
            new Skill("female", "female_wire_swing", "Wire Swing", "female_ability_titan_wire_swing.png", 4, 1),
            new Skill("female", "female_nape_covering", "Nape Covering", "female_abilitiy_titan_nape_covering.png", 5, 1),
            new Skill("female", "female_nape_hardening", "Nape Hardening", "female_abilitiy_titan_nape_hardening.png", 6, 2),
            new Skill("female", "female_grab", "Grab", "ability_titan_grab_female.png", 7, 1),
            new Skill("female", "female_wire_detach", "Wire Detach", "female_ability_titan_wire_detach.png", 8, 1),
            new Skill("female", "crystal_cocoon", "Crystal Cocoon", "ability_titan_crystal_cocoon.png", 9, 3),
            new Skill("jaw", "pounce", "Pounce", "ability_titan_pounce.png", 1, 1),
            new Skill("jaw", "kickback", "Kickback", "ability_titan_kickback.png", 2, 1),
            new Skill("jaw", "slash_barrage", "Slash Barrage", "ability_titan_slash_barrage.png", 3, 2),
            new Skill("jaw", "jaw_nape_hardening", "Nape Hardening", "ability_titan_jaw_nape_hardening.png", 4, 2),
            new Skill("jaw", "chomp", "Chomp", "ability_titan_chomp.png", 5, 1),
            new Skill("ogre", "ogre_kick", "Kick", "", 1, 1),
            new Skill("ogre", "ogre_smash", "Smash", "", 2, 1),
            new Skill("ogre", "ogre_protect", "Protect", "", 3, 1),
            new Skill("ogre", "ogre_yank", "Wire Yank", "", 4, 1),
            new Skill("ogre", "ogre_heal", "Heal", "", 5, 2),
            new Skill("warhammer", "hammer_attack", "Hammer Attack", "ability_titan_hammer_attack.png", 1, 1),
            new Skill("warhammer", "warhammer_ground_stomp", "Ground Stomp", "ability_titan_ground_stomp_warhammer.png", 2, 1),
            new Skill("warhammer", "warhammer_ground_smash", "Ground Smash", "ability_titan_ground_smash_warhammer.png", 3, 1),
            new Skill("warhammer", "piercing_thorns", "Piercing Thorns", "ability_titan_piercing_thorns.png", 4, 2),
            new Skill("warhammer", "spike_field", "Spike Field", "ability_titan_spike_field.png", 5, 2),
            new Skill("warhammer", "hardened_block", "Hardened Block", "ability_titan_hardened_block.png", 6, 2),
            new Skill("warhammer", "control_center", "Control Center", "ability_titan_control_center.png", 7, 3),
            new Skill("warhammer", "giant_spike", "Giant Spike", "abilities_titan_giant_spike.png", 8, 3),
            new Skill("warhammer", "summon_hammer", "Summon Weapon", "abilities_titan_summon_weapon.png", 9, 2),
            new Skill("levi", "levi_odm_blades", "ODM Blades", "", 8, 3),
            new Skill("founding", "ground_stomp", "Ground Stomp", "ability_titan_ground_stomp.png", 1, 1),
            new Skill("founding", "attack_kick", "Kick", "", 2, 1),
            new Skill("founding", "attack_protect", "Protect", "", 3, 1),
            new Skill("founding", "grab", "Grab", "ability_titan_grab_female.png", 7, 1),
            new Skill("founding", "founding_steam", "Steam", "ability_titan_colossal_steam.png", 4, 2),
            new Skill("founding", "founding_kick", "Colossal Kick", "ability_titan_colossal_kick.png", 5, 2),
            new Skill("founding", "founding_blast", "Blast", "", 6, 3),
            new Skill("founding", "founding_heat", "Infernal Heat", "ability_titan_infernal_heat.png", 8, 3),
            new Skill("ymir", "ymir_scream", "Scream", "", 1, 1),
            new Skill("ymir", "ymir_smash", "Smash", "", 2, 2),
            new Skill("ymir", "ymir_punch", "Punch", "", 3, 1),
            new Skill("rod_reiss", "rod_stand", "Stand", "", 1, 1),
            new Skill("founder_commands", "founder_target", "Target", "", 1, 1),
            new Skill("founder_commands", "founder_regroup", "Regroup", "", 2, 1),
            new Skill("founder_commands", "founder_stop", "Stop", "", 3, 1),
            new Skill("founder_commands", "founder_scope", "Command Scope", "", 4, 2),
            new Skill("founder_commands", "founder_summon", "Summon", "", 5, 3),
            new Skill("founder_commands", "founder_guards", "Guards", "", 6, 3),
            new Skill("founder_commands", "founder_mount", "Mount", "", 7, 2),
            new Skill("founder_commands", "founder_despawn", "Despawn", "", 9, 1));

    /**
     * Scans the whole list; an unknown or malformed key returns empty. Each family/id pair appears
     * once here, so at most one skill matches.
     */
    public static Optional<Skill> find(String key) {
        return ALL.stream().filter(skill -> skill.key().equals(key)).findFirst();
    }

    /**
     * Compares the family string exactly and case-sensitively; an unknown family yields an empty
     * list.
     */
    public static List<Skill> family(String family) {
        return ALL.stream().filter(skill -> skill.family().equals(family)).toList();
    }
}
