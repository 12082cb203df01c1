// Stand-in for Minecraft's PlayerManager (class_3324): the server's online players, by UUID and by name.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;

public class class_3324 {
    private final MinecraftServer server;
    private final List<class_3222> players = new ArrayList<>();

    public class_3324(MinecraftServer server) { this.server = server; }

    public MinecraftServer getServer() { return server; }
    public List<class_3222> method_14571() { return players; }

    public class_3222 method_14602(UUID uuid) {
        for (class_3222 p : players) if (p.method_5667().equals(uuid)) return p;
        return null;
    }

    public class_3222 getPlayer(String name) {
        for (class_3222 p : players) if (p.method_7334().getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    /** broadcast: every player receives the message (in chat, or on the action bar when overlay). */
    public void method_43514(class_2561 message, boolean overlay) {
        for (class_3222 p : List.copyOf(players)) p.method_7353(message, overlay);
    }

    public void add(class_3222 p) { players.add(p); }
    public void remove(class_3222 p) { players.remove(p); }
    public void replace(class_3222 old, class_3222 now) { players.set(players.indexOf(old), now); }
}
