/*
 * Keeps a client-side tick countdown: setHookTicks starts it (negatives become zero), each tick
 * call lowers it by one until zero, and both hooks count as firing while it stays above zero.
 */
package net.galdelix.client;

public final class TwinHookSlingshotClientHandler {
    private static int syntheticHookTicks;

    private TwinHookSlingshotClientHandler() {
    }

    public static void setHookTicks(int ticks) {
        syntheticHookTicks = Math.max(0, ticks);
    }

    public static void tick() {
        if (syntheticHookTicks > 0) {
            syntheticHookTicks--;
        }
    }

    public static boolean isFiringBothHooks() {
        return syntheticHookTicks > 0;
    }

    public static void reset() {
        syntheticHookTicks = 0;
    }
}
