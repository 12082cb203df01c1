// Stand-in for Minecraft's PlayerEntity (class_1657): game profile, inventory-backed equipment, abilities, hunger,
// sleeping, dismount on sneak, inventory items ticked (inventoryTick) each tick, and the messages sent to the player KEPT in `messages` (chat, action bar, title,
// subtitle) for the host and tests.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;

public abstract class class_1657 extends class_1309 {
    // One message shown to the player; kind = "chat", "actionbar", "title" or "subtitle".
    public record Message(String kind, class_2561 text) {
        @Override public String toString() { return kind + ": " + text.getString(); }
    }

    public final List<Message> messages = new ArrayList<>();
    private final GameProfile gameProfile;
    private final class_1661 inventory = new class_1661(this);
    private final class_1656 abilities = new class_1656();
    private final class_1702 hungerManager = new class_1702();
    public final class_1703 playerScreenHandler;
    public class_1703 field_7512;
    public boolean spectator;
    public int sleepTimer;

    public class_1657(class_1937 world, class_2338 pos, float yaw, GameProfile profile) {
        super(class_1299.field_6097, world);
        gameProfile = profile;
        setUuid(profile.getId());
        method_5808(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5, yaw, 0.0F);
        playerScreenHandler = new class_1723(inventory, !world.method_8608(), this);
        field_7512 = playerScreenHandler;
    }

    public static class_5132.class_5133 createPlayerAttributes() {
        return createLivingAttributes().method_26868(class_5134.field_23721, 1.0).method_26868(class_5134.field_23719, 0.1)
                .method_26868(class_5134.field_23723, 4.0);
    }

    // ---- messages ----
    public void method_7353(class_2561 text, boolean overlay) { messages.add(new Message(overlay ? "actionbar" : "chat", text)); }
    @Override public void method_43496(class_2561 text) { method_7353(text, false); }
    public void addMessage(String kind, class_2561 text) { messages.add(new Message(kind, text)); }
    public List<String> messages(String kind) {
        List<String> out = new ArrayList<>();
        for (Message m : messages) if (m.kind().equals(kind)) out.add(m.text().getString());
        return out;
    }
    public String lastMessage(String kind) {
        List<String> l = messages(kind);
        return l.isEmpty() ? null : l.get(l.size() - 1);
    }

    // ---- identity / state ----
    public GameProfile method_7334() { return gameProfile; }
    @Override public class_2561 method_5477() { return class_2561.method_43470(gameProfile.getName()); }
    public class_1661 method_31548() { return inventory; }
    public class_1656 method_31549() { return abilities; }
    public class_1702 method_7344() { return hungerManager; }
    public boolean method_7337() { return abilities.field_7477; }
    public void setCreative(boolean creative) {
        abilities.field_7477 = abilities.invulnerable = abilities.allowFlying = creative;
        if (!creative) abilities.field_7479 = false;
    }
    @Override public boolean method_7325() { return spectator; }
    public boolean method_21823() { return method_5715(); }
    protected boolean method_21824() { return method_5715(); }
    /**
     * Always true here; Minecraft refuses when both players are on the same team with friendly
     * fire off.
     */
    public boolean method_7256(class_1657 other) { return true; }
    public boolean method_7276() { return method_6113() && sleepTimer >= 100; }
    public void sleep(class_2338 pos) { method_5814(pos.method_10263() + 0.5, pos.method_10264() + 0.6875, pos.method_10260() + 0.5); setSleeping(true); sleepTimer = 0; }
    public void method_7358(boolean skipSleepTimer, boolean updateSleepingPlayers) { setSleeping(false); sleepTimer = skipSleepTimer ? 0 : 100; }

    // ---- equipment lives in the inventory ----
    @Override
    public class_1799 method_6118(class_1304 slot) {
        return switch (slot) {
            case field_6173 -> inventory.getMainHandStack();
            case field_6171 -> inventory.offHand.get(0);
            default -> inventory.armor.get(armorIndex(slot));
        };
    }
    @Override
    public void method_5673(class_1304 slot, class_1799 stack) {
        switch (slot) {
            case field_6173 -> inventory.field_7547.set(inventory.field_7545, stack);
            case field_6171 -> inventory.offHand.set(0, stack);
            default -> inventory.armor.set(armorIndex(slot), stack);
        }
    }
    private static int armorIndex(class_1304 slot) {
        return switch (slot) { case field_6166 -> 0; case field_6172 -> 1; case field_6174 -> 2; default -> 3; };
    }

    public class_1542 method_7328(class_1799 stack, boolean retainOwnership) {
        if (stack.method_7960()) return null;
        // No throw velocity is set, unlike Minecraft, where the dropped item flies forward from
        // the player with some random spread.
        class_1542 item = new class_1542(method_37908(), method_23317(), method_33571().field_1351 - 0.3, method_23321(), stack);
        item.method_6982(40);
        method_37908().method_8649(item);
        return item;
    }

    @Override
    public class_1799 method_18866(class_1937 world, class_1799 stack, class_4174 food) {
        hungerManager.add(food.comp_2491(), food.saturation());
        if (!abilities.field_7477) stack.method_7934(1);
        return stack;
    }

    @Override
    public boolean method_5679(class_1282 source) {
        // Only generic_kill damage gets past invulnerable abilities here; Minecraft lets through
        // every type in its bypasses-invulnerability tag, falling out of the world among them.
        return super.method_5679(source) || abilities.invulnerable && !"generic_kill".equals(source.getType().id());
    }

    @Override
    public void method_5773() {
        if (method_6113()) sleepTimer = Math.min(sleepTimer + 1, 100);
        super.method_5773();
        for (int i = 0; i < inventory.method_5439(); i++) {
            class_1799 stack = inventory.method_5438(i);
            int slot = i < 36 ? i : i < 40 ? i - 36 : 0;
            if (!stack.method_7960()) stack.method_7909().method_7888(stack, method_37908(), this, slot, i == inventory.field_7545);
        }
        if (!method_37908().method_8608() && method_5765() && method_21824()) {
            method_5848();
            method_5660(false);
        }
    }

    @Override
    protected void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        // The inventory's stacks are not written here, while Minecraft saves them under Inventory.
        nbt.method_10569("SelectedItemSlot", inventory.field_7545);
        nbt.method_10569("foodLevel", hungerManager.foodLevel);
        nbt.method_10548("foodSaturationLevel", hungerManager.saturationLevel);
        nbt.method_10556("creative", abilities.field_7477);
        nbt.method_10556("flying", abilities.field_7479);
    }

    @Override
    protected void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        inventory.field_7545 = nbt.method_10550("SelectedItemSlot");
        if (nbt.method_10545("foodLevel")) hungerManager.foodLevel = nbt.method_10550("foodLevel");
        hungerManager.saturationLevel = nbt.method_10583("foodSaturationLevel");
        setCreative(nbt.method_10577("creative"));
        abilities.field_7479 = nbt.method_10577("flying");
    }
}
