// Stand-in for playerAnimator's KeyframeAnimationPlayer: plays a KeyframeAnimation by counting ticks (no poses).
package dev.kosmx.playerAnim.api.layered;

import dev.kosmx.playerAnim.core.data.KeyframeAnimation;

public class KeyframeAnimationPlayer implements IAnimation {
    private final KeyframeAnimation data;
    private int tick;

    public KeyframeAnimationPlayer(KeyframeAnimation animation) { this.data = animation; }

    public KeyframeAnimation getData() { return data; }
    public int getTick() { return tick; }

    @Override public boolean isActive() { return data.isInfinite() || tick < data.endTick(); }

    /**
     * Infinite animations count up forever here; playerAnimator loops them back.
     */
    @Override public void tick() { if (isActive()) tick++; }
}
