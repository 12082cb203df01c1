// Stand-in for Minecraft's Entity (class_1297): id, UUID, world, position, rotation, velocity, box, riding,
// command tags, data tracker, NBT save/load through writeCustomDataToNbt/readCustomDataFromNbt, removal from its world.
// Riders are read through MinecraftClient.clientView: during a client's tick its own player rides in place of its
// server player.
// move() stops on the ground below (see World.groundHeight) and sets onGround; living entities fall under gravity
// (LivingEntity.travel); collisions with walls, fluids and fire spread are not simulated.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.fabricmc.fabric.api.entity.event.v1.ServerEntityWorldChangeEvents;
import net.minecraft.server.MinecraftServer;

public abstract class class_1297 implements class_5568 {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    public boolean field_5960;
    public double field_6014, field_6036, field_5969;
    public double field_6038, field_5971, field_5989;
    public float field_5982, field_6004;
    public final class_5819 field_5974 = new class_5819();
    public boolean field_5976, field_5992;
    public boolean field_6007, field_6037;
    public final class_2945 field_6011;
    public int field_6012;
    public float field_6017;

    private final class_1299<?> type;
    private class_1937 world;
    private int id = NEXT_ID.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private class_243 pos = class_243.field_1353;
    private class_243 velocity = class_243.field_1353;
    private float yaw, pitch;
    private class_238 boundingBox;
    private class_4048 dimensions;
    private float standingEyeHeight;
    private class_4050 pose = class_4050.field_18076;
    private boolean onGround = true;
    private class_5529 removalReason;
    private class_1297 vehicle;
    private List<class_1297> passengers = List.of();
    private final Set<String> commandTags = new HashSet<>();
    private class_2561 customName;
    private boolean customNameVisible, invulnerable, silent, noGravity, invisible, sneaking, sprinting;
    private int fireTicks;

    public class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
        this.dimensions = type.getDimensions();
        this.standingEyeHeight = dimensions.eyeHeight();
        method_5814(0, 0, 0);
        class_2945.class_9222 builder = new class_2945.class_9222(this);
        method_5693(builder);
        this.field_6011 = builder.build();
    }

    // ---- identity ----
    public class_1299<?> method_5864() { return type; }
    public int method_5628() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID method_5667() { return uuid; }
    public void setUuid(UUID uuid) { this.uuid = uuid; }
    public class_1937 method_37908() { return world; }
    public void setWorld(class_1937 world) { this.world = world; }
    public MinecraftServer method_5682() { return world.method_8503(); }
    public class_5819 method_59922() { return field_5974; }
    public class_2945 method_5841() { return field_6011; }
    public class_7225.class_7874 method_56673() { return world.method_30349(); }
    public class_8109 method_48923() { return world.method_48963(); }
    public class_2168 method_5671() { return new class_2168(this); }
    public boolean method_5687(int level) { return method_5671().method_9259(level); }
    public Object method_5781() { return null; }
    public void method_43496(class_2561 message) {}

    protected void method_5693(class_2945.class_9222 builder) {}

    // ---- names ----
    public class_2561 method_5477() { return customName != null ? customName : class_2561.method_43471(type.method_5882()); }
    public class_2561 method_5476() { return method_5477(); }
    public class_2561 method_5797() { return customName; }
    public void method_5665(class_2561 name) { customName = name; }
    public boolean method_5807() { return customNameVisible; }
    public void method_5880(boolean visible) { customNameVisible = visible; }
    public boolean method_5733() { return customNameVisible && customName != null; }

    // ---- position / rotation / velocity ----
    public class_243 method_19538() { return pos; }
    public double method_23317() { return pos.field_1352; }
    public double method_23318() { return pos.field_1351; }
    public double method_23321() { return pos.field_1350; }
    public class_2338 method_24515() { return class_2338.method_49638(pos); }
    public class_243 method_33571() { return pos.method_1031(0, standingEyeHeight, 0); }
    public float method_5751() { return standingEyeHeight; }
    public class_243 method_5836(float tickDelta) { return method_30950(tickDelta).method_1031(0, standingEyeHeight, 0); }
    public class_243 method_30950(float tickDelta) {
        return new class_243(class_3532.method_16436(tickDelta, field_6014, pos.field_1352), class_3532.method_16436(tickDelta, field_6036, pos.field_1351),
                class_3532.method_16436(tickDelta, field_5969, pos.field_1350));
    }

    public void method_23327(double x, double y, double z) { pos = new class_243(x, y, z); }
    public void method_5814(double x, double y, double z) { method_23327(x, y, z); boundingBox = method_33332(); }
    public void method_33574(class_243 p) { method_5814(p.field_1352, p.field_1351, p.field_1350); }
    public void method_5808(double x, double y, double z, float yaw, float pitch) {
        method_5814(x, y, z);
        method_36456(yaw); method_36457(pitch);
        field_6014 = field_6038 = x; field_6036 = field_5971 = y; field_5969 = field_5989 = z;
        field_5982 = yaw; field_6004 = pitch;
    }
    public void method_24203(double x, double y, double z) { method_5808(x, y, z, yaw, pitch); }
    public void method_5859(double x, double y, double z) { method_24203(x, y, z); }
    public void method_5759(double x, double y, double z, float yaw, float pitch, int steps) { method_5814(x, y, z); method_36456(yaw); method_36457(pitch); }
    /**
     * The flags argument is ignored and the call always returns true, so every coordinate is taken
     * as absolute; Minecraft's teleport uses these flags.
     */
    public boolean method_48105(class_3218 target, double x, double y, double z, Set<?> flags, float yaw, float pitch) {
        if (target != world) {
            class_1937 origin = world;
            world.removeEntity(this);
            world = target;
            method_5808(x, y, z, yaw, pitch);
            target.method_8649(this);
            if (this instanceof class_3222 player) ServerEntityWorldChangeEvents.AFTER_PLAYER_CHANGE_WORLD.invoker().afterChangeWorld(player, (class_3218) origin, target);
        } else method_5808(x, y, z, yaw, pitch);
        return true;
    }

    public float method_36454() { return yaw; }
    public float method_36455() { return pitch; }
    public void method_36456(float yaw) { this.yaw = yaw; }
    public void method_36457(float pitch) { this.pitch = Math.max(-90.0F, Math.min(90.0F, pitch)); }
    public float method_5791() { return 0.0F; }
    public void method_5847(float headYaw) {}
    public void method_5636(float bodyYaw) {}
    public class_243 method_5720() { return method_5828(1.0F); }
    /**
     * tickDelta is ignored and the current pitch and yaw are used, whereas Minecraft interpolates
     * the rotation between the last and current tick.
     */
    public class_243 method_5828(float tickDelta) { return class_243.method_1030(pitch, yaw); }

    public class_243 method_18798() { return velocity; }
    public void method_18799(class_243 v) { velocity = v; }
    public void method_18800(double x, double y, double z) { velocity = new class_243(x, y, z); }
    public void method_5762(double x, double y, double z) { velocity = velocity.method_1031(x, y, z); field_6007 = true; }
    public void method_5724(float speed, class_243 input) {
        double len = input.method_1027();
        if (len < 1.0E-7) return;
        class_243 v = (len > 1.0 ? input.method_1029() : input).method_1021(speed);
        double s = Math.sin(yaw * Math.PI / 180.0), c = Math.cos(yaw * Math.PI / 180.0);
        method_18799(velocity.method_1031(v.field_1352 * c - v.field_1350 * s, v.field_1351, v.field_1350 * c + v.field_1352 * s));
    }
    /** move: translates, stopping on the ground when moving down onto it; onGround follows from the ground below. */
    public void method_5784(class_1313 type, class_243 movement) {
        double ground = world.groundHeight(pos), y = pos.field_1351 + movement.field_1351;
        if (movement.field_1351 <= 0 && pos.field_1351 >= ground && y <= ground) {
            y = ground;
            if (velocity.field_1351 < 0) velocity = new class_243(velocity.field_1352, 0, velocity.field_1350);
        }
        method_5814(pos.field_1352 + movement.field_1352, y, pos.field_1350 + movement.field_1350);
        onGround = pos.field_1351 <= world.groundHeight(pos);
    }

    public double method_5649(double x, double y, double z) {
        double dx = pos.field_1352 - x, dy = pos.field_1351 - y, dz = pos.field_1350 - z;
        return dx * dx + dy * dy + dz * dz;
    }
    public double method_5707(class_243 p) { return method_5649(p.field_1352, p.field_1351, p.field_1350); }
    public double method_5858(class_1297 e) { return method_5707(e.pos); }
    public float method_5739(class_1297 e) { return (float) Math.sqrt(method_5858(e)); }

    public class_239 method_5745(double maxDistance, float tickDelta, boolean includeFluids) {
        class_243 start = method_5836(tickDelta), end = start.method_1019(method_5828(tickDelta).method_1021(maxDistance));
        // includeFluids is ignored and the same fluid handling is always passed, whereas Minecraft
        // chooses the fluid handling of the raycast from this argument.
        return world.method_17742(new class_3959(start, end, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, this));
    }

    // ---- box / dimensions / pose ----
    public class_238 method_5829() { return boundingBox; }
    public void method_5857(class_238 box) { boundingBox = box; }
    protected class_238 method_33332() { return dimensions.box(pos.field_1352, pos.field_1351, pos.field_1350); }
    public class_4048 getDimensions(class_4050 pose) { return type.getDimensions(); }
    public void method_18382() {
        dimensions = getDimensions(pose);
        standingEyeHeight = dimensions.eyeHeight();
        boundingBox = method_33332();
    }
    public float method_17681() { return dimensions.width(); }
    public float method_17682() { return dimensions.height(); }
    public float method_5871() { return 0.0F; }
    public class_4050 getPose() { return pose; }
    public void method_18380(class_4050 pose) { this.pose = pose; method_18382(); }

    // ---- flags ----
    public boolean method_24828() { return onGround; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }
    public boolean method_5715() { return sneaking; }
    public void method_5660(boolean sneaking) { this.sneaking = sneaking; }
    public boolean method_5624() { return sprinting; }
    public void method_5728(boolean sprinting) { this.sprinting = sprinting; }
    public boolean method_5767() { return invisible; }
    public void method_5648(boolean invisible) { this.invisible = invisible; }
    public boolean method_5655() { return invulnerable; }
    public void method_5684(boolean invulnerable) { this.invulnerable = invulnerable; }
    public void method_5803(boolean silent) { this.silent = silent; }
    public boolean method_5740() { return noGravity; }
    public void method_5875(boolean noGravity) { this.noGravity = noGravity; }
    public int method_20802() { return fireTicks; }
    public void method_20803(int ticks) { fireTicks = ticks; }
    public boolean method_7325() { return false; }
    public boolean method_5799() { return false; }
    public boolean method_5771() { return false; }
    public boolean method_5816() { return false; }
    public boolean method_5675() { return true; }
    public boolean method_5696() { return false; }
    public boolean method_5732() { return true; }
    public boolean method_49108() { return method_5805() && method_5863(); }
    public boolean method_5810() { return false; }
    public boolean method_30948() { return false; }
    public boolean method_30949(class_1297 other) { return other.method_30948() && !method_5794(other); }
    public boolean method_5863() { return false; }
    public int method_5850() { return 3; }
    public void method_38785() { field_6017 = 0.0F; }
    public void method_5697(class_1297 other) {
        if (method_5794(other) || other.field_5960 || field_5960) return;
        double dx = other.method_23317() - method_23317(), dz = other.method_23321() - method_23321(), d = Math.max(Math.abs(dx), Math.abs(dz));
        if (d < 0.01) return;
        d = Math.sqrt(d);
        dx = dx / d * Math.min(1.0, 1.0 / d) * 0.05; dz = dz / d * Math.min(1.0, 1.0 / d) * 0.05;
        if (!method_5765() && method_5810()) method_5762(-dx, 0, -dz);
        if (!other.method_5765() && other.method_5810()) other.method_5762(dx, 0, dz);
    }

    // ---- command tags ----
    public Set<String> method_5752() { return commandTags; }
    public boolean method_5780(String tag) { return commandTags.size() < 1024 && commandTags.add(tag); }
    public boolean method_5738(String tag) { return commandTags.remove(tag); }

    // ---- interaction / damage ----
    public class_1269 method_5688(class_1657 player, class_1268 hand) { return class_1269.field_5811; }
    public class_1269 method_5664(class_1657 player, class_243 hitPos, class_1268 hand) { return class_1269.field_5811; }
    public boolean method_5679(class_1282 source) {
        // Only a damage type whose id is generic_kill gets past invulnerability here, whereas
        // Minecraft checks a damage-type tag that can hold several types.
        return method_31481() || invulnerable && !"generic_kill".equals(source.getType().id()) && !(source.method_5529() instanceof class_1657 p && p.method_31549().field_7477);
    }
    public boolean method_5643(class_1282 source, float amount) { return false; }
    // kill: a living entity takes generic_kill damage (death path), anything else is removed
    public void method_5768() {
        if (this instanceof class_1309) method_5643(method_48923().method_51847(), Float.MAX_VALUE);
        else method_5650(class_5529.field_26998);
    }

    // ---- ticking ----
    public void method_5773() { method_5670(); }
    /**
     * Only previous position and rotation, rider placement, the fire countdown and age are
     * handled; Minecraft's base tick also covers fluids, portals and fire damage.
     */
    public void method_5670() {
        field_6014 = field_6038 = pos.field_1352; field_6036 = field_5971 = pos.field_1351; field_5969 = field_5989 = pos.field_1350;
        field_5982 = yaw; field_6004 = pitch;
        if (vehicle != null) {
            if (vehicle.method_31481()) method_5848(); else vehicle.method_24201(this);
        }
        if (fireTicks > 0) fireTicks--;
        field_6012++;
    }

    // ---- removal ----
    public void method_5650(class_5529 reason) {
        if (removalReason != null) return;
        removalReason = reason;
        if (reason.destroy) { method_5772(); method_5848(); }
        world.removeEntity(this);
    }
    public void method_31472() { method_5650(class_5529.DISCARDED); }
    public boolean method_31481() { return removalReason != null; }
    public class_5529 getRemovalReason() { return removalReason; }
    public boolean method_5805() { return !method_31481(); }
    public boolean method_31746() { return (removalReason == null || removalReason.save) && vehicle == null; }

    // ---- riding ----
    public class_1297 method_5854() { return vehicle; }
    public boolean method_5765() { return vehicle != null; }
    public List<class_1297> method_5685() { return class_310.clientView(passengers); }
    public boolean method_5782() { return !passengers.isEmpty(); }
    public boolean method_5626(class_1297 e) { return passengers.contains(e); }
    public class_1297 method_31483() { return passengers.isEmpty() ? null : method_5685().get(0); }
    public class_1309 method_5642() { return null; }
    public class_1297 method_5668() { class_1297 e = this; while (e.vehicle != null) e = e.vehicle; return e; }
    public boolean method_5794(class_1297 other) { return method_5668() == other.method_5668(); }
    protected boolean method_5818(class_1297 passenger) { return passengers.isEmpty(); }
    public boolean method_5804(class_1297 e) { return method_5873(e, false); }
    public boolean method_5873(class_1297 e, boolean force) {
        if (e == vehicle || e == this || e.method_5794(this) && e.method_5668() != e) return false;
        if (!force && !e.method_5818(this)) return false;
        if (vehicle != null) method_5848();
        vehicle = e;
        e.addPassenger(this);
        e.method_24201(this);
        return true;
    }
    protected void addPassenger(class_1297 p) { List<class_1297> l = new ArrayList<>(passengers); l.add(p); passengers = List.copyOf(l); }
    protected void method_5793(class_1297 p) { List<class_1297> l = new ArrayList<>(passengers); l.remove(p); passengers = List.copyOf(l); }
    public void method_5848() {
        if (vehicle == null) return;
        class_1297 v = vehicle;
        vehicle = null;
        v.method_5793(this);
        if (this instanceof class_1309 l) { class_243 p = v.method_24829(l); method_5814(p.field_1352, p.field_1351, p.field_1350); }
    }
    public void method_5772() { for (class_1297 p : passengers) p.method_5848(); }
    public void method_24201(class_1297 passenger) { method_5865(passenger, class_1297::method_5814); }
    protected void method_5865(class_1297 passenger, class_4738 updater) {
        class_243 p = method_52538(passenger);
        updater.accept(passenger, p.field_1352, p.field_1351, p.field_1350);
    }
    /**
     * Every passenger sits straight above the vehicle's origin at its full height, with no
     * per-entity attachment point or turn by the vehicle's rotation as in Minecraft.
     */
    public class_243 method_52538(class_1297 passenger) { return pos.method_1031(0, dimensions.height(), 0); }
    public class_243 method_24829(class_1309 passenger) { return pos.method_1031(0, dimensions.height(), 0); }
    public boolean method_5787() {
        return method_5642() instanceof class_1657 ? world.method_8608() : !world.method_8608();
    }

    // ---- NBT (host-facing: writeNbt/readNbt call the overridable custom-data methods the mixins target) ----
    public class_2487 writeNbt(class_2487 nbt) {
        nbt.method_10549("X", pos.field_1352); nbt.method_10549("Y", pos.field_1351); nbt.method_10549("Z", pos.field_1350);
        nbt.method_10549("MotionX", velocity.field_1352); nbt.method_10549("MotionY", velocity.field_1351); nbt.method_10549("MotionZ", velocity.field_1350);
        nbt.method_10548("Yaw", yaw); nbt.method_10548("Pitch", pitch);
        nbt.method_10548("FallDistance", field_6017); nbt.method_10569("Fire", fireTicks); nbt.method_10556("OnGround", onGround);
        nbt.method_10556("Invulnerable", invulnerable); nbt.method_10556("NoGravity", noGravity); nbt.method_10556("Silent", silent);
        nbt.method_25927("UUID", uuid);
        if (customName != null) nbt.method_10582("CustomName", customName.getString());
        nbt.method_10556("CustomNameVisible", customNameVisible);
        class_2487 tags = new class_2487();
        for (String t : commandTags) tags.method_10556(t, true);
        nbt.method_10566("Tags", tags);
        method_5652(nbt);
        return nbt;
    }
    public void readNbt(class_2487 nbt) {
        method_5808(nbt.method_10574("X"), nbt.method_10574("Y"), nbt.method_10574("Z"), nbt.method_10583("Yaw"), nbt.method_10583("Pitch"));
        method_18800(nbt.method_10574("MotionX"), nbt.method_10574("MotionY"), nbt.method_10574("MotionZ"));
        field_6017 = nbt.method_10583("FallDistance"); fireTicks = nbt.method_10550("Fire"); onGround = nbt.method_10577("OnGround");
        invulnerable = nbt.method_10577("Invulnerable"); noGravity = nbt.method_10577("NoGravity"); silent = nbt.method_10577("Silent");
        if (nbt.method_25928("UUID")) uuid = nbt.method_25926("UUID");
        customName = nbt.method_10545("CustomName") ? class_2561.method_43470(nbt.method_10558("CustomName")) : null;
        customNameVisible = nbt.method_10577("CustomNameVisible");
        commandTags.clear();
        // Tags are read back as the key names of the compound written by writeNbt, so only that
        // layout round-trips.
        commandTags.addAll(nbt.method_10562("Tags").method_10541());
        method_5749(nbt);
    }
    protected void method_5652(class_2487 nbt) {}
    protected void method_5749(class_2487 nbt) {}

    @Override
    public String toString() { return getClass().getSimpleName() + "['" + method_5477().getString() + "'/" + id + ", " + pos.field_1352 + ", " + pos.field_1351 + ", " + pos.field_1350 + "]"; }

    @FunctionalInterface
    public interface class_4738 {
        void accept(class_1297 entity, double x, double y, double z);
    }

    public enum class_5529 {
        field_26998(true, false), DISCARDED(true, false), field_27000(false, true), CHANGED_DIMENSION(false, false);

        public final boolean destroy, save;

        class_5529(boolean destroy, boolean save) { this.destroy = destroy; this.save = save; }
    }
}
