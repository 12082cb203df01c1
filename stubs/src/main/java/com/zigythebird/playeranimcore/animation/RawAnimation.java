// Stand-in for PlayerAnimationLib's RawAnimation: a chain of animation stages with their loop modes.
package com.zigythebird.playeranimcore.animation;

import java.util.ArrayList;
import java.util.List;

public final class RawAnimation {
    public record Stage(Animation animation, String loopType) {}

    private final List<Stage> stages = new ArrayList<>();

    private RawAnimation() {}

    public static RawAnimation begin() { return new RawAnimation(); }

    public RawAnimation thenPlay(Animation animation) { return then(animation, "PLAY_ONCE"); }
    public RawAnimation thenLoop(Animation animation) { return then(animation, "LOOP"); }
    public RawAnimation thenPlayAndHold(Animation animation) { return then(animation, "HOLD_ON_LAST_FRAME"); }

    private RawAnimation then(Animation animation, String loopType) {
        stages.add(new Stage(animation, loopType));
        return this;
    }

    public List<Stage> getAnimationStages() { return stages; }
}
