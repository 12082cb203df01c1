// Stand-in for Danny's AoT ShifterAbilityHUD: the 9-slot titan ability bar shown while the local player rides their titan.
package daot;

import net.minecraft.class_1297;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_746;
import net.minecraft.class_9779;

public final class ShifterAbilityHUD {
    public enum TitanType { ATTACK, COLOSSAL, ARMORED, BEAST, FEMALE, WARHAMMER, JAW, CART }

    private static final int[] COOLDOWNS = new int[9];
    private static final int[] MAX_COOLDOWNS = new int[9];
    private static final int[] ICONS = {1, 2, 3, 4, 5, 6, 7, 8, 9};
    private static int selectedSlot;

    public static boolean isAbilityBarVisible() {
        class_746 player = class_310.method_1551().field_1724;
        return player != null && player.method_5854() != null
                && player.method_5667().equals(DaotCalls.call(player.method_5854(), "getShifterUUID"));
    }

    public static void setCooldown(int slot, int ticks, int max) {
        COOLDOWNS[slot] = ticks;
        MAX_COOLDOWNS[slot] = max;
    }

    public static void selectSlot(int slot) { selectedSlot = slot; }

    public static TitanType typeOf(class_1297 titan) {
        if (titan instanceof ColossalTitanEntity) return TitanType.COLOSSAL;
        if (titan instanceof ArmoredTitanEntity) return TitanType.ARMORED;
        if (titan instanceof BeastTitanEntity) return TitanType.BEAST;
        if (titan instanceof FemaleTitanEntity) return TitanType.FEMALE;
        if (titan instanceof WarhammerTitanEntity) return TitanType.WARHAMMER;
        if (titan instanceof TestShifterTitanEntity) return TitanType.JAW;
        if (titan instanceof CartShifterTitanEntity) return TitanType.CART;
        return TitanType.ATTACK;
    }

    public static void render(class_332 context, class_9779 tickCounter) {
        for (int i = 0; i < 9; i++) if (COOLDOWNS[i] > 0) COOLDOWNS[i]--;
        if (!isAbilityBarVisible()) return;
        renderAbilityBar(context, selectedSlot, typeOf(class_310.method_1551().field_1724.method_5854()), COOLDOWNS, MAX_COOLDOWNS, ICONS);
    }

    private static void renderAbilityBar(class_332 context, int selected, TitanType type, int[] cooldowns, int[] maxCooldowns, int[] icons) {
        int left = context.method_51421() / 2 - 91;
        int top = context.method_51443() - 44;
        for (int i = 0; i < icons.length; i++) {
            int x = left + i * 20;
            context.method_25294(x, top, x + 18, top + 18, i == selected ? 0xC0FFFFFF : 0x80000000);
            if (maxCooldowns[i] > 0 && cooldowns[i] > 0) {
                int h = 18 * cooldowns[i] / maxCooldowns[i];
                context.method_25294(x, top + 18 - h, x + 18, top + 18, 0x80FF0000);
            }
        }
    }
}
