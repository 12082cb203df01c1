// Stand-in for Danny's AoT HookPoint: one ODM hook (client side): where it is, whether it is flying out, latched or reeling in.
package daot;

import net.minecraft.class_243;

public class HookPoint {
    public static final double EXTEND_SPEED = 6.0;
    public boolean active;
    public boolean isExtending;
    public boolean isRetracting;
    public class_243 position;
    public class_243 startPosition;
    public class_243 target;
    public class_243 playerVelocity = class_243.field_1353;

    /** Latches the hook at pos at once (fired from start). */
    public void setHook(class_243 pos, class_243 start) {
        active = true;
        isExtending = false;
        isRetracting = false;
        position = pos;
        target = pos;
        startPosition = start;
    }

    /** Fires the hook from start towards target; it flies EXTEND_SPEED blocks a tick. */
    public void fire(class_243 start, class_243 to) {
        active = true;
        isExtending = true;
        isRetracting = false;
        startPosition = start;
        position = start;
        target = to;
    }

    public void startRetract(class_243 from) {
        if (!active) return;
        isExtending = false;
        isRetracting = true;
        startPosition = from;
    }

    public void release() {
        active = false;
        isExtending = false;
        isRetracting = false;
        position = null;
        target = null;
    }

    /** Advances a flying or retracting hook by one tick; owner is the hook's current anchor (the player's position). */
    public void tick(class_243 owner) {
        if (!active) return;
        if (isExtending) {
            class_243 rest = target.method_1020(position);
            if (rest.method_1033() <= EXTEND_SPEED) { position = target; isExtending = false; }
            else position = position.method_1019(rest.method_1029().method_1021(EXTEND_SPEED));
        } else if (isRetracting) {
            class_243 back = owner.method_1020(position);
            if (back.method_1033() <= EXTEND_SPEED) release();
            else position = position.method_1019(back.method_1029().method_1021(EXTEND_SPEED));
        }
    }
}
