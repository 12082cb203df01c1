// Stand-in for GeckoLib's DefaultedEntityGeoModel: entity assets under geo/entity, textures/entity, animations/entity.
package software.bernie.geckolib.model;

import net.minecraft.class_2960;
import software.bernie.geckolib.animatable.GeoAnimatable;

public class DefaultedEntityGeoModel<T extends GeoAnimatable> extends DefaultedGeoModel<T> {
    public DefaultedEntityGeoModel(class_2960 assetSubpath) { super(assetSubpath); }

    @Override protected String subtype() { return "entity"; }
}
