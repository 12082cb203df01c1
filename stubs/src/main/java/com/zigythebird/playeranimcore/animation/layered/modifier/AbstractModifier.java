// Stand-in for PlayerAnimationLib's AbstractModifier: something layered over a controller's animation.
package com.zigythebird.playeranimcore.animation.layered.modifier;

public abstract class AbstractModifier {
    public void tick() {}

    public boolean isActive() { return true; }
}
