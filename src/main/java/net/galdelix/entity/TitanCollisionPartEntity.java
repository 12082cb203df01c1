/*
 * One titan body part as a collision box entity. Its owner's entity id and its Part ordinal are
 * stored in synced data so clients can rebuild it. On the server, TitanCollisionManager places
 * each part every tick, and a part that is no longer managed removes itself after its first five
 * ticks. On a client, each part places itself every tick from its owner's current pose. Collisions
 * are skipped for projectiles, the owner, sibling parts, and any entity being carried by the same
 * titan through moveWithPlatform. Damage is refused and no data is saved.
 */
package net.galdelix.entity;

import java.util.Objects;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1313;
import net.minecraft.class_1676;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;

public final class TitanCollisionPartEntity extends class_1297 {
    /**
     * The default of -1 means no owner. shouldIgnoreCollisionWith treats a negative id as a reason
     * to ignore every collision.
     */
    private static final class_2940<Integer> OWNER_ENTITY_ID =
            class_2945.method_12791(TitanCollisionPartEntity.class, class_2943.field_13327);
    private static final class_2940<Byte> PART_ORDINAL =
            class_2945.method_12791(TitanCollisionPartEntity.class, class_2943.field_13319);
    // Entity currently being carried by a titan, so it does not collide with that titan's parts
    private static final ThreadLocal<CarryContext> CARRY_CONTEXT = new ThreadLocal<>();

    /**
     * A direct owner reference, set only by setOwnerAndPart. Without it, the owner is looked up by
     * the synced id.
     */
    private class_1309 serverOwner;

    public TitanCollisionPartEntity(class_1299<? extends TitanCollisionPartEntity> type, class_1937 level) {
        super(type, level);
        this.field_5960 = true;
        this.method_5875(true);
        this.method_5648(true);
    }

    protected void method_5693(class_2945.class_9222 builder) {
        builder.method_56912(OWNER_ENTITY_ID, -1);
        builder.method_56912(PART_ORDINAL, (byte) TitanCollisionLayout.Part.CHEST.ordinal());
    }

    public void setOwnerAndPart(class_1309 owner, TitanCollisionLayout.Part part) {
        this.serverOwner = Objects.requireNonNull(owner, "owner");
        this.field_6011.method_12778(OWNER_ENTITY_ID, owner.method_5628());
        this.field_6011.method_12778(PART_ORDINAL, (byte) part.ordinal());
    }

    public int getOwnerEntityId() {
        return this.field_6011.method_12789(OWNER_ENTITY_ID);
    }

    /**
     * Uses the stored reference while it is still present in this part's world. Otherwise it looks
     * up the synced id, returning null if nothing is found or the result is not a living entity.
     */
    public class_1309 getOwner() {
        if (this.serverOwner != null && !this.serverOwner.method_31481() && this.serverOwner.method_37908() == this.method_37908()) {
            return this.serverOwner;
        }
        class_1297 entity = this.method_37908().method_8469(this.getOwnerEntityId());
        return entity instanceof class_1309 living ? living : null;
    }

    public TitanCollisionLayout.Part getPart() {
        // The byte is read as unsigned and capped at the last index, so an out-of-range value such
        // as 200 resolves to RIGHT_LEG instead of throwing.
        int ordinal = Byte.toUnsignedInt(this.field_6011.method_12789(PART_ORDINAL));
        TitanCollisionLayout.Part[] parts = TitanCollisionLayout.Part.values();
        return parts[Math.min(ordinal, parts.length - 1)];
    }

    public void place(TitanCollisionLayout.Pose pose) {
        class_238 box = this.getPart().box(pose);
        double x = (box.field_1323 + box.field_1320) * 0.5D;
        double z = (box.field_1321 + box.field_1324) * 0.5D;
        // The position is the box's bottom centre. The exact part box is then set after the
        // position so it is the one the entity keeps.
        this.method_23327(x, box.field_1322, z);
        this.method_5857(box);
        this.method_36456(pose.bodyYawDegrees());
        this.method_36457(0.0F);
        this.method_18799(class_243.field_1353);
    }

    @Override
    public void method_5773() {
        super.method_5773();
        this.method_18799(class_243.field_1353);
        // On a client, the part follows its owner's pose itself each tick. The server-side orphan
        // check below is skipped.
        if (this.method_37908().method_8608()) {
            class_1309 owner = this.getOwner();
            if (owner != null && owner.method_5805() && !owner.method_31481()) {
                this.place(TitanCollisionLayout.capture(owner));
            }
            return;
        }

        // Server-side parts not tracked by the manager are orphans
        if (this.field_6012 > 5 && !TitanCollisionManager.isManaged(this)) {
            this.method_31472();
        }
    }

    public boolean isCollidable() {
        return true;
    }

    public boolean method_30948() {
        return this.isCollidable();
    }

    @Override
    public boolean method_30949(class_1297 other) {
        return !this.shouldIgnoreCollisionWith(other) && super.method_30949(other);
    }

    /**
     * A part ignores projectiles, everything when it has no owner id, its own titan, parts of the
     * same titan, and the entity currently being carried by that titan.
     */
    public boolean shouldIgnoreCollisionWith(class_1297 other) {
        if (other instanceof class_1676) {
            return true;
        }

        int ownerId = this.getOwnerEntityId();
        if (ownerId < 0 || other.method_5628() == ownerId) {
            return true;
        }

        if (other instanceof TitanCollisionPartEntity sibling && sibling.getOwnerEntityId() == ownerId) {
            return true;
        }

        CarryContext context = CARRY_CONTEXT.get();
        return context != null && context.entity == other && context.ownerEntityId == ownerId;
    }

    /**
     * The check is symmetric: either argument may be the part.
     */
    public static boolean shouldIgnoreCollision(class_1297 first, class_1297 second) {
        return first instanceof TitanCollisionPartEntity firstPart && firstPart.shouldIgnoreCollisionWith(second)
                || second instanceof TitanCollisionPartEntity secondPart && secondPart.shouldIgnoreCollisionWith(first);
    }

    public static void moveWithPlatform(class_1297 entity, int ownerEntityId, class_243 displacement) {
        // A squared length below 1.0E-10 counts as no movement, so nothing is moved.
        if (displacement.method_1027() < 1.0E-10D) {
            return;
        }

        // The context lives only for this thread during this move. The finally block clears it
        // even if the move throws, so later collisions are not affected.
        CARRY_CONTEXT.set(new CarryContext(entity, ownerEntityId));
        try {
            entity.method_5784(class_1313.field_6306, displacement);
        } finally {
            CARRY_CONTEXT.remove();
        }
    }

    @Override
    public boolean method_5863() {
        return false;
    }

    public boolean method_49108() {
        return false;
    }

    public boolean method_5810() {
        return false;
    }

    public void method_5697(class_1297 entity) {
    }

    @Override
    public boolean method_5643(class_1282 damageSource, float amount) {
        return false;
    }

    public boolean method_5675() {
        return false;
    }

    public boolean method_31746() {
        return false;
    }

    /**
     * No data is read or written, so parts are not restored from saves. The manager spawns fresh
     * parts when their titan loads.
     */
    protected void method_5749(class_2487 tag) {
    }

    protected void method_5652(class_2487 tag) {
    }

    private record CarryContext(class_1297 entity, int ownerEntityId) {
    }
}
