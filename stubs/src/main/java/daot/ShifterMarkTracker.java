// Stand-in for Danny's AoT ShifterMarkTracker: the face marks a shifter keeps after leaving the titan (server record + client copy).
package daot;

import daot.network.ShifterStatePayload;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_3222;

public final class ShifterMarkTracker {
    public record MarkState(String markType, long dismountedAtGameTime, long fadeStartedAtGameTime) {}

    private static final Map<UUID, MarkState> SERVER = new ConcurrentHashMap<>();
    private static final Map<UUID, MarkState> CLIENT = new ConcurrentHashMap<>();

    public static String getMarkType(class_1297 titan) {
        if (titan == null) return "";
        String name = titan.getClass().getSimpleName().toLowerCase();
        return name.contains("titan") ? name.replace("titanentity", "").replace("entity", "") : "";
    }

    public static void markEntered(class_3222 player, class_1297 titan) {
        SERVER.put(player.method_5667(), new MarkState(getMarkType(titan), -1L, -1L));
        sync(player);
    }

    public static void markExited(class_3222 player) {
        MarkState s = SERVER.get(player.method_5667());
        if (s != null) SERVER.put(player.method_5667(), new MarkState(s.markType(), player.method_37908().method_8510(), -1L));
        sync(player);
    }

    private static void sync(class_3222 player) {
        MarkState s = SERVER.get(player.method_5667());
        if (s != null) ServerPlayNetworking.send(player, new ShifterStatePayload(s.markType(), s.dismountedAtGameTime(), s.fadeStartedAtGameTime()));
    }

    public static MarkState getServerState(UUID player) { return SERVER.get(player); }

    public static MarkState getClientState(UUID player) { return CLIENT.get(player); }

    public static void setClientState(UUID player, String markType, long dismountedAt, long fadeStartedAt) {
        if (markType == null || markType.isEmpty()) CLIENT.remove(player);
        else CLIENT.put(player, new MarkState(markType, dismountedAt, fadeStartedAt));
    }
}
