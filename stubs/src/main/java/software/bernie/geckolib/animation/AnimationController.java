// Stand-in for GeckoLib's AnimationController: runs its predicate when its renderer processes the animatable and
// keeps the animation the predicate chose (no keyframes are played).
package software.bernie.geckolib.animation;

import software.bernie.geckolib.animatable.GeoAnimatable;

public class AnimationController<T extends GeoAnimatable> {
    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }

    protected final T animatable;
    protected final String name;
    protected final AnimationStateHandler<T> stateHandler;
    /**
     * Transition length and speed are only stored here, while GeckoLib uses them to blend between
     * animations and scale playback.
     */
    protected int transitionLength;
    protected double animationSpeed = 1;
    protected RawAnimation currentRawAnimation;
    protected boolean stopped = true;
    protected int timesProcessed;

    public AnimationController(T animatable, String name, int transitionTickTime, AnimationStateHandler<T> animationHandler) {
        this.animatable = animatable;
        this.name = name;
        this.transitionLength = transitionTickTime;
        this.stateHandler = animationHandler;
    }

    public String getName() { return name; }
    public RawAnimation getCurrentRawAnimation() { return stopped ? null : currentRawAnimation; }
    public int getTimesProcessed() { return timesProcessed; }

    public AnimationController<T> transitionLength(int ticks) {
        this.transitionLength = ticks;
        return this;
    }

    public AnimationController<T> setAnimationSpeed(double speed) {
        this.animationSpeed = speed;
        return this;
    }

    public void setAnimation(RawAnimation animation) {
        this.currentRawAnimation = animation;
        this.stopped = animation == null;
    }

    public void stop() { this.stopped = true; }

    /** Runs the predicate for one render pass; STOP stops the current animation. */
    public PlayState process(AnimationState<T> state) {
        timesProcessed++;
        PlayState result = stateHandler.handle(state.withController(this));
        if (result == PlayState.STOP) stop();
        else if (currentRawAnimation != null) stopped = false;
        return result;
    }
}
