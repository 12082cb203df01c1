package net.galdelix.client;

import java.util.List;

import net.minecraft.class_1309;
import net.minecraft.class_238;
import net.minecraft.class_310;
import net.galdelix.GaldeLixConfig;
import net.galdelix.data.PlayerRankData;
import net.galdelix.util.TitanUtil;

public class TitanFearClientSystem {

    // "currentFearIntensity": This is a normalized value from 0.0 to 1.0.
    // 1.0 means the player is at max fear (e.g., right next to a Titan with no kills).
    private static float currentFearIntensity = 0.0f;
    private static final double FEAR_RADIUS = 60.0D; // The radius within which the fear effect is felt.
    
    /**
     * This method should be called every tick on the client-side. It calculates the player's fear state.
     * @param client The Minecraft client instance.
     */
    public static void tick(class_310 client) {
        // Both the client and the server-synced flag must be on. Turning either off zeroes fear at
        // once instead of fading it.
        if (!GaldeLixConfig.client.titanFearSystemEnabled || !GaldeLixConfig.syncedServer.titanFearSystemEnabled) {
            currentFearIntensity = 0.0f;
            return;
        }

        if (client.field_1724 == null || client.field_1687 == null) {
            currentFearIntensity = 0.0f;
            return;
        }

        // If the player is in a Titan, they should not feel fear.
        if (client.field_1724.method_5854() instanceof class_1309 vehicle && TitanUtil.isTitan(vehicle)) {
            currentFearIntensity = 0.0f;
            return;
        }

        // --- Core Fear Logic ---

        // 1. Check if the player is immune based on their total Titan kills.
        PlayerRankData data = PlayerRankData.get(client.field_1724);
        int kills = data.getTotalTitanKills();
        // A negative setting is treated as 0, which makes every player immune. It also guarantees
        // the division below never divides by zero.
        int killsForImmunity = Math.max(0, GaldeLixConfig.syncedServer.titanFearKillsForImmunity);

        if (killsForImmunity == 0 || kills >= killsForImmunity) {
            currentFearIntensity = 0.0f;
            return;
        }

        // 2. If not immune, find the closest Titan.
        class_238 searchBox = client.field_1724.method_5829().method_1014(FEAR_RADIUS);
        List<class_1309> entities = client.field_1687.method_8390(class_1309.class, searchBox, TitanUtil::isTitan);
        // If no live titan is found, MAX_VALUE exceeds the squared radius and the fade-out path
        // runs.
        double closestDistanceSq = Double.MAX_VALUE;

        for (class_1309 entity : entities) {
            if (!entity.method_5805()) {
                continue;
            }

            double distSq = client.field_1724.method_5858(entity);
            if (distSq < closestDistanceSq) {
                closestDistanceSq = distSq;
            }
        }

        // The search box is cubic, so titans in its corners beyond 60 blocks are excluded here.
        if (closestDistanceSq > FEAR_RADIUS * FEAR_RADIUS) {
            // No Titan is within range, fear gradually fades out.
            currentFearIntensity = Math.max(0.0f, currentFearIntensity - 0.05f);
            return;
        }

        // 3. Calculate fear based on distance and a dynamic factor based on kill count.
        double distance = Math.sqrt(closestDistanceSq);

        // Base intensity is inversely proportional to distance.
        // At 0 blocks away, intensity is 1.0. At FEAR_RADIUS blocks away, intensity is 0.0.
        float rawIntensity = (float) (1.0 - (distance / FEAR_RADIUS));
        rawIntensity = Math.max(0.0f, Math.min(1.0f, rawIntensity));

        // The dynamic factor scales from 1.0 (0 kills) down to 0.0 (at threshold).
        float killMultiplier = 1.0f - ((float) kills / killsForImmunity);
        killMultiplier = Math.max(0.0f, Math.min(1.0f, killMultiplier));

        // Final intensity is the scaled raw intensity.
        float targetFear = rawIntensity * killMultiplier;

        // 4. Smoothly transition the player's fear level.
        currentFearIntensity += (targetFear - currentFearIntensity) * 0.1f;
    }

    /**
     * Gets the player's current fear level.
     * @return A float between 0.0 (no fear) and 1.0 (max fear).
     */
    public static float getFearIntensity() {
        // Only tick() updates this value. It holds its last value between calls.
        return currentFearIntensity;
    }
}
