// Stand-in for PlayerAnimationLib's AnimationSnapshot: bone snapshots by bone name.
package com.zigythebird.playeranimcore.animation.layered;

import java.util.Map;

import com.zigythebird.playeranimcore.bones.AdvancedBoneSnapshot;

public record AnimationSnapshot(Map<String, AdvancedBoneSnapshot> snapshots) {}
