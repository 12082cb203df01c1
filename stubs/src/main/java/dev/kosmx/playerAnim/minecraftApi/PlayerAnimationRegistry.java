// Stand-in for playerAnimator's PlayerAnimationRegistry: animations by id (none loaded from files; a host registers).
package dev.kosmx.playerAnim.minecraftApi;

import java.util.HashMap;
import java.util.Map;

import dev.kosmx.playerAnim.api.IPlayable;
import net.minecraft.class_2960;

public final class PlayerAnimationRegistry {
    private static final Map<class_2960, IPlayable> ANIMATIONS = new HashMap<>();

    private PlayerAnimationRegistry() {}

    public static IPlayable getAnimation(class_2960 id) { return ANIMATIONS.get(id); }

    public static void register(class_2960 id, IPlayable animation) { ANIMATIONS.put(id, animation); }
}
