// Stand-in for playerAnimator's PlayerAnimationAccess: each client player's layers, made by the registered
// factories on first access. Host hook: tick(player) ticks them (call once per client tick).
package dev.kosmx.playerAnim.minecraftApi;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

import dev.kosmx.playerAnim.api.layered.IAnimation;
import net.minecraft.class_2960;
import net.minecraft.class_742;

public final class PlayerAnimationAccess {
    private static final Map<class_742, PlayerAssociatedAnimationData> DATA = new WeakHashMap<>();

    private PlayerAnimationAccess() {}

    public static PlayerAssociatedAnimationData getPlayerAssociatedData(class_742 player) {
        return DATA.computeIfAbsent(player, PlayerAssociatedAnimationData::new);
    }

    public static void tick(class_742 player) { getPlayerAssociatedData(player).layers.values().forEach(IAnimation::tick); }

    public static final class PlayerAssociatedAnimationData {
        final Map<class_2960, IAnimation> layers = new LinkedHashMap<>();

        PlayerAssociatedAnimationData(class_742 player) {
            PlayerAnimationFactory.ANIMATION_DATA_FACTORY.factories.stream()
                    .sorted(Comparator.comparingInt(PlayerAnimationFactory.FactoryHolder.Entry::priority))
                    .forEach(e -> {
                        IAnimation layer = e.factory().invoke(player);
                        if (layer != null) layers.put(e.id(), layer);
                    });
        }

        public IAnimation get(class_2960 id) { return layers.get(id); }
    }
}
