// Stand-in helper (no Danny's AoT counterpart): base of the nape / eye / grab hitbox entities that follow
// their titan (parentTitan link, synced or renderer-set position, client instance registry, hits passed on).
package daot;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1937;
import net.minecraft.class_3218;
import net.minecraft.class_5132;
import net.minecraft.class_5134;

public abstract class TitanPartEntity<T extends class_1309> extends class_1308 {
    private static final Map<Class<?>, Map<Integer, TitanPartEntity<?>>> CLIENT_INSTANCES = new ConcurrentHashMap<>();
    private final Class<T> parentClass;
    private final double forward, heightFraction;
    private T parent;
    private UUID parentUuid;
    private double syncX, syncY, syncZ;
    private long syncTime = -100;
    private boolean rendererPositioned;

    protected TitanPartEntity(class_1299<?> type, class_1937 world, Class<T> parentClass, double forward, double heightFraction) {
        super((class_1299) type, world);
        this.parentClass = parentClass;
        this.forward = forward;
        this.heightFraction = heightFraction;
        field_5960 = true;
        method_5875(true);
    }

    public static class_5132.class_5133 createAttributes() {
        return class_1308.method_26828().method_26868(class_5134.field_23716, 1.0).method_26868(class_5134.field_23719, 0.0);
    }

    @SuppressWarnings("unchecked")
    protected static <P> P clientInstance(Class<P> kind, int parentId) {
        Map<Integer, TitanPartEntity<?>> byParent = CLIENT_INSTANCES.get(kind);
        return byParent == null ? null : (P) byParent.get(parentId);
    }

    public T getParentTitan() {
        if (parent != null && !parent.method_31481()) return parent;
        if (parentUuid != null && method_37908() instanceof class_3218 world && parentClass.isInstance(world.method_14190(parentUuid))) {
            parent = parentClass.cast(world.method_14190(parentUuid));
            return parent;
        }
        return null;
    }

    public void setParentTitan(T titan) {
        parent = titan;
        parentUuid = titan == null ? null : titan.method_5667();
    }

    public void setSyncedPosition(double x, double y, double z) {
        syncX = x;
        syncY = y;
        syncZ = z;
        syncTime = method_37908().method_8510();
    }

    public void setRendererPosition(double x, double y, double z) {
        method_5814(x, y - method_17682() / 2.0, z);
        rendererPositioned = true;
    }

    @Override
    public void method_5773() {
        super.method_5773();
        T p = getParentTitan();
        if (p == null) {
            if (!method_37908().method_8608() && field_6012 > 20) method_31472();
            return;
        }
        if (method_37908().method_8608()) CLIENT_INSTANCES.computeIfAbsent(getClass(), k -> new ConcurrentHashMap<>()).put(p.method_5628(), this);
        if (rendererPositioned) {
            rendererPositioned = false;
        } else if (method_37908().method_8510() - syncTime < 10) {
            method_5814(syncX, syncY - method_17682() / 2.0, syncZ);
        } else {
            double yaw = Math.toRadians(p.field_6283);
            method_5814(p.method_23317() - Math.sin(yaw) * forward, p.method_23318() + p.method_17682() * heightFraction, p.method_23321() + Math.cos(yaw) * forward);
        }
    }

    /** A hit on the part goes to its titan through {@link #onHit}; the part itself takes no damage. */
    @Override
    public boolean method_5643(class_1282 source, float amount) {
        T p = getParentTitan();
        class_1297 attacker = source.method_5529();
        if (p == null || method_37908().method_8608() || attacker != null && (attacker == p || p.method_5626(attacker))) return false;
        onHit(p, source, amount);
        return true;
    }

    protected void onHit(T parent, class_1282 source, float amount) {}

    @Override
    public void method_5650(class_1297.class_5529 reason) {
        Map<Integer, TitanPartEntity<?>> byParent = CLIENT_INSTANCES.get(getClass());
        if (byParent != null) byParent.values().remove(this);
        super.method_5650(reason);
    }
}
