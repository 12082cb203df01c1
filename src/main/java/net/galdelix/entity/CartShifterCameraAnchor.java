package net.galdelix.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;

/**
 * Client-only registry for the world position where the Cart Shifter camera
 * should be anchored, keyed by entity ID.
 */
@Environment(EnvType.CLIENT)
public final class CartShifterCameraAnchor {

    /**
     * An entry stays until clear is called for that ID. ConcurrentHashMap rejects null, so set
     * with a null worldPos throws NullPointerException.
     */
    private static final Map<Integer, class_243> byEntityId = new ConcurrentHashMap<>();

    private CartShifterCameraAnchor() {}

    /** Record or update the camera anchor position for {@code entityId}. */
    public static void set(int entityId, class_243 worldPos) {
        byEntityId.put(entityId, worldPos);
    }

    /** Remove the stored anchor for {@code entityId}. */
    public static void clear(int entityId) {
        byEntityId.remove(entityId);
    }

    /**
     * Return the stored anchor for {@code entityId}, or {@code null} when no
     * anchor has been set.
     */
    public static class_243 get(int entityId) {
        return byEntityId.get(entityId);
    }
}
