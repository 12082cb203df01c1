/*
 * Declares a boolean game rule named more_weapons_warhammer, on by default, and registers the
 * server receiver for WarhammerAimPacket; enabled reads the rule from a level. The rule is
 * registered through the static field when the class is first loaded.
 */
package net.galdelix.handler;

import net.fabricmc.fabric.api.gamerule.v1.GameRuleFactory;
import net.fabricmc.fabric.api.gamerule.v1.GameRuleRegistry;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1928;
import net.minecraft.class_1937;
import net.galdelix.network.WarhammerAimPacket;

public final class WarhammerWeapons {

    /**
     * Registered in category field_24094 with a default of true, and read through enabled.
     */
    public static final class_1928.class_4313<class_1928.class_4310> MORE_WEAPONS =
            GameRuleRegistry.register(
                    "more_weapons_warhammer",
                    class_1928.class_5198.field_24094,
                    GameRuleFactory.createBooleanRule(true)
            );

    private WarhammerWeapons() {
    }

    public static void register() {
        // The client-to-server payload type must be registered before a receiver for it is added.
        PayloadTypeRegistry.playC2S().register(WarhammerAimPacket.TYPE, WarhammerAimPacket.CODEC);
        ServerPlayNetworking.registerGlobalReceiver(WarhammerAimPacket.TYPE, WarhammerAimPacket::handle);
    }

    /**
     * Reads MORE_WEAPONS from the game rules that method_8450 returns for the level.
     */
    public static boolean enabled(class_1937 level) {
        return level.method_8450().method_8355(MORE_WEAPONS);
    }
}
