// Stand-in for playerAnimator's ModifierLayer: holds (and ticks) the animation set on it.
package dev.kosmx.playerAnim.api.layered;

public class ModifierLayer<T extends IAnimation> implements IAnimation {
    private T animation;

    public ModifierLayer() {}

    public void setAnimation(T animation) { this.animation = animation; }
    public T getAnimation() { return animation; }

    @Override public boolean isActive() { return animation != null && animation.isActive(); }

    @Override public void tick() { if (animation != null) animation.tick(); }
}
