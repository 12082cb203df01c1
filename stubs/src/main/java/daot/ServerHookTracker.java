// Stand-in for Danny's AoT ServerHookTracker: the server's view of each player's ODM hooks, updated from ODMHookUpdatePayload.
package daot;

import daot.network.ODMHookUpdatePayload;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ServerHookTracker {
    private static final Map<UUID, HookState> hookStates = new ConcurrentHashMap<>();

    public record HookState(boolean leftActive, boolean rightActive, double leftX, double leftY, double leftZ,
                            double rightX, double rightY, double rightZ, int leftHookedEntityId, int rightHookedEntityId) {}

    public static void update(UUID player, ODMHookUpdatePayload p) {
        boolean left = p.leftActive() && !p.leftExtending() && !p.leftRetracting();
        boolean right = p.rightActive() && !p.rightExtending() && !p.rightRetracting();
        if (!left && !right) hookStates.remove(player);
        else hookStates.put(player, new HookState(left, right, p.leftX(), p.leftY(), p.leftZ(), p.rightX(), p.rightY(), p.rightZ(),
                p.leftHookedEntityId(), p.rightHookedEntityId()));
    }

    public static HookState get(UUID player) { return hookStates.get(player); }

    public static void clear(UUID player) { hookStates.remove(player); }
}
