// Stand-in for Fabric API's PlayerLookup: the players that see an entity or a position (here: every player of that
// world, without the entity itself; chunks are always loaded and there is no view distance).
package net.fabricmc.fabric.api.networking.v1;

import java.util.ArrayList;
import java.util.Collection;
import net.minecraft.class_1297;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public final class PlayerLookup {
    private PlayerLookup() {}

    public static Collection<class_3222> tracking(class_1297 entity) {
        Collection<class_3222> out = new ArrayList<>();
        if (entity.method_37908() instanceof class_3218 world) for (class_3222 p : world.method_18456()) if (p != entity) out.add(p);
        return out;
    }

    public static Collection<class_3222> tracking(class_3218 world, class_2338 pos) { return new ArrayList<>(world.method_18456()); }
}
