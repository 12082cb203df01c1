/*
 * Traversal modes with the mobility level each needs: 0 for none and rolling, 1 for slides, 2 for
 * wall runs.
 */
package net.galdelix.data;

public enum OdmTraversalMode {
    NONE(0),
    ROLL_FORWARD(0),
    SLIDE(1),
    SLIDE_COMEBACK(1),
    WALL_RUN_LEFT(2),
    WALL_RUN_RIGHT(2);

    private final int requiredMobilityLevel;

    OdmTraversalMode(int requiredMobilityLevel) {
        this.requiredMobilityLevel = requiredMobilityLevel;
    }

    public int requiredMobilityLevel() {
        return requiredMobilityLevel;
    }

    /**
     * Network ids are ordinal positions, so reordering the constants changes them. Any id out of
     * range maps to NONE.
     */
    public static OdmTraversalMode fromNetworkId(int id) {
        OdmTraversalMode[] modes = values();
        return id >= 0 && id < modes.length ? modes[id] : NONE;
    }
}
