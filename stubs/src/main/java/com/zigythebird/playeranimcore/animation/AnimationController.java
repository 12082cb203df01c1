// Stand-in for PlayerAnimationLib's AnimationController: runs its predicate when asked (handleAnimation), keeps the
// animation the predicate set, its modifiers and bones. No pose is applied.
package com.zigythebird.playeranimcore.animation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.zigythebird.playeranimcore.animation.layered.modifier.AbstractModifier;
import com.zigythebird.playeranimcore.bones.AdvancedPlayerAnimBone;
import com.zigythebird.playeranimcore.enums.PlayState;

public class AnimationController {
    @FunctionalInterface
    public interface AnimationSetter {
        void setAnimation(RawAnimation animation);
    }

    @FunctionalInterface
    public interface AnimationStateHandler {
        PlayState handle(AnimationController controller, AnimationData data, AnimationSetter setter);
    }

    protected final AnimationStateHandler stateHandler;
    protected final List<AbstractModifier> modifiers = new ArrayList<>();
    protected final Map<String, AdvancedPlayerAnimBone> bones = new HashMap<>();
    protected RawAnimation currentAnimation;
    protected boolean stopped = true;
    protected int animationTick;

    public AnimationController(AnimationStateHandler stateHandler) { this.stateHandler = stateHandler; }

    public RawAnimation getCurrentAnimation() { return currentAnimation; }
    public List<AbstractModifier> getModifiers() { return modifiers; }

    public boolean isActive() { return !stopped && currentAnimation != null; }

    public void stop() { stopped = true; }

    public void forceAnimationReset() {
        currentAnimation = null;
        animationTick = 0;
    }

    public void addModifierBefore(AbstractModifier modifier) { modifiers.add(0, modifier); }

    public void addModifierLast(AbstractModifier modifier) { modifiers.add(modifier); }

    public AdvancedPlayerAnimBone getBone(String name) { return bones.computeIfAbsent(name, AdvancedPlayerAnimBone::new); }

    /** Runs the predicate once (the renderer asks each frame); STOP stops the animation. */
    public PlayState handleAnimation(AnimationData data) {
        PlayState result = stateHandler.handle(this, data, animation -> {
            currentAnimation = animation;
            animationTick = 0;
            stopped = animation == null;
        });
        if (result == PlayState.STOP) stop();
        return result;
    }

    /** Advances the animation and its modifiers by one tick. */
    public void tick() {
        if (isActive()) animationTick++;
        modifiers.forEach(AbstractModifier::tick);
        modifiers.removeIf(m -> !m.isActive());
    }
}
