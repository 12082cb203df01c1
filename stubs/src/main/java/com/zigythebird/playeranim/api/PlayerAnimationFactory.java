// Stand-in for PlayerAnimationLib's PlayerAnimationFactory: makes a player's animation controller; factories kept by id.
// Host hooks on ANIMATION_DATA_FACTORY: get(player, id) (controllers made on first use), animate(player, partialTick)
// (what the player renderer does each frame: runs every controller's predicate) and tick(player).
package com.zigythebird.playeranim.api;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import com.zigythebird.playeranimcore.animation.AnimationController;
import com.zigythebird.playeranimcore.animation.AnimationData;
import net.minecraft.class_2960;
import net.minecraft.class_742;

@FunctionalInterface
public interface PlayerAnimationFactory {
    FactoryHolder ANIMATION_DATA_FACTORY = new FactoryHolder();

    AnimationController invoke(class_742 player);

    final class FactoryHolder {
        private record Entry(class_2960 id, int priority, PlayerAnimationFactory factory) {}

        private final List<Entry> factories = new ArrayList<>();
        private final Map<class_742, Map<class_2960, AnimationController>> layers = new WeakHashMap<>();

        public void registerFactory(class_2960 id, int priority, PlayerAnimationFactory factory) {
            factories.add(new Entry(id, priority, factory));
        }

        public Map<class_2960, AnimationController> layers(class_742 player) {
            return layers.computeIfAbsent(player, p -> {
                Map<class_2960, AnimationController> made = new LinkedHashMap<>();
                factories.stream().sorted(Comparator.comparingInt(Entry::priority)).forEach(e -> {
                    AnimationController c = e.factory().invoke(p);
                    if (c != null) made.put(e.id(), c);
                });
                return made;
            });
        }

        public AnimationController get(class_742 player, class_2960 id) { return layers(player).get(id); }

        public void animate(class_742 player, float partialTick) {
            AnimationData data = new AnimationData(partialTick);
            layers(player).values().forEach(c -> c.handleAnimation(data));
        }

        public void tick(class_742 player) { layers(player).values().forEach(AnimationController::tick); }
    }
}
