/*
 * Holds one player's skill-tree state: a spendable point pool, one level field per SkillBranch
 * case, a set of unlocked ability ids and a one-way flag for the first titan transformation.
 * Points are spent only through tryUnlock and tryUnlockAbility, which check prerequisites and the
 * balance before deducting anything. Ability ids are kept only when ProgressionAbilityCatalog
 * recognizes them, whether set directly, copied or loaded from NBT. setLevel and deserializeNBT
 * clamp levels to 0..3, and get reaches the instance through a cast of the player to
 * SkillDataHolder.
 */
package net.galdelix.data;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.class_1657;
import net.minecraft.class_2487;
import net.minecraft.class_7225;

public final class PlayerSkillData {
    /**
     * Unspent points; setSkillPoints floors the value at zero, and both tryUnlock methods subtract
     * only after checking that the balance covers the cost.
     */
    private int skillPoints;
    private int durabilityLevel;
    private int gasLevel;
    private int mobilityLevel;
    private int swordDamageLevel;
    private int gasOdmLevel;
    private int shifterLevel;
    /**
     * Only markFirstTitanTransformationCompleted sets this to true here; it returns to false only
     * through copyFrom or loading a tag that holds false.
     */
    private boolean firstTitanTransformationCompleted;
    private final Set<String> unlockedNonShifterAbilities = new HashSet<>();

    public int getSkillPoints() {
        return skillPoints;
    }

    public void setSkillPoints(int skillPoints) {
        this.skillPoints = Math.max(0, skillPoints);
    }

    public void addSkillPoints(int amount) {
        // Zero and negative amounts are ignored, so this call can only raise the balance.
        if (amount > 0) {
            this.skillPoints = Math.max(0, this.skillPoints + amount);
        }
    }

    public int getLevel(SkillBranch branch) {
        // The switch has no default because it covers every SkillBranch constant, so a null branch
        // throws NullPointerException.
        return switch (branch) {
            case DURABILITY -> durabilityLevel;
            case GAS -> gasLevel;
            case MOBILITY -> mobilityLevel;
            case SWORD_DAMAGE -> swordDamageLevel;
            case GAS_ODM -> gasOdmLevel;
            case SHIFTER -> shifterLevel;
        };
    }

    public void setLevel(SkillBranch branch, int level) {
        // Out-of-range levels are clamped rather than rejected: 5 becomes 3 and -1 becomes 0.
        int safeLevel = Math.clamp(level, 0, 3);
        switch (branch) {
            case DURABILITY -> durabilityLevel = safeLevel;
            case GAS -> gasLevel = safeLevel;
            case MOBILITY -> mobilityLevel = safeLevel;
            case SWORD_DAMAGE -> swordDamageLevel = safeLevel;
            case GAS_ODM -> gasOdmLevel = safeLevel;
            case SHIFTER -> shifterLevel = safeLevel;
        }
    }

    public boolean isUnlocked(SkillBranch branch, int level) {
        // Level 0 or lower always counts as unlocked; a branch at level 2 reports true for 1 and 2
        // and false for 3.
        return level <= 0 || getLevel(branch) >= level;
    }

    public boolean meetsPrerequisites(SkillBranch branch, int targetLevel) {
        // Only the next single step is allowed: a branch at level 1 may target 2 but not 3, and
        // any target outside 1..3 fails.
        if (targetLevel < 1 || targetLevel > 3 || targetLevel != getLevel(branch) + 1) {
            return false;
        }
        // Entering GAS_ODM needs both GAS and MOBILITY at 2 or higher, so GAS 2 with MOBILITY 1
        // fails; later GAS_ODM levels have no extra condition.
        if (branch == SkillBranch.GAS_ODM && targetLevel == 1) {
            return gasLevel >= 2 && mobilityLevel >= 2;
        }
        return true;
    }

    public boolean tryUnlock(SkillBranch branch, int targetLevel, int cost) {
        // Every check runs before any change, so a failed call leaves points and levels untouched;
        // a cost of 0 unlocks for free.
        if (!meetsPrerequisites(branch, targetLevel) || cost < 0 || skillPoints < cost) {
            return false;
        }
        skillPoints -= cost;
        setLevel(branch, targetLevel);
        return true;
    }

    public boolean isAbilityUnlocked(String abilityId) {
        return abilityId != null && unlockedNonShifterAbilities.contains(abilityId);
    }

    public Set<String> getUnlockedNonShifterAbilities() {
        // Returns a read-only view of the live set, so callers see later unlocks but cannot add or
        // remove ids.
        return Collections.unmodifiableSet(unlockedNonShifterAbilities);
    }

    public void setUnlockedNonShifterAbilities(Collection<String> abilityIds) {
        // Clearing first means a null or empty collection leaves no abilities; ids the catalog
        // does not know are skipped, and duplicates collapse in the set.
        unlockedNonShifterAbilities.clear();
        if (abilityIds == null) {
            return;
        }
        for (String abilityId : abilityIds) {
            if (ProgressionAbilityCatalog.find(abilityId).isPresent()) {
                unlockedNonShifterAbilities.add(abilityId);
            }
        }
    }

    public boolean tryUnlockAbility(String abilityId, int cost) {
        if (abilityId == null || cost < 0 || skillPoints < cost) {
            return false;
        }
        // An id that is already owned returns false without charging, so the same ability cannot
        // be paid for twice.
        if (ProgressionAbilityCatalog.find(abilityId).isEmpty() || unlockedNonShifterAbilities.contains(abilityId)) {
            return false;
        }
        skillPoints -= cost;
        unlockedNonShifterAbilities.add(abilityId);
        return true;
    }

    public boolean hasCompletedFirstTitanTransformation() {
        return firstTitanTransformationCompleted;
    }

    public void markFirstTitanTransformationCompleted() {
        firstTitanTransformationCompleted = true;
    }

    public void copyFrom(PlayerSkillData other) {
        this.skillPoints = other.skillPoints;
        this.durabilityLevel = other.durabilityLevel;
        this.gasLevel = other.gasLevel;
        this.mobilityLevel = other.mobilityLevel;
        this.swordDamageLevel = other.swordDamageLevel;
        this.gasOdmLevel = other.gasOdmLevel;
        this.shifterLevel = other.shifterLevel;
        this.firstTitanTransformationCompleted = other.firstTitanTransformationCompleted;
        // Abilities pass through the catalog filter, while points, levels and the flag are copied
        // exactly as they are.
        setUnlockedNonShifterAbilities(other.unlockedNonShifterAbilities);
    }

    public class_2487 serializeNBT(class_7225.class_7874 provider) {
        class_2487 tag = new class_2487();
        tag.method_10569("skillPoints", skillPoints);
        tag.method_10569("durabilityLevel", durabilityLevel);
        tag.method_10569("gasLevel", gasLevel);
        tag.method_10569("mobilityLevel", mobilityLevel);
        tag.method_10569("swordDamageLevel", swordDamageLevel);
        tag.method_10569("gasOdmLevel", gasOdmLevel);
        tag.method_10569("shifterLevel", shifterLevel);
        tag.method_10556("firstTitanTransformationCompleted", firstTitanTransformationCompleted);
        // Abilities are stored as a nested tag holding one boolean entry per id, each set to true.
        class_2487 abilities = new class_2487();
        for (String abilityId : unlockedNonShifterAbilities) {
            abilities.method_10556(abilityId, true);
        }
        tag.method_10566("unlockedNonShifterAbilities", abilities);
        return tag;
    }

    public void deserializeNBT(class_7225.class_7874 provider, class_2487 tag) {
        // Loading goes through setSkillPoints and setLevel, so stored values are floored at 0 and
        // clamped to 0..3; a stored gasLevel of 7 loads as 3.
        setSkillPoints(tag.method_10550("skillPoints"));
        setLevel(SkillBranch.DURABILITY, tag.method_10550("durabilityLevel"));
        setLevel(SkillBranch.GAS, tag.method_10550("gasLevel"));
        setLevel(SkillBranch.MOBILITY, tag.method_10550("mobilityLevel"));
        setLevel(SkillBranch.SWORD_DAMAGE, tag.method_10550("swordDamageLevel"));
        setLevel(SkillBranch.GAS_ODM, tag.method_10550("gasOdmLevel"));
        setLevel(SkillBranch.SHIFTER, tag.method_10550("shifterLevel"));
        firstTitanTransformationCompleted = tag.method_10577("firstTitanTransformationCompleted");
        unlockedNonShifterAbilities.clear();
        if (tag.method_10545("unlockedNonShifterAbilities")) {
            class_2487 abilities = tag.method_10562("unlockedNonShifterAbilities");
            for (String abilityId : abilities.method_10541()) {
                // Only entries stored as true that the catalog still recognizes are restored; all
                // others are dropped.
                if (abilities.method_10577(abilityId) && ProgressionAbilityCatalog.find(abilityId).isPresent()) {
                    unlockedNonShifterAbilities.add(abilityId);
                }
            }
        }
    }

    public static PlayerSkillData get(class_1657 player) {
        // Works only if the player object implements SkillDataHolder; otherwise the cast throws
        // ClassCastException.
        return ((SkillDataHolder) player).galdelix$getSkillData();
    }

    public interface SkillDataHolder {
        PlayerSkillData galdelix$getSkillData();
        void galdelix$setSkillData(PlayerSkillData data);
    }
}
