// Stand-in for Danny's AoT BiteFirstPersonRenderer: the first-person hand-bite animation before a shift (a tick countdown).
package daot;

public final class BiteFirstPersonRenderer {
    public static final int BITE_TICKS = 10;
    private static int remaining;

    public static void startBite() { remaining = BITE_TICKS; }

    public static boolean isBiting() { return remaining > 0; }

    public static void tick() { if (remaining > 0) remaining--; }
}
