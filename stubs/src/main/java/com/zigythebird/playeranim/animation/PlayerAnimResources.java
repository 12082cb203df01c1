// Stand-in for PlayerAnimationLib's PlayerAnimResources: animations by id (none loaded from files; a host registers).
package com.zigythebird.playeranim.animation;

import java.util.HashMap;
import java.util.Map;

import com.zigythebird.playeranimcore.animation.Animation;
import net.minecraft.class_2960;

public final class PlayerAnimResources {
    private static final Map<class_2960, Animation> ANIMATIONS = new HashMap<>();

    private PlayerAnimResources() {}

    public static Animation getAnimation(class_2960 id) { return ANIMATIONS.get(id); }

    public static void register(class_2960 id, Animation animation) { ANIMATIONS.put(id, animation); }
}
