// Stand-in for Minecraft's ServerPlayNetworkHandler (class_3244, with PlayerAssociatedNetworkHandler's methods):
// no connection; every packet sent is KEPT in `sentPackets`, and title / subtitle packets are also added to the
// player's messages ("title" / "subtitle").
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.MinecraftServer;

public class class_3244 {
    public final MinecraftServer server;
    public class_3222 field_14140;
    public final List<class_2596> sentPackets = new ArrayList<>();

    public class_3244(MinecraftServer server, class_3222 player) { this.server = server; this.field_14140 = player; }

    public void method_14364(class_2596 packet) {
        sentPackets.add(packet);
        if (packet instanceof class_5904 t) field_14140.addMessage("title", t.text());
        else if (packet instanceof class_5903 s) field_14140.addMessage("subtitle", s.text());
    }

    public class_3222 method_32311() { return field_14140; }
}
