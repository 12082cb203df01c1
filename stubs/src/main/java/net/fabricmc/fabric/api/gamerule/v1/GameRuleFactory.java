// Stand-in for Fabric API's GameRuleFactory: boolean and int rule types (here: factories of rule values, H4's
// class_1928) with their defaults and int bounds.
package net.fabricmc.fabric.api.gamerule.v1;

import java.util.function.Supplier;
import net.minecraft.class_1928;

public final class GameRuleFactory {
    private GameRuleFactory() {}

    public static Supplier<class_1928.class_4310> createBooleanRule(boolean defaultValue) { return class_1928.booleanRule(defaultValue); }

    public static Supplier<class_1928.class_4312> createIntRule(int defaultValue) { return createIntRule(defaultValue, Integer.MIN_VALUE, Integer.MAX_VALUE); }
    public static Supplier<class_1928.class_4312> createIntRule(int defaultValue, int minimum) { return createIntRule(defaultValue, minimum, Integer.MAX_VALUE); }
    public static Supplier<class_1928.class_4312> createIntRule(int defaultValue, int minimum, int maximum) {
        return class_1928.intRule(defaultValue, minimum, maximum);
    }
}
