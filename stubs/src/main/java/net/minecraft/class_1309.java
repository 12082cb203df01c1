// Stand-in for Minecraft's LivingEntity (class_1309): health, attributes, equipment, status effects, damage and the
// death path (Fabric ALLOW_DAMAGE / ALLOW_DEATH / AFTER_DEATH fired here), movement by velocity, falling under gravity
// while off the ground. Each tick the main-hand item's attribute modifiers follow what is held (those of attributes
// the entity has). Pehkui's scales apply to its dimensions (base, width, height) and to the damage it takes (defense).
// Death: health <= 0 -> onDeath (AFTER_DEATH) -> isDead; 20 ticks later a non-player is removed (KILLED).
package net.minecraft;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import virtuoel.pehkui.Pehkui;

public abstract class class_1309 extends class_1297 {
    public float field_6212, field_6250, upwardSpeed;
    public float field_6220, field_6283, field_6241, field_6259;
    public final class_8080 field_42108 = new class_8080();
    private final class_5131 attributes;
    private final Map<class_1304, class_1799> equipment = new EnumMap<>(class_1304.class);
    public final Map<class_6880<class_1291>, class_1293> effects = new LinkedHashMap<>();
    private float health, absorption;
    protected boolean dead;
    public int deathTime, hurtTime;
    private class_1282 recentDamageSource;
    private class_1309 attacker;
    private class_1268 activeHand = class_1268.field_5808;
    private boolean sleeping;
    private float lastScale = -1.0F;
    private class_1792 mainHandItem;

    protected class_1309(class_1299<? extends class_1309> type, class_1937 world) {
        super(type, world);
        class_5132 defaults = class_5135.method_26873(type);
        attributes = new class_5131(defaults != null ? defaults : createLivingAttributes().method_26866());
        health = method_6063();
        field_6283 = field_6241 = method_36454();
    }

    public static class_5132.class_5133 createLivingAttributes() {
        return new class_5132.class_5133().method_26868(class_5134.field_23716, 20.0).method_26868(class_5134.field_23718, 0.0)
                .method_26868(class_5134.field_23719, 0.7).method_26868(class_5134.field_23724, 0.0).method_26868(class_5134.field_23721, 2.0)
                .method_26868(class_5134.field_47760, 1.0);
    }

    // ---- attributes / health ----
    public class_5131 method_6127() { return attributes; }
    public class_1324 method_5996(class_6880<class_1320> attribute) { return method_6127().get(attribute); }
    public double method_45325(class_6880<class_1320> attribute) { return method_6127().value(attribute); }
    public float method_6063() { return (float) method_45325(class_5134.field_23716); }
    public float method_6032() { return health; }
    public void method_6033(float health) { this.health = Math.max(0.0F, Math.min(health, method_6063())); }
    public void method_6025(float amount) { if (method_6032() > 0.0F) method_6033(method_6032() + amount); }
    public float method_6067() { return absorption; }
    public void method_6073(float amount) { absorption = Math.max(0.0F, amount); }
    public float method_55693() { return (float) method_45325(class_5134.field_47760); }
    public class_4048 method_55694(class_4050 pose) { return method_5864().getDimensions(); }
    /** Scaled by the scale attribute, then by Pehkui's base, width and height scales. */
    @Override public class_4048 getDimensions(class_4050 pose) {
        class_4048 d = method_55694(pose).scaled(method_55693());
        float base = Pehkui.getScale(this, "pehkui:base"), width = base * Pehkui.getScale(this, "pehkui:width"), height = base * Pehkui.getScale(this, "pehkui:height");
        return width == 1.0F && height == 1.0F ? d : new class_4048(d.width() * width, d.height() * height, d.eyeHeight() * height, d.fixed());
    }
    public boolean method_29504() { return method_6032() <= 0.0F; }
    @Override public boolean method_5805() { return !method_31481() && method_6032() > 0.0F; }
    @Override public boolean method_5863() { return !method_31481(); }
    @Override public float method_5791() { return field_6241; }
    @Override public void method_5847(float headYaw) { field_6241 = headYaw; }
    @Override public void method_5636(float bodyYaw) { field_6283 = bodyYaw; }

    // ---- equipment ----
    public class_1799 method_6118(class_1304 slot) { return equipment.getOrDefault(slot, class_1799.field_8037); }
    public void method_5673(class_1304 slot, class_1799 stack) { equipment.put(slot, stack); }
    public Iterable<class_1799> method_5661() {
        return List.of(method_6118(class_1304.field_6166), method_6118(class_1304.field_6172), method_6118(class_1304.field_6174), method_6118(class_1304.field_6169));
    }
    public class_1799 method_5998(class_1268 hand) { return method_6118(hand == class_1268.field_5808 ? class_1304.field_6173 : class_1304.field_6171); }
    public void method_6122(class_1268 hand, class_1799 stack) { method_5673(hand == class_1268.field_5808 ? class_1304.field_6173 : class_1304.field_6171, stack); }
    public class_1799 method_6047() { return method_6118(class_1304.field_6173); }
    public class_1799 method_6079() { return method_6118(class_1304.field_6171); }
    public class_1306 method_6068() { return class_1306.field_6183; }
    public class_1268 method_6058() { return activeHand; }
    public void setCurrentHand(class_1268 hand) { activeHand = hand; }
    /**
     * Empty here; in Minecraft this clears the item in use and its remaining use time.
     */
    public void method_6021() {}
    public void method_6104(class_1268 hand) { method_23667(hand, false); }
    public void method_23667(class_1268 hand, boolean fromServer) { activeHand = hand; }
    /**
     * Only shrinks the stack by one; Minecraft also plays the eating sound and applies the food's
     * effects.
     */
    public class_1799 method_18866(class_1937 world, class_1799 stack, class_4174 food) { stack.method_7934(1); return stack; }

    // ---- status effects (keyed by the effect entry of the instance; ticked down on the server) ----
    public boolean method_6092(class_1293 effect) { effects.put(effect.method_5579(), effect); return true; }
    public boolean method_6016(class_6880<class_1291> effect) { return effects.remove(effect) != null; }
    public boolean method_6059(class_6880<class_1291> effect) { return effects.containsKey(effect); }
    public class_1293 getStatusEffect(class_6880<class_1291> effect) { return effects.get(effect); }

    // ---- misc state ----
    public boolean method_6113() { return sleeping; }
    public void setSleeping(boolean sleeping) { this.sleeping = sleeping; method_18380(sleeping ? class_4050.field_18078 : class_4050.field_18076); }
    /**
     * Fixed false in this stub, whereas Minecraft reports the entity's gliding flag.
     */
    public boolean method_6128() { return false; }
    /**
     * Distance under 128 blocks in the same world is all this stub checks; Minecraft also casts a
     * ray, so blocks in between hide the other entity.
     */
    public boolean method_6057(class_1297 other) { return other.method_37908() == method_37908() && method_5858(other) < 128.0 * 128.0; }
    public class_1282 method_6081() { return recentDamageSource; }
    public class_1309 getAttacker() { return attacker; }
    public void method_29242(boolean flutter) { field_42108.setSpeed((float) Math.min(1.0, method_18798().method_37267() * 4.0)); }
    public void method_6005(double strength, double x, double z) {
        strength *= 1.0 - method_45325(class_5134.field_23718);
        if (strength <= 0.0) return;
        field_6007 = true;
        double len = Math.sqrt(x * x + z * z);
        if (len < 1.0E-5) return;
        class_243 v = method_18798();
        method_18800(v.field_1352 / 2.0 - x / len * strength, method_24828() ? Math.min(0.4, v.field_1351 / 2.0 + strength) : v.field_1351, v.field_1350 / 2.0 - z / len * strength);
    }

    // ---- damage and death ----
    @Override
    public boolean method_5643(class_1282 source, float amount) {
        if (method_5679(source) || method_37908().method_8608() || method_29504()) return false;
        if (!ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(this, source, amount)) return false;
        amount /= Pehkui.getScale(this, "pehkui:defense");
        recentDamageSource = source;
        if (source.method_5529() instanceof class_1309 l) attacker = l;
        hurtTime = 10;
        // Damage skips armor, enchantment protection and the invulnerability ticks after a hit,
        // which Minecraft applies; only absorption is spent before health.
        float left = Math.max(amount - absorption, 0.0F);
        method_6073(absorption - (amount - left));
        if (left > 0.0F) method_6033(method_6032() - left);
        if (method_29504()) {
            if (!ServerLivingEntityEvents.ALLOW_DEATH.invoker().allowDeath(this, source, amount)) return false;
            method_6078(source);
        }
        return true;
    }

    public void method_6078(class_1282 source) {
        if (method_31481() || dead) return;
        dead = true;
        recentDamageSource = source;
        if (method_6032() > 0.0F) health = 0.0F;
        method_18380(class_4050.field_18076);
        if (!method_37908().method_8608()) ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(this, source);
    }

    public void method_36549() {}

    // ---- ticking ----
    @Override
    public void method_5773() {
        super.method_5773();
        if (!method_31481()) method_6007();
        field_6220 = field_6283;
        field_6259 = field_6241;
    }

    @Override
    public void method_5670() {
        super.method_5670();
        if (hurtTime > 0) hurtTime--;
        if (method_55693() != lastScale) { lastScale = method_55693(); method_18382(); }
        // Only the main hand is tracked here; Minecraft swaps attribute modifiers for every
        // equipment slot whose stack changes.
        if (method_6047().method_7909() != mainHandItem) {
            if (mainHandItem != null) mainHandItem.mainHandModifiers().forEach((attribute, modifier) -> {
                if (method_5996(attribute) != null) method_5996(attribute).method_6200(modifier.id());
            });
            mainHandItem = method_6047().method_7909();
            mainHandItem.mainHandModifiers().forEach((attribute, modifier) -> {
                if (method_5996(attribute) != null) method_5996(attribute).method_26835(modifier);
            });
        }
        if (!method_37908().method_8608()) effects.values().removeIf(e -> !e.tick());
        if (method_29504()) {
            if (!dead && !method_37908().method_8608()) method_6078(recentDamageSource != null ? recentDamageSource : method_48923().method_48830());
            if (++deathTime >= 20 && !method_31481() && !(this instanceof class_1657)) {
                method_36549();
                method_5650(class_1297.class_5529.field_26998);
            }
        }
    }

    public void method_6007() {
        if (!method_37908().method_8608()) tickNewAi();
        method_6091(new class_243(field_6212, upwardSpeed, field_6250));
        method_6070();
    }

    protected void tickNewAi() {}

    protected void method_6070() {}

    protected void method_6087(class_1297 entity) { entity.method_5697(this); }

    public void method_6091(class_243 input) {
        if (method_5642() instanceof class_1657 p && method_5805()) {
            class_243 in = method_49482(p, input);
            method_49481(p, in);
            method_5724(method_49485(p) * 0.1F, in);
        }
        // Input other than a controlling player's is ignored here, and drag is a fixed 0.91 and
        // 0.98; Minecraft's travel applies input, block slipperiness and fluid physics.
        class_243 v = method_18798();
        boolean falls = !method_5740() && !method_5765();
        if (v.method_1027() < 1.0E-8 && !falls) return;
        method_5784(class_1313.field_6308, v);
        v = method_18798();
        method_18800(v.field_1352 * 0.91, (falls && !method_24828() ? v.field_1351 - 0.08 : v.field_1351) * 0.98, v.field_1350 * 0.91);
        method_29242(false);
    }

    protected void method_49481(class_1657 controller, class_243 input) {}

    protected class_243 method_49482(class_1657 controller, class_243 input) { return class_243.field_1353; }

    protected float method_49485(class_1657 controller) { return (float) method_45325(class_5134.field_23719); }

    // ---- NBT ----
    @Override
    protected void method_5652(class_2487 nbt) {
        nbt.method_10548("Health", method_6032());
        nbt.method_10548("AbsorptionAmount", absorption);
        nbt.method_10569("DeathTime", deathTime);
        class_2487 attrs = new class_2487();
        // Only base values keyed by name are saved; Minecraft also saves attribute modifiers,
        // active effects and equipment.
        method_6127().instances.forEach((a, i) -> attrs.method_10549(a.comp_349().name, i.getBaseValue()));
        nbt.method_10566("Attributes", attrs);
    }

    @Override
    protected void method_5749(class_2487 nbt) {
        class_2487 attrs = nbt.method_10562("Attributes");
        method_6127().instances.forEach((a, i) -> { if (attrs.method_10545(a.comp_349().name)) i.method_6192(attrs.method_10574(a.comp_349().name)); });
        absorption = nbt.method_10583("AbsorptionAmount");
        if (nbt.method_10545("Health")) health = nbt.method_10583("Health");
        deathTime = nbt.method_10550("DeathTime");
    }

}
