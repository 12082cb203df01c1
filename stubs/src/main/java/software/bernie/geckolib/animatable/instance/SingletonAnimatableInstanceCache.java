// Stand-in for GeckoLib's SingletonAnimatableInstanceCache: a single manager whatever the instance id.
package software.bernie.geckolib.animatable.instance;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimatableManager;

public class SingletonAnimatableInstanceCache extends AnimatableInstanceCache {
    public SingletonAnimatableInstanceCache(GeoAnimatable animatable) { super(animatable); }

    @Override
    public <T extends GeoAnimatable> AnimatableManager<T> getManagerForId(long uniqueId) { return super.getManagerForId(0); }
}
