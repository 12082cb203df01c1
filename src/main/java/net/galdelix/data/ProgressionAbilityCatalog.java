/*
 * Looks an id up in TitanSkillCatalog first and converts a match into a
 * NonShifterAbilityCatalog.Ability; otherwise it falls back to NonShifterAbilityCatalog, so a
 * titan skill shadows a non-shifter ability with the same id.
 */
package net.galdelix.data;

import java.util.List;
import java.util.Optional;

import net.minecraft.class_2960;

public final class ProgressionAbilityCatalog {
    private ProgressionAbilityCatalog() {}

    public static Optional<NonShifterAbilityCatalog.Ability> find(String id) {
        Optional<TitanSkillCatalog.Skill> titan = TitanSkillCatalog.find(id);
        if (titan.isEmpty()) {
            return NonShifterAbilityCatalog.find(id);
        }
        TitanSkillCatalog.Skill skill = titan.get();
        // A skill with no icon name gets the default namespace and a tier-based file, for example
        // textures/gui/shifter2.png for tier 2.
        class_2960 icon = class_2960.method_60655(
                skill.iconName().isEmpty() ? "galdelix" : skill.iconNamespace(),
                "textures/gui/" + (skill.iconName().isEmpty() ? "shifter" + skill.tier() + ".png" : skill.iconName())
        );
        // The rank is picked by using tier - 1 as an index into the Rank constants, so tier 1 maps
        // to the first constant.
        return Optional.of(new NonShifterAbilityCatalog.Ability(
                skill.key(),
                skill.nameKey(),
                skill.descriptionKey(),
                icon,
                skill.slot(),
                0,
                0,
                false,
                NonShifterAbilityCatalog.Rank.values()[skill.tier() - 1],
                SkillBranch.SHIFTER,
                skill.tier(),
                List.of(),
                false
        ));
    }
}
