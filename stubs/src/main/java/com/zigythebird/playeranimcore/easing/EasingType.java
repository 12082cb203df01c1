// Stand-in for PlayerAnimationLib's EasingType: easing curves for fades.
package com.zigythebird.playeranimcore.easing;

public enum EasingType {
    LINEAR, EASE_IN_OUT_SINE;

    public float apply(float t) { return this == LINEAR ? t : (float) (-(Math.cos(Math.PI * t) - 1) / 2); }
}
