// Stand-in for Minecraft's ItemUsageContext (class_1838): who used which stack on which block face.
package net.minecraft;

/**
 * Keeps the world, player, hand, stack and hit, as Minecraft's usage context does, but lacks its
 * sneak check (shouldCancelInteraction), exact hit position and hitsInsideBlock.
 */
public class class_1838 {
    private final class_1937 world;
    private final class_1657 player;
    private final class_1268 hand;
    private final class_1799 stack;
    private final class_3965 hit;

    public class_1838(class_1657 player, class_1268 hand, class_3965 hit) {
        this(player.method_37908(), player, hand, player.method_5998(hand), hit);
    }

    public class_1838(class_1937 world, class_1657 player, class_1268 hand, class_1799 stack, class_3965 hit) {
        this.world = world;
        this.player = player;
        this.hand = hand;
        this.stack = stack;
        this.hit = hit;
    }

    public class_1937 method_8045() { return world; }
    public class_1657 method_8036() { return player; }
    public class_1268 getHand() { return hand; }
    public class_1799 method_8041() { return stack; }
    public class_3965 getHit() { return hit; }
    public class_2338 method_8037() { return hit.method_17777(); }
    public class_2350 method_8038() { return hit.method_17780(); }
    public float method_8044() { return player == null ? 0 : player.method_36454(); }

    /** Horizontal facing from the player's yaw (south at 0, west at 90, ...); north without a player. */
    public class_2350 method_8042() {
        if (player == null) return class_2350.field_11043;
        int i = (int) Math.floor(method_8044() / 90.0 + 0.5) & 3;
        return new class_2350[]{class_2350.field_11035, class_2350.field_11039, class_2350.field_11043, class_2350.field_11034}[i];
    }
}
