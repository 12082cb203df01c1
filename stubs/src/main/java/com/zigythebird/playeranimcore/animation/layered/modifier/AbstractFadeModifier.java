// Stand-in for PlayerAnimationLib's AbstractFadeModifier: a fade over a number of ticks (weights only, no poses).
package com.zigythebird.playeranimcore.animation.layered.modifier;

import com.zigythebird.playeranimcore.animation.layered.AnimationSnapshot;
import com.zigythebird.playeranimcore.easing.EasingType;

public class AbstractFadeModifier extends AbstractModifier {
    @FunctionalInterface
    public interface FadeFunction {
        float getWeight(String boneName, float progress);
    }

    private final int length;
    private final FadeFunction function;
    private AnimationSnapshot transitionAnimation;
    private int time;

    protected AbstractFadeModifier(int length, FadeFunction function) {
        this.length = length;
        this.function = function;
    }

    public static AbstractFadeModifier functionalFadeIn(int length, FadeFunction function) {
        return new AbstractFadeModifier(length, function);
    }

    public static AbstractFadeModifier standardFadeIn(int length, EasingType easing) {
        return new AbstractFadeModifier(length, (bone, progress) -> easing.apply(progress));
    }

    public void setTransitionAnimation(AnimationSnapshot snapshot) { this.transitionAnimation = snapshot; }
    public AnimationSnapshot getTransitionAnimation() { return transitionAnimation; }

    public float getWeight(String boneName) { return function.getWeight(boneName, Math.min(1f, time / (float) Math.max(1, length))); }

    @Override public void tick() { if (time < length) time++; }

    @Override public boolean isActive() { return time < length; }
}
