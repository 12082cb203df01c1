// Stand-in for Fabric API's EntityTrackingEvents (fired by the server world when a player starts seeing an entity).
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_1297;
import net.minecraft.class_3222;

public final class EntityTrackingEvents {
    private EntityTrackingEvents() {}

    public static final Event<StartTracking> START_TRACKING = EventFactory.createArrayBacked(StartTracking.class,
            ls -> (entity, player) -> { for (StartTracking l : ls) l.onStartTracking(entity, player); });

    @FunctionalInterface public interface StartTracking { void onStartTracking(class_1297 trackedEntity, class_3222 player); }
}
