// Stand-in for Fabric API's GameRuleRegistry: registers a mod game rule key with its default (H4's GameRules turns keys
// into per-server values).
package net.fabricmc.fabric.api.gamerule.v1;

import java.util.function.Supplier;
import net.minecraft.class_1928;

public final class GameRuleRegistry {
    private GameRuleRegistry() {}

    public static <T extends class_1928.Rule<T>> class_1928.class_4313<T> register(String name, class_1928.class_5198 category, Supplier<T> type) {
        return class_1928.register(name, category, type);
    }
}
