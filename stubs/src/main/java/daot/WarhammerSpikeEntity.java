// Stand-in for Danny's AoT WarhammerSpikeEntity: a war hammer crystal spike that rises after a delay, hurts the
// living entities it reaches (never its owner or the owner's war hammer titan), may impale one target, then expires.
package daot;

import java.util.UUID;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1937;
import net.minecraft.class_243;

public class WarhammerSpikeEntity extends class_1308 {
    private UUID ownerUUID;
    private int spawnDelay, lifetime = 100, impaleTargetId = -1;
    private float spikePitch, spikeYaw, spikeHeight = 1.0F, spikeRadius = 0.5F;
    private boolean impaleSpike, spikeField, struck;

    public WarhammerSpikeEntity(class_1299<?> type, class_1937 world) {
        super((class_1299) type, world);
        method_5875(true);
        method_5684(true);
    }

    public void setOwnerUUID(UUID uuid) { ownerUUID = uuid; }
    public void setSpawnDelay(int ticks) { spawnDelay = ticks; }
    public void setCustomLifetime(int ticks) { lifetime = ticks; }
    public void setImpaleSpike(boolean value) { impaleSpike = value; }
    public void setImpaleTargetId(int id) { impaleTargetId = id; }
    public void setSpikeField(boolean value) { spikeField = value; }

    public void setSpikeProperties(float pitch, float yaw, float height, float radius) {
        spikePitch = pitch;
        spikeYaw = yaw;
        spikeHeight = height;
        spikeRadius = radius;
    }

    protected boolean isOwnerOrOwnedWarhammer(class_1297 target) {
        if (ownerUUID == null) return false;
        return ownerUUID.equals(target.method_5667()) || target instanceof WarhammerTitanEntity titan && ownerUUID.equals(titan.getShifterUUID());
    }

    @Override
    public void method_5773() {
        super.method_5773();
        if (method_37908().method_8608()) return;
        if (spawnDelay > 0) {
            spawnDelay--;
            return;
        }
        if (!struck) {
            struck = true;
            double reach = Math.max(spikeRadius, 0.5) + (spikeField ? 0.5 : 0.0);
            for (class_1297 e : method_37908().method_8335(this, method_5829().method_1009(reach, spikeHeight, reach))) {
                if (e instanceof class_1309 living && !isOwnerOrOwnedWarhammer(e)) {
                    living.method_5643(method_48923().method_48830(), impaleSpike ? 30.0F : 8.0F);
                    if (e.method_5628() == impaleTargetId) e.method_18799(class_243.field_1353);
                }
            }
        }
        if (--lifetime <= 0) method_31472();
    }
}
