// Stand-in for GeckoLib's GeoModel: resource locations, baked bone trees (empty: files are not loaded) and the
// animation pass that runs the animatable's controller predicates.
package software.bernie.geckolib.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_2960;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationProcessor;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoRenderer;

public abstract class GeoModel<T extends GeoAnimatable> {
    /** Baked models by model resource; a host may put bone trees here (none are loaded from files). */
    public static final Map<class_2960, BakedGeoModel> BAKED_MODELS = new HashMap<>();

    private final AnimationProcessor<T> processor = new AnimationProcessor<>();
    private BakedGeoModel activeModel;

    public abstract class_2960 getModelResource(T animatable);

    public abstract class_2960 getTextureResource(T animatable);

    public abstract class_2960 getAnimationResource(T animatable);

    public class_2960 getModelResource(T animatable, GeoRenderer<T> renderer) { return getModelResource(animatable); }

    public class_2960 getTextureResource(T animatable, GeoRenderer<T> renderer) { return getTextureResource(animatable); }

    public BakedGeoModel getBakedModel(class_2960 location) {
        BakedGeoModel model = BAKED_MODELS.computeIfAbsent(location, l -> new BakedGeoModel(new ArrayList<>()));
        if (model != activeModel) {
            activeModel = model;
            processor.setActiveModel(model);
        }
        return model;
    }

    public Optional<GeoBone> getBone(String name) { return Optional.ofNullable(processor.getBone(name)); }

    public AnimationProcessor<T> getAnimationProcessor() { return processor; }

    public void setCustomAnimations(T animatable, long instanceId, AnimationState<T> animationState) {}

    /** Runs every controller's predicate for this instance, then setCustomAnimations. */
    public void handleAnimations(T animatable, long instanceId, AnimationState<T> animationState) {
        AnimatableManager<T> manager = animatable.getAnimatableInstanceCache().getManagerForId(instanceId);
        for (AnimationController<T> controller : manager.getAnimationControllers().values()) controller.process(animationState);
        setCustomAnimations(animatable, instanceId, animationState);
    }
}
