// Stand-in for Minecraft's ServerPlayerEntity (class_3222): a player on a server world with its network handler.
// Host-facing actions fire the Fabric player callbacks like the game's packet handlers: attack, interactEntity,
// useItem, useBlock (then the held item's useOnBlock). An attack's damage is scaled by Pehkui's attack scale. copyFrom is called by the server's respawn.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.server.MinecraftServer;
import virtuoel.pehkui.Pehkui;

public class class_3222 extends class_1657 {
    public final MinecraftServer server;
    public class_3244 field_13987;

    public class_3222(MinecraftServer server, class_3218 world, GameProfile profile) {
        super(world, class_2338.field_10980, 0.0F, profile);
        this.server = server;
        this.field_13987 = new class_3244(server, this);
    }

    @Override public MinecraftServer method_5682() { return server; }

    public class_3218 method_51469() { return (class_3218) method_37908(); }

    public void method_43502(class_2561 text, boolean overlay) { method_7353(text, overlay); }

    public void copyFrom(class_3222 old, boolean alive) {
        messages.addAll(old.messages);
        method_5752().addAll(old.method_5752());
        old.method_6127().instances.forEach((a, i) -> { class_1324 mine = method_5996(a); if (mine != null) mine.method_6192(i.getBaseValue()); });
        // Inventory, health and food carry over only on an alive copy here; the game also keeps
        // the inventory after death when the keepInventory rule is on, which this stub ignores.
        if (alive) {
            for (int i = 0; i < method_31548().method_5439(); i++) method_31548().setStack(i, old.method_31548().method_5438(i));
            method_31548().field_7545 = old.method_31548().field_7545;
            method_6033(old.method_6032());
            method_7344().foodLevel = old.method_7344().foodLevel;
            method_7344().saturationLevel = old.method_7344().saturationLevel;
        }
        setCreative(old.method_7337());
        spectator = old.spectator;
    }

    // ---- host actions (what the client's packets would do) ----
    public class_1269 attack(class_1297 target) {
        class_1269 r = AttackEntityCallback.EVENT.invoker().interact(this, method_37908(), class_1268.field_5808, target, null);
        if (r != class_1269.field_5811) return r;
        if (!target.method_5732()) return class_1269.field_5811;
        class_1799 stack = method_6047();
        // Damage is only the attack-damage attribute times the Pehkui attack scale; the game's
        // attack also applies attack cooldown, critical hits, enchantment bonuses, knockback and
        // sweeping.
        boolean hit = target.method_5643(method_48923().method_48802(this), (float) method_45325(class_5134.field_23721) * Pehkui.getScale(this, "pehkui:attack"));
        if (hit && target instanceof class_1309 living && !stack.method_7960()) stack.method_7909().method_7873(stack, living, this);
        return hit ? class_1269.field_5812 : class_1269.field_5814;
    }

    public class_1269 interactEntity(class_1297 target, class_1268 hand) {
        class_1269 r = UseEntityCallback.EVENT.invoker().interact(this, method_37908(), hand, target, null);
        if (r != class_1269.field_5811) return r;
        // The hit position is always zero here, while the game's packet carries the point on the
        // entity where the player aimed.
        r = target.method_5664(this, class_243.field_1353, hand); // the client sends interact-at first, then interact
        if (r.isAccepted()) return r;
        r = target.method_5688(this, hand);
        if (r.isAccepted()) return r;
        class_1799 stack = method_5998(hand);
        return !stack.method_7960() && target instanceof class_1309 l ? stack.method_7909().method_7847(stack, this, l, hand) : class_1269.field_5811;
    }

    public class_1271<class_1799> useItem(class_1268 hand) {
        class_1271<class_1799> r = UseItemCallback.EVENT.invoker().interact(this, method_37908(), hand);
        if (r.method_5467() == class_1269.field_5811) {
            class_1799 stack = method_5998(hand);
            if (stack.method_7960()) return r;
            r = stack.method_7909().method_7836(method_37908(), this, hand);
        }
        if (r.method_5466() != method_5998(hand)) method_6122(hand, r.method_5466());
        return r;
    }

    public class_1269 useBlock(class_1268 hand, class_3965 hit) {
        class_1269 r = UseBlockCallback.EVENT.invoker().interact(this, method_37908(), hand, hit);
        class_1799 stack = method_5998(hand);
        return r != class_1269.field_5811 || stack.method_7960() ? r : stack.method_7909().method_7884(new class_1838(this, hand, hit));
    }
}
