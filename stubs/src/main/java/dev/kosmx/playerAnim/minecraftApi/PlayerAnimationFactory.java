// Stand-in for playerAnimator's PlayerAnimationFactory: makes a player's animation layer; factories are kept by id.
package dev.kosmx.playerAnim.minecraftApi;

import java.util.ArrayList;
import java.util.List;

import dev.kosmx.playerAnim.api.layered.IAnimation;
import net.minecraft.class_2960;
import net.minecraft.class_742;

@FunctionalInterface
public interface PlayerAnimationFactory {
    FactoryHolder ANIMATION_DATA_FACTORY = new FactoryHolder();

    IAnimation invoke(class_742 player);

    final class FactoryHolder {
        record Entry(class_2960 id, int priority, PlayerAnimationFactory factory) {}

        final List<Entry> factories = new ArrayList<>();

        public void registerFactory(class_2960 id, int priority, PlayerAnimationFactory factory) {
            factories.add(new Entry(id, priority, factory));
        }
    }
}
