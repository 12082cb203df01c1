// Stand-in for Danny's AoT FounderAbilityBarState: whether the client shows the Founder ability bar.
package daot;

public final class FounderAbilityBarState {
    private static boolean active;

    public static boolean isActive() { return active; }

    public static void setActive(boolean value) { active = value; }
}
