// Stand-in for playerAnimator's IPlayable: a playable player animation (named).
package dev.kosmx.playerAnim.api;

public interface IPlayable {
    String getName();
}
