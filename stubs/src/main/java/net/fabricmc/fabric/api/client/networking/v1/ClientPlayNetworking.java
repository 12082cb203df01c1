// Stand-in for Fabric API's ClientPlayNetworking: client-side payload receivers, and sending to the server.
// send() uses the current client (H5's MinecraftClient.method_1551()): the payload goes through its C2S codec and then to
// the server receiver with that client's server player (run as the server: MinecraftClient.onServer). Payloads from the
// server reach the client of their player.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_746;
import net.minecraft.class_8710;

public final class ClientPlayNetworking {
    private ClientPlayNetworking() {}

    private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        class_310 client();
        class_746 player();
        PacketSender responseSender();
    }

    record ContextImpl(class_310 client) implements Context {
        @Override public class_746 player() { return client.field_1724; }
        @Override public PacketSender responseSender() { return ClientPlayNetworking::send; }
    }

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    public static boolean hasReceiver(class_8710.class_9154<?> type) { return RECEIVERS.containsKey(type); }

    public static void send(class_8710 payload) {
        class_310 client = class_310.method_1551();
        if (client == null || client.serverPlayer() == null) throw new IllegalStateException("Cannot send packets when not in game!");
        class_310.onServer(() -> ServerPlayNetworking.deliver(client.serverPlayer(), PayloadTypeRegistry.playC2S().transfer(payload)));
    }

    /** True when in game and the server registered a receiver for this payload type. */
    public static boolean canSend(class_8710.class_9154<?> type) {
        class_310 client = class_310.method_1551();
        return client != null && client.serverPlayer() != null && ServerPlayNetworking.hasReceiver(type);
    }

    public static PacketSender getSender() { return ClientPlayNetworking::send; }

    /** Hands an already decoded server payload to the receiver on the client of that player (dropped if none); that
     *  client is the current one while its receiver runs. */
    @SuppressWarnings("unchecked")
    public static <T extends class_8710> void deliver(class_3222 player, T payload) {
        class_310 client = class_310.forPlayer(player);
        PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.method_56479());
        if (client == null || handler == null) return;
        class_310 previous = class_310.method_1551();
        client.makeCurrent();
        try {
            handler.receive(payload, new ContextImpl(client));
        } finally {
            if (previous != null) previous.makeCurrent();
        }
    }
}
