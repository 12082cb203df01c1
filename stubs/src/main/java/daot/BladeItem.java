// Stand-in for Danny's AoT BladeItem: ODM blades that wear with use (0..40), chip in steps of 10 and become EMPTY;
// wear and state are kept in the stack's custom data; held in the main hand they add 5 attack damage (the weapon bonus
// GaldeLix's SkillProgressionHandler assumes and corrects to its own tier's).
package daot;

import java.util.List;
import java.util.Map;
import net.minecraft.class_1268;
import net.minecraft.class_1309;
import net.minecraft.class_1320;
import net.minecraft.class_1322;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_5134;
import net.minecraft.class_6880;

public class BladeItem extends class_1792 {
    public enum BladeState { FRESH, CHIPPED_1, CHIPPED_2, CHIPPED_3, EMPTY }

    public BladeItem(class_1792.class_1793 settings) { super(settings); }

    @Override
    public Map<class_6880<class_1320>, class_1322> mainHandModifiers() {
        return Map.of(class_5134.field_23721, new class_1322(class_2960.method_60656("base_attack_damage"), 5.0, class_1322.class_1323.field_6328));
    }

    public static int getBladeDamage(class_1799 stack) { return StackData.read(stack).method_10550("blade_wear"); }

    public static BladeState getBladeState(class_1799 stack) {
        if (!(stack.method_7909() instanceof BladeItem)) return BladeState.EMPTY;
        String name = StackData.read(stack).method_10558("blade_state");
        for (BladeState s : BladeState.values()) if (s.name().equals(name)) return s;
        return BladeState.FRESH;
    }

    public static void setBladeState(class_1799 stack, BladeState state) {
        StackData.edit(stack, nbt -> nbt.method_10582("blade_state", state.name()));
    }

    private static void setBladeDamage(class_1799 stack, int wear) {
        StackData.edit(stack, nbt -> nbt.method_10569("blade_wear", wear));
    }

    public static void reloadBlade(class_1799 stack) {
        setBladeDamage(stack, 0);
        setBladeState(stack, BladeState.FRESH);
    }

    public static void ejectBlade(class_1799 stack, class_1657 player, class_1268 hand) {
        if (!(stack.method_7909() instanceof BladeItem) || getBladeState(stack) == BladeState.EMPTY) return;
        setBladeState(stack, BladeState.EMPTY);
    }

    public static void damageBladeByAmount(class_1799 stack, int amount, class_1309 user) {
        if (!(stack.method_7909() instanceof BladeItem blade) || getBladeState(stack) == BladeState.EMPTY) return;
        int wear = Math.min(40, getBladeDamage(stack) + amount);
        setBladeDamage(stack, wear);
        blade.updateBladeState(stack, wear, user);
    }

    public void updateBladeState(class_1799 stack, int wear, class_1309 user) {
        BladeState state;
        if (wear >= 40) state = BladeState.EMPTY;
        else if (wear >= 30) state = BladeState.CHIPPED_3;
        else if (wear >= 20) state = BladeState.CHIPPED_2;
        else if (wear >= 10) state = BladeState.CHIPPED_1;
        else state = BladeState.FRESH;
        setBladeState(stack, state);
    }

    @Override
    public boolean method_7873(class_1799 stack, class_1309 target, class_1309 attacker) {
        if (getBladeState(stack) == BladeState.EMPTY) return false;
        int wear = Math.min(40, getBladeDamage(stack) + 1);
        setBladeDamage(stack, wear);
        updateBladeState(stack, wear, attacker);
        return true;
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 type) {
        int maxWear = 40;
        tooltip.add(class_2561.method_43470("Wear: " + getBladeDamage(stack) + "/" + maxWear));
        tooltip.add(class_2561.method_43470("State: " + getBladeState(stack).name()));
    }
}
