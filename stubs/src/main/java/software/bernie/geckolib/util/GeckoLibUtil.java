// Stand-in for GeckoLib's GeckoLibUtil: makes instance caches (per-stack for items, single for others).
package software.bernie.geckolib.util;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animatable.instance.SingletonAnimatableInstanceCache;

public final class GeckoLibUtil {
    private GeckoLibUtil() {}

    public static AnimatableInstanceCache createInstanceCache(GeoAnimatable animatable) {
        // Here only items get a per-id cache. GeckoLib gives one to every animatable except
        // entities and block entities.
        return animatable instanceof GeoItem ? new AnimatableInstanceCache(animatable) : new SingletonAnimatableInstanceCache(animatable);
    }
}
