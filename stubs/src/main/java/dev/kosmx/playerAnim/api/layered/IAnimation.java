// Stand-in for playerAnimator's IAnimation: a layer of the player's animation stack, ticked each client tick.
package dev.kosmx.playerAnim.api.layered;

public interface IAnimation {
    boolean isActive();

    default void tick() {}
}
