// Stand-in for Fabric API's ClientPlayConnectionEvents (fired by the client stand-in on connect / disconnect).
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.class_310;
import net.minecraft.class_634;

public final class ClientPlayConnectionEvents {
    private ClientPlayConnectionEvents() {}

    public static final Event<Join> JOIN = EventFactory.createArrayBacked(Join.class,
            ls -> (handler, sender, client) -> { for (Join l : ls) l.onPlayReady(handler, sender, client); });
    public static final Event<Disconnect> DISCONNECT = EventFactory.createArrayBacked(Disconnect.class,
            ls -> (handler, client) -> { for (Disconnect l : ls) l.onPlayDisconnect(handler, client); });

    @FunctionalInterface public interface Join { void onPlayReady(class_634 handler, PacketSender sender, class_310 client); }
    @FunctionalInterface public interface Disconnect { void onPlayDisconnect(class_634 handler, class_310 client); }
}
