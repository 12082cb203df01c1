// Stand-in for Minecraft's ServerBossBar (class_3213): a boss bar and the players who see it.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

public class class_3213 extends class_1259 {
    private static final Set<class_3213> ALL = Collections.newSetFromMap(new WeakHashMap<>());
    private final Set<class_3222> players = new LinkedHashSet<>();

    public class_3213(class_2561 name, class_1259.class_1260 color, class_1259.class_1261 style) {
        super(name, color, style);
        synchronized (ALL) { ALL.add(this); }
    }

    /**
     * Adding a player only records it in the set here; the game's ServerBossBar also sends the bar
     * to that player's connection when the bar is visible.
     */
    public void method_14088(class_3222 player) { players.add(player); }
    public void method_14089(class_3222 player) { players.remove(player); }
    public void method_14094() { players.clear(); }
    public Collection<class_3222> method_14092() { return Collections.unmodifiableSet(players); }

    /** Host: the boss bars a player currently sees. */
    public static List<class_3213> barsOf(class_3222 player) {
        List<class_3213> out = new ArrayList<>();
        synchronized (ALL) { for (class_3213 bar : ALL) if (bar.players.contains(player)) out.add(bar); }
        return out;
    }
}
