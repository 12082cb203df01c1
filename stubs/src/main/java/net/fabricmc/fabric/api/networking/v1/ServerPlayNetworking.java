// Stand-in for Fabric API's ServerPlayNetworking: server-side payload receivers, and sending to a player's client.
// A sent payload goes through its S2C codec, then to the receiver registered by the client of that player (H5's
// MinecraftClient for the player), synchronously; nothing is delivered when the player has no client.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayNetworking {
    private ServerPlayNetworking() {}

    private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        class_3222 player();
        MinecraftServer server();
        PacketSender responseSender();
    }

    record ContextImpl(class_3222 player) implements Context {
        @Override public MinecraftServer server() { return player.method_5682(); }
        @Override public PacketSender responseSender() { return getSender(player); }
    }

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    public static boolean hasReceiver(class_8710.class_9154<?> type) { return RECEIVERS.containsKey(type); }

    public static void send(class_3222 player, class_8710 payload) {
        ClientPlayNetworking.deliver(player, PayloadTypeRegistry.playS2C().transfer(payload));
    }

    /** True when the player's side registered a receiver for this payload type. */
    public static boolean canSend(class_3222 player, class_8710.class_9154<?> type) { return ClientPlayNetworking.hasReceiver(type); }

    public static PacketSender getSender(class_3222 player) { return payload -> send(player, payload); }

    /** Hands an already decoded client payload to its server receiver (called by ClientPlayNetworking.send). */
    @SuppressWarnings("unchecked")
    public static <T extends class_8710> void deliver(class_3222 player, T payload) {
        PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.method_56479());
        if (handler != null) handler.receive(payload, new ContextImpl(player));
    }
}
