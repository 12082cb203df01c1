// Stand-in for Minecraft's DamageTypeTags (class_8103): the damage-type tags the sources test, with vanilla's members.
package net.minecraft;

public final class class_8103 {
    private class_8103() {}

    private static final class_5321<class_2378<class_8110>> REGISTRY = class_5321.ofRegistry(class_2960.method_60656("damage_type"));

    /**
     * Minecraft's tag keys hold no members, which data packs supply at load; here each tag's
     * members are fixed in code.
     */
    private static class_6862<class_8110> tag(String id, String... types) {
        class_6862<class_8110> tag = class_6862.of(REGISTRY, class_2960.method_60656(id));
        for (String t : types) tag.add(class_8109.type(t));
        return tag;
    }

    public static final class_6862<class_8110> field_42242 = tag("bypasses_invulnerability", "out_of_world", "generic_kill");
    public static final class_6862<class_8110> field_42246 = tag("is_fire", "in_fire", "campfire", "on_fire", "lava", "hot_floor", "unattributed_fireball", "fireball");
    public static final class_6862<class_8110> field_42247 = tag("is_projectile", "arrow", "trident", "mob_projectile", "unattributed_fireball", "fireball", "wither_skull", "thrown", "wind_charge");
    public static final class_6862<class_8110> field_42249 = tag("is_explosion", "fireworks", "explosion", "player_explosion", "bad_respawn_point");
    public static final class_6862<class_8110> field_42250 = tag("is_fall", "fall", "stalagmite", "ender_pearl");
}
