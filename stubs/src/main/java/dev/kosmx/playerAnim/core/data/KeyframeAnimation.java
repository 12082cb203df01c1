// Stand-in for playerAnimator's KeyframeAnimation: an animation's name and length (keyframes are not loaded).
package dev.kosmx.playerAnim.core.data;

import dev.kosmx.playerAnim.api.IPlayable;

public record KeyframeAnimation(String getName, int endTick, boolean isInfinite) implements IPlayable {}
