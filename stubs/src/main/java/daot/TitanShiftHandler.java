// Stand-in for Danny's AoT TitanShiftHandler: client preshift state (set when the preshift starts).
package daot;

public final class TitanShiftHandler {
    private static boolean preshifting;

    public static void onPreshiftStart() { preshifting = true; }

    public static void onShiftEnd() { preshifting = false; }

    public static boolean isPreshifting() { return preshifting; }
}
