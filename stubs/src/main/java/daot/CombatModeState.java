// Stand-in for Danny's AoT CombatModeState: client combat-mode input (hook keys while in combat mode).
package daot;

public final class CombatModeState {
    private static boolean combatMode;
    private static boolean leftHookDown;
    private static boolean rightHookDown;

    public static boolean isCombatMode() { return combatMode; }

    public static void setCombatMode(boolean value) { combatMode = value; }

    public static void setHookKeys(boolean left, boolean right) { leftHookDown = left; rightHookDown = right; }

    public static boolean isLeftHookDown() { return leftHookDown; }

    public static boolean isRightHookDown() { return rightHookDown; }
}
