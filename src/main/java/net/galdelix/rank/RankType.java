/*
 * Ranks for each division, with the titan kills needed to reach each and a gas efficiency bonus.
 * Constants are grouped by division, lowest first, and navigation rests on that order:
 * getRanksForDivision keeps declaration order, getStartingRank takes the first match, and
 * getNextRank and getPreviousRank move to the neighbouring constant only while it shares the
 * division.
 */
package net.galdelix.rank;

import java.util.Arrays;
import java.util.Locale;
import net.minecraft.class_2561;

public enum RankType {
    /**
     * NONE must stay ordinal 0: getPreviousRank returns early for it and never looks before it.
     */
    NONE(DivisionType.NONE, 0, 0.0f),
    SURVEY_SOLDIER(DivisionType.SURVEY_CORPS, 0, 0.05f),
    SURVEY_SQUAD_LEADER(DivisionType.SURVEY_CORPS, 5, 0.10f),
    SURVEY_SECTION_COMMANDER(DivisionType.SURVEY_CORPS, 5, 0.15f),
    SURVEY_COMMANDER(DivisionType.SURVEY_CORPS, 5, 0.20f),
    GARRISON_SOLDIER(DivisionType.GARRISON, 0, 0.0f),
    GARRISON_SQUAD_LEADER(DivisionType.GARRISON, 5, 0.05f),
    GARRISON_CAPTAIN(DivisionType.GARRISON, 5, 0.10f),
    GARRISON_COMMANDER(DivisionType.GARRISON, 5, 0.15f),
    MILITARY_POLICE_SOLDIER(DivisionType.MILITARY_POLICE, 0, 0.0f),
    MILITARY_POLICE_SQUAD_LEADER(DivisionType.MILITARY_POLICE, 5, 0.03f),
    MILITARY_POLICE_CAPTAIN(DivisionType.MILITARY_POLICE, 5, 0.06f),
    MILITARY_POLICE_COMMANDER(DivisionType.MILITARY_POLICE, 5, 0.10f);

    private final DivisionType division;
    private final int killsRequired;
    private final float gasEfficiencyBonus;

    RankType(DivisionType division, int killsRequired, float gasEfficiencyBonus) {
        this.division = division;
        this.killsRequired = killsRequired;
        this.gasEfficiencyBonus = gasEfficiencyBonus;
    }

    /** Titan kills needed, from the rank below, to be promoted to this rank (0 for a division's starting rank). */
    public int getKillsRequired() {
        return killsRequired;
    }

    public float getGasEfficiencyBonus() {
        return gasEfficiencyBonus;
    }

    /** The ranks of a division, lowest first. */
    public static RankType[] getRanksForDivision(DivisionType division) {
        // Without this check, the filter would return NONE itself as NONE's only rank.
        if (division == DivisionType.NONE) return new RankType[0];
        return Arrays.stream(values()).filter(rank -> rank.division == division).toArray(RankType[]::new);
    }

    public static RankType getStartingRank(DivisionType division) {
        RankType[] ranks = getRanksForDivision(division);
        return ranks.length > 0 ? ranks[0] : NONE;
    }

    public RankType getNextRank() {
        RankType[] ranks = values();
        // A division's top rank returns NONE because the next constant belongs to another
        // division, e.g. SURVEY_COMMANDER does not lead to GARRISON_SOLDIER; the length check
        // covers the last constant.
        return this != NONE && ordinal() + 1 < ranks.length && ranks[ordinal() + 1].division == division
                ? ranks[ordinal() + 1] : NONE;
    }

    public RankType getPreviousRank() {
        // Starting ranks also get NONE, since the constant before them belongs to another
        // division: SURVEY_SOLDIER sits right after NONE.
        return this != NONE && values()[ordinal() - 1].division == division ? values()[ordinal() - 1] : NONE;
    }

    public class_2561 getTranslatedDisplayName() {
        return class_2561.method_43471("rank.galdelix." + name().toLowerCase(Locale.ROOT));
    }
}
