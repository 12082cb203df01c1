// Stand-in for Danny's AoT BladeAttackTracker: blade swings of players holding ODM blades are queued when they attack and
// resolved on the next server tick: a hit on a titan's nape damages the titan itself, any other hit deals blade damage.
package daot;

import java.util.ArrayList;
import java.util.List;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.server.MinecraftServer;

public final class BladeAttackTracker {
    public static final float NAPE_DAMAGE = 60.0F;
    public static final float SWING_DAMAGE = 8.0F;
    private record Swing(class_1657 player, class_1309 target) {}
    private static final List<Swing> PENDING = new ArrayList<>();

    public static void register() {
        AttackEntityCallback.EVENT.register((player, world, hand, entity, hit) -> {
            if (world.method_8608() || !(entity instanceof class_1309 target)) return class_1269.field_5811;
            class_1799 blade = player.method_6047();
            if (!(blade.method_7909() instanceof BladeItem)) return class_1269.field_5811;
            if (BladeItem.getBladeState(blade) == BladeItem.BladeState.EMPTY) return class_1269.field_5814;
            synchronized (PENDING) { PENDING.add(new Swing(player, target)); }
            return class_1269.field_5812;
        });
        ServerTickEvents.END_SERVER_TICK.register(BladeAttackTracker::tick);
    }

    private static void tick(MinecraftServer server) {
        List<Swing> swings;
        synchronized (PENDING) {
            swings = new ArrayList<>(PENDING);
            PENDING.clear();
        }
        for (Swing swing : swings) {
            class_1657 player = swing.player();
            class_1309 target = swing.target();
            if (!target.method_5805()) continue;
            class_1282 source = player.method_48923().method_48802(player);
            Object parent = target.getClass().getSimpleName().contains("Nape") ? DaotCalls.call(target, "getParentTitan") : null;
            if (parent instanceof class_1309 titan) {
                titan.method_5643(source, NAPE_DAMAGE);
            } else {
                target.method_5643(source, SWING_DAMAGE);
            }
            BladeItem.damageBladeByAmount(player.method_6047(), 1, player);
        }
    }

    public static boolean isNape(class_1297 entity) { return entity.getClass().getSimpleName().contains("Nape"); }
}
