// Stand-in for GeckoLib's GeoEntity: an animatable entity; its animation tick is the entity's age.
package software.bernie.geckolib.animatable;

import net.minecraft.class_1297;

public interface GeoEntity extends GeoAnimatable {
    @Override
    default double getTick(Object entity) { return ((class_1297) entity).field_6012; }
}
