// Stand-in for Minecraft's MobEntity (class_1308): goals and navigation kept (not run), target, persistence,
// AI flag, equipment drop chances, interact -> interactMob, spawn initialize; mobTick called each server tick.
package net.minecraft;

import java.util.EnumMap;
import java.util.Map;

public abstract class class_1308 extends class_1309 {
    public final class_1355 field_6201 = new class_1355();
    private final class_1408 navigation;
    private final class_1335 moveControl;
    private final class_1413 visibilityCache;
    private class_1309 target;
    private boolean persistent, aiDisabled, attacking;
    private class_2338 positionTarget = class_2338.field_10980;
    private float positionTargetRange = -1.0F;
    public final Map<class_1304, Float> dropChances = new EnumMap<>(class_1304.class);

    protected class_1308(class_1299<? extends class_1308> type, class_1937 world) {
        super(type, world);
        navigation = new class_1409(this, world);
        moveControl = new class_1335(this);
        visibilityCache = new class_1413(this);
        if (world != null && !world.method_8608()) method_5959();
    }

    public static class_5132.class_5133 method_26828() { return createLivingAttributes().method_26868(class_5134.field_23717, 16.0); }

    protected void method_5959() {}

    protected void method_5958() {}

    @Override
    protected void tickNewAi() { if (!aiDisabled) method_5958(); }

    @Override
    public void method_5773() { super.method_5773(); }

    public class_1408 method_5942() { return navigation; }
    public class_1335 method_5962() { return moveControl; }
    public class_1413 method_5985() { return visibilityCache; }
    public class_1309 method_5968() { return target; }
    public void method_5980(class_1309 target) { this.target = target; }
    public boolean method_5947() { return persistent; }
    public void method_5971() { persistent = true; }
    public boolean method_5974(double distanceSquared) { return true; }
    public void method_5977(boolean disabled) { aiDisabled = disabled; }
    public boolean isAiDisabled() { return aiDisabled; }
    public void method_19540(boolean attacking) { this.attacking = attacking; }
    public boolean isAttacking() { return attacking; }
    public int method_5978() { return 40; }
    public boolean method_5931() { return true; }
    public void method_5946(class_1304 slot, float chance) { dropChances.put(slot, chance); }
    public void method_25939(class_1304 slot) { dropChances.put(slot, 2.0F); }
    public void method_18408(class_2338 pos, int range) { positionTarget = pos; positionTargetRange = range; }
    public void method_35055() { positionTargetRange = -1.0F; }
    public class_2338 getPositionTarget() { return positionTarget; }

    /**
     * Ignores maxYaw and maxPitch and snaps straight to the target, where Minecraft turns at most
     * that many degrees per call.
     */
    public void method_5951(class_1297 e, float maxYaw, float maxPitch) {
        double dx = e.method_23317() - method_23317(), dz = e.method_23321() - method_23321();
        double dy = e.method_33571().field_1351 - method_33571().field_1351;
        method_36456((float) (Math.atan2(dz, dx) * 180.0 / Math.PI) - 90.0F);
        method_36457((float) -(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)) * 180.0 / Math.PI));
        method_5847(method_36454());
    }

    /**
     * Returns entityData untouched, where Minecraft's version also adds a random follow-range
     * bonus and may make the mob left-handed.
     */
    public Object method_5943(class_1937 world, Object difficulty, class_3730 reason, Object entityData) { return entityData; }

    @Override
    public class_1269 method_5688(class_1657 player, class_1268 hand) {
        // Skips the leash handling that Minecraft runs before interactMob.
        if (!method_5805()) return class_1269.field_5811;
        return method_5992(player, hand);
    }

    protected class_1269 method_5992(class_1657 player, class_1268 hand) { return class_1269.field_5811; }

    @Override
    protected void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        // Writes only these two flags, where Minecraft also saves equipment, drop chances, leash
        // and left-handedness.
        nbt.method_10556("PersistenceRequired", persistent);
        nbt.method_10556("NoAI", aiDisabled);
    }

    @Override
    protected void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        persistent = nbt.method_10577("PersistenceRequired");
        aiDisabled = nbt.method_10577("NoAI");
    }
}
