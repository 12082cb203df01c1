// Stand-in for Minecraft's DamageSources (class_8109): the world's factory of damage sources; damage types are
// interned by id so DamageTypeTags can hold them.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_8109 {
    private static final Map<String, class_8110> TYPES = new HashMap<>();

    /** The damage type with this id; its message id is vanilla's ("on_fire" -> "onFire", "player_attack" -> "player"). */
    public static synchronized class_8110 type(String id) {
        return TYPES.computeIfAbsent(id, k -> {
            if (k.endsWith("_attack")) return new class_8110(k, k.substring(0, k.length() - 7));
            if (k.equals("player_explosion")) return new class_8110(k, "explosion.player");
            StringBuilder msg = new StringBuilder();
            for (String part : k.split("_")) msg.append(msg.isEmpty() ? part : Character.toUpperCase(part.charAt(0)) + part.substring(1));
            return new class_8110(k, msg.toString());
        });
    }

    private final class_1937 world;

    public class_8109(class_1937 world) { this.world = world; }

    public class_1282 create(String typeId, class_1297 source, class_1297 attacker) { return new class_1282(type(typeId), source, attacker, null); }

    public class_1282 method_48802(class_1657 player) { return create("player_attack", player, player); }
    public class_1282 method_48812(class_1309 mob) { return create("mob_attack", mob, mob); }
    public class_1282 method_48813() { return create("on_fire", null, null); }
    public class_1282 method_48819(class_1297 source, class_1297 attacker) { return create(attacker != null && source != null ? "player_explosion" : "explosion", source, attacker); }
    public class_1282 method_48827() { return create("fall", null, null); }
    public class_1282 method_48830() { return create("generic", null, null); }
    public class_1282 method_51847() { return create("generic_kill", null, null); }
}
