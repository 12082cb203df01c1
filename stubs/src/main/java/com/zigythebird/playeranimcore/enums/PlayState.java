// Stand-in for PlayerAnimationLib's PlayState: what an animation predicate answers.
package com.zigythebird.playeranimcore.enums;

public enum PlayState { CONTINUE, STOP }
