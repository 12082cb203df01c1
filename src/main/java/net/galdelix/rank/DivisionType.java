/*
 * Divisions with NONE first; ids are ordinals, so reordering constants changes their meaning. byId
 * maps 0, negatives and out-of-range ids to NONE, e.g. 2 gives GARRISON.
 */
package net.galdelix.rank;

import java.util.Locale;
import net.minecraft.class_2561;

public enum DivisionType {
    NONE,
    SURVEY_CORPS,
    GARRISON,
    MILITARY_POLICE;

    /** The id that ChooseDivisionScreen sends in SetDivisionPacket. */
    public int getId() {
        return ordinal();
    }

    public static DivisionType byId(int id) {
        DivisionType[] divisions = values();
        return id > 0 && id < divisions.length ? divisions[id] : NONE;
    }

    public class_2561 getTranslatedDisplayName() {
        return class_2561.method_43471("division.galdelix." + name().toLowerCase(Locale.ROOT));
    }
}
