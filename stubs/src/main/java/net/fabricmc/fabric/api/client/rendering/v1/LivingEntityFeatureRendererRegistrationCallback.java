// Stand-in for Fabric API's LivingEntityFeatureRendererRegistrationCallback: lets mods add feature layers to a living
// entity renderer when it is built (fire() adds each registered layer to the renderer).
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_3887;
import net.minecraft.class_5617;
import net.minecraft.class_922;

@FunctionalInterface
public interface LivingEntityFeatureRendererRegistrationCallback {
    Event<LivingEntityFeatureRendererRegistrationCallback> EVENT = EventFactory.createArrayBacked(
            LivingEntityFeatureRendererRegistrationCallback.class,
            ls -> (type, renderer, helper, context) -> {
                for (LivingEntityFeatureRendererRegistrationCallback l : ls) l.registerRenderers(type, renderer, helper, context);
            });

    void registerRenderers(class_1299<? extends class_1309> entityType, class_922<?, ?> entityRenderer,
                           RegistrationHelper registrationHelper, class_5617.class_5618 context);

    @FunctionalInterface
    interface RegistrationHelper {
        void register(class_3887<?, ?> featureRenderer);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static void fire(class_1299<? extends class_1309> type, class_922<?, ?> renderer, class_5617.class_5618 context) {
        EVENT.invoker().registerRenderers(type, renderer, feature -> ((class_922) renderer).method_4046((class_3887) feature), context);
    }
}
