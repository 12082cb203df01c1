// Stand-in for Minecraft's DamageSource (class_1282): a damage type plus the direct source and the attacker.
package net.minecraft;

public class class_1282 {
    private final class_8110 type;
    private final class_1297 source, attacker;
    private final class_243 position;

    public class_1282(class_8110 type, class_1297 source, class_1297 attacker, class_243 position) {
        this.type = type; this.source = source; this.attacker = attacker; this.position = position;
    }

    public class_8110 getType() { return type; }
    /** getName: the death-message id. */
    public String method_5525() { return type.msgId(); }
    public class_1297 method_5526() { return source; }
    public class_1297 method_5529() { return attacker; }
    public class_243 method_5510() { return position != null ? position : source != null ? source.method_19538() : null; }
    public boolean method_48789(class_6862<class_8110> tag) { return tag.contains(type); }
    @Override public String toString() { return "DamageSource (" + type.id() + ")"; }
}
