/*
 * Mirrors server-sent grappling hook states into two static UUID-keyed maps that
 * daot.ODMTickHandler holds, reached by reflection. handlePacket resolves the fields once. It then
 * either replaces a player's left and right HookPoint pair or releases and removes it, and records
 * the anchors in activeHooks. tick must be called repeatedly by its caller. It pushes each tracked
 * player's current start position and velocity into the hooks, forgets players it cannot find, and
 * rebuilds hooks that vanished from the left map.
 */
package net.galdelix.handler;

import daot.HookPoint;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.galdelix.network.VMEHookSyncPacket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client-side handler that injects HookPoint instances into Danny's AoT mod's
 * ODMTickHandler via reflection, keeping them in sync with server hook updates.
 */
@Environment(EnvType.CLIENT)
public class VMEHookClientHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger("galdelix-hooks");

    /**
     * Keeps the last anchors sent for each player so that tick can rebuild the hooks from them.
     */
    private record HookData(class_243 leftAnchor, class_243 rightAnchor) {}
    private static final Map<UUID, HookData> activeHooks = new HashMap<>();

    private static Field leftHooksField;
    private static Field rightHooksField;
    /**
     * initReflection runs its lookup only once, even when the lookup fails. tick also checks
     * reflectionAvailable, so it does nothing until a packet has triggered the lookup.
     */
    private static boolean reflectionInitialized = false;
    private static boolean reflectionAvailable = false;

    private static void initReflection() {
        if (reflectionInitialized) return;
        reflectionInitialized = true;

        // Any lookup failure, such as a missing class or field, is caught and leaves the handler
        // disabled instead of crashing.
        try {
            Class<?> odmClass = Class.forName("daot.ODMTickHandler");
            leftHooksField = odmClass.getDeclaredField("leftHooks");
            leftHooksField.setAccessible(true);
            rightHooksField = odmClass.getDeclaredField("rightHooks");
            rightHooksField.setAccessible(true);
            reflectionAvailable = true;
            LOGGER.info("[VMEHookClient] ODMTickHandler hooks available");
        } catch (Exception e) {
            reflectionAvailable = false;
            LOGGER.info("[VMEHookClient] Danny's AoT mod not available: {}", e.getMessage());
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<UUID, Object> getHookMap(Field field) {
        try {
            // Reads a static field. The cast is unchecked, so unexpected value types only show up
            // at the later instanceof checks. Null means the caller skips the work.
            return (Map<UUID, Object>) field.get(null);
        } catch (Exception e) {
            return null;
        }
    }

    public static void handlePacket(VMEHookSyncPacket packet) {
        // The body runs inside execute, so the reflection setup and the map edits happen through
        // that executor rather than directly in the packet callback.
        class_310.method_1551().execute(() -> {
            initReflection();
            if (!reflectionAvailable) return;

            UUID uuid = packet.playerUuid();

            if (packet.active()) {
                class_243 leftPos = new class_243(packet.leftX(), packet.leftY(), packet.leftZ());
                class_243 rightPos = new class_243(packet.rightX(), packet.rightY(), packet.rightZ());

                injectHooks(uuid, leftPos, rightPos);
                // This is recorded even if injectHooks returned early on a null map, so tick can
                // try again later.
                activeHooks.put(uuid, new HookData(leftPos, rightPos));
                LOGGER.debug("[VMEHookClient] Injected hooks for {}", uuid);
            } else {
                removeHooks(uuid);
                activeHooks.remove(uuid);
                LOGGER.debug("[VMEHookClient] Removed hooks for {}", uuid);
            }
        });
    }

    private static void injectHooks(UUID uuid, class_243 leftPos, class_243 rightPos) {
        try {
            Map<UUID, Object> leftMap = getHookMap(leftHooksField);
            Map<UUID, Object> rightMap = getHookMap(rightHooksField);
            if (leftMap == null || rightMap == null) return;

            // Removing and releasing the old entries first means a repeated active packet replaces
            // the hooks rather than leaving the earlier HookPoint objects behind.
            Object oldLeft = leftMap.remove(uuid);
            Object oldRight = rightMap.remove(uuid);
            if (oldLeft instanceof HookPoint) ((HookPoint) oldLeft).release();
            if (oldRight instanceof HookPoint) ((HookPoint) oldRight).release();

            class_310 mc = class_310.method_1551();
            class_1657 player = mc.field_1687 != null ? mc.field_1687.method_18470(uuid) : null;
            // The start is the player's position offset by (0, 0.8, 0); for example, (10, 64, 5)
            // gives (10, 64.8, 5). With no world or an unknown UUID, it falls back to the left
            // anchor.
            class_243 startPos = player != null ? player.method_19538().method_1031(0, 0.8, 0) : leftPos;

            HookPoint leftHook = new HookPoint();
            leftHook.setHook(leftPos, startPos);
            leftMap.put(uuid, leftHook);

            HookPoint rightHook = new HookPoint();
            rightHook.setHook(rightPos, startPos);
            rightMap.put(uuid, rightHook);
        } catch (Exception e) {
            LOGGER.warn("[VMEHookClient] Failed to inject hooks: {}", e.getMessage());
        }
    }

    /**
     * Each side is handled separately, so a null map on one side does not stop the other from
     * being released. Exceptions are ignored.
     */
    private static void removeHooks(UUID uuid) {
        try {
            Map<UUID, Object> leftMap = getHookMap(leftHooksField);
            Map<UUID, Object> rightMap = getHookMap(rightHooksField);
            if (leftMap != null) {
                Object hook = leftMap.remove(uuid);
                if (hook instanceof HookPoint) ((HookPoint) hook).release();
            }
            if (rightMap != null) {
                Object hook = rightMap.remove(uuid);
                if (hook instanceof HookPoint) ((HookPoint) hook).release();
            }
        } catch (Exception e) {}
    }

    public static void tick(net.minecraft.class_310 client) {
        if (activeHooks.isEmpty() || !reflectionAvailable || client.field_1687 == null) return;

        try {
            Map<UUID, Object> leftMap = getHookMap(leftHooksField);
            Map<UUID, Object> rightMap = getHookMap(rightHooksField);
            if (leftMap == null || rightMap == null) return;

            Iterator<Map.Entry<UUID, HookData>> it = activeHooks.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<UUID, HookData> entry = it.next();
                UUID uuid = entry.getKey();

                class_1657 player = client.field_1687.method_18470(uuid);
                // The entry is dropped through the iterator because calling activeHooks.remove
                // while looping would break the iteration.
                if (player == null) {
                    removeHooks(uuid);
                    it.remove();
                    continue;
                }

                // Uses the same offset as injectHooks, so the hooks follow the same point on the
                // player.
                class_243 currentPos = player.method_19538().method_1031(0, 0.8, 0);

                Object leftHook = leftMap.get(uuid);
                if (leftHook instanceof HookPoint) {
                    HookPoint leftHookPoint = (HookPoint) leftHook;
                    leftHookPoint.startPosition = currentPos;
                    leftHookPoint.playerVelocity = player.method_18798();
                } else {
                    // Hook was removed externally; re-inject it
                    HookData data = entry.getValue();
                    // Re-injection replaces both sides, so the right-hand check below finds the
                    // new hook and updates it in the same pass.
                    injectHooks(uuid, data.leftAnchor, data.rightAnchor);
                }

                // The right side has no rebuild branch. A missing right hook is only restored when
                // the left one is missing too.
                Object rightHook = rightMap.get(uuid);
                if (rightHook instanceof HookPoint) {
                    HookPoint rightHookPoint = (HookPoint) rightHook;
                    rightHookPoint.startPosition = currentPos;
                    rightHookPoint.playerVelocity = player.method_18798();
                }
            }
        } catch (Exception e) {
        }
    }
}
