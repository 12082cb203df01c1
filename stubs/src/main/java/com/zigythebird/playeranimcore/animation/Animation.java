// Stand-in for PlayerAnimationLib's Animation: a named animation and its length in ticks (keyframes not loaded).
package com.zigythebird.playeranimcore.animation;

public record Animation(String name, float length) {}
