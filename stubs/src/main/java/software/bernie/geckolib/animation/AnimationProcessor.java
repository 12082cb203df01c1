// Stand-in for GeckoLib's AnimationProcessor: the bones of the model last used, by name.
package software.bernie.geckolib.animation;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;

/**
 * Only keeps bones by name here; GeckoLib's processor also applies the controllers' keyframes to
 * the bones, and nothing here does.
 */
public class AnimationProcessor<T extends GeoAnimatable> {
    private final Map<String, GeoBone> bones = new HashMap<>();

    public void setActiveModel(BakedGeoModel model) {
        bones.clear();
        model.topLevelBones().forEach(this::register);
    }

    private void register(GeoBone bone) {
        bones.put(bone.getName(), bone);
        bone.getChildBones().forEach(this::register);
    }

    public GeoBone getBone(String boneName) { return bones.get(boneName); }

    public Collection<GeoBone> getRegisteredBones() { return bones.values(); }
}
