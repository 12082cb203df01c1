// Stand-in for Danny's AoT ShifterStaminaHUD: the shifter stamina bar (values synced by StaminaSyncPayload).
package daot;

import net.minecraft.class_332;
import net.minecraft.class_9779;

public final class ShifterStaminaHUD {
    private static float stamina;
    private static float maxStamina;

    public static void updateStamina(float current, float maximum) {
        stamina = current;
        maxStamina = maximum;
    }

    public static float getStamina() { return stamina; }

    public static float getMaxStamina() { return maxStamina; }

    public static void render(class_332 context, class_9779 tickCounter) {
        if (maxStamina <= 0.0F || !ShifterAbilityHUD.isAbilityBarVisible()) return;
        int left = context.method_51421() / 2 - 91;
        int top = context.method_51443() - 50;
        int width = (int) (182 * Math.max(0.0F, Math.min(1.0F, stamina / maxStamina)));
        context.method_25294(left, top, left + 182, top + 4, 0x80000000);
        context.method_25294(left, top, left + width, top + 4, 0xFFFFD000);
    }
}
