/*
 * Keeps client-side cooldown and active timers per ability id as absolute wall-clock times,
 * converting ticks at 50 ms each. update writes timers, the queries read them through current,
 * which drops an entry lazily once both its end times have passed.
 */
package net.galdelix.client;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Client-side cooldown and active-duration timers for non-Shifter abilities. */
public final class NonShifterAbilityClientState {
    private static final Map<String, Timer> TIMERS = new ConcurrentHashMap<>();

    private NonShifterAbilityClientState() {}

    /**
     * Example: cooldownTicks 100 and activeTicks 40 store cooldown end now + 5000, active end now
     * + 2000 and total 5000; cooldownTicks 0 and activeTicks 0 remove the entry.
     */
    public static void update(String id, int cooldownTicks, int activeTicks) {
        long now = System.currentTimeMillis();
        if (cooldownTicks < 0) {
            // Negative cooldown only updates the active duration and keeps the existing cooldown
            Timer existing = TIMERS.get(id);
            if (existing == null) {
                // With no existing timer and no positive active time nothing is stored.
                if (activeTicks > 0) {
                    // A new timer here has zero cooldown total, so cooldownFraction reports 0 for
                    // it.
                    TIMERS.put(id, new Timer(now, now + activeTicks * 50L, 0));
                }
                return;
            }
            TIMERS.put(
                    id,
                    new Timer(
                            existing.cooldownEndMs(),
                            now + Math.max(0, activeTicks) * 50L,
                            existing.cooldownTotalMs()
                    )
            );
            return;
        }

        // Here cooldownTicks is 0 or more, so both non-positive means nothing is left to track.
        if (cooldownTicks <= 0 && activeTicks <= 0) {
            TIMERS.remove(id);
            return;
        }
        TIMERS.put(
                id,
                new Timer(
                        now + Math.max(0, cooldownTicks) * 50L,
                        now + Math.max(0, activeTicks) * 50L,
                        Math.max(0, cooldownTicks) * 50L
                )
        );
    }

    public static boolean isActive(String id) {
        Timer timer = current(id);
        return timer != null && timer.activeEndMs() > System.currentTimeMillis();
    }

    public static long cooldownRemainingMs(String id) {
        Timer timer = current(id);
        return timer == null ? 0 : Math.max(0, timer.cooldownEndMs() - System.currentTimeMillis());
    }

    /**
     * Remaining over total, e.g. 2500 of 5000 ms gives 0.5; a zero total returns 0 before any
     * division.
     */
    public static float cooldownFraction(String id) {
        Timer timer = current(id);
        if (timer == null || timer.cooldownTotalMs() <= 0) {
            return 0;
        }
        return Math.clamp((float) cooldownRemainingMs(id) / timer.cooldownTotalMs(), 0, 1);
    }

    public static void clearAll() {
        TIMERS.clear();
    }

    /**
     * Expired timers are removed on read, not by any scheduled cleanup.
     */
    private static Timer current(String id) {
        Timer timer = TIMERS.get(id);
        if (timer == null) {
            return null;
        }
        long now = System.currentTimeMillis();
        if (timer.cooldownEndMs() <= now && timer.activeEndMs() <= now) {
            TIMERS.remove(id);
            return null;
        }
        return timer;
    }

    private record Timer(long cooldownEndMs, long activeEndMs, long cooldownTotalMs) {}
}
