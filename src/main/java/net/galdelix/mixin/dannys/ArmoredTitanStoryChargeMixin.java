/*
 * Lets the armored titan's built-in charge logic run without a controlling player when the entity
 * carries a tag starting with the story prefix.
 */
package net.galdelix.mixin.dannys;

import daot.ArmoredTitanEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = ArmoredTitanEntity.class, remap = false)
public abstract class ArmoredTitanStoryChargeMixin {
    private static final String STORY_ARMORED_TAG_PREFIX = "galdelix_story_armored_";

    /**
     * Only the first isPlayerControlled call in method_5773 is replaced; later calls in that
     * method still see the unmodified answer.
     */
    @Redirect(
            method = "method_5773",
            at = @At(value = "INVOKE", target = "Ldaot/ArmoredTitanEntity;isPlayerControlled()Z", ordinal = 0)
    )
    private boolean galdelix$runNativeStoryCharge(ArmoredTitanEntity armored) {
        if (armored.isPlayerControlled()) {
            return true;
        }

        return armored.method_5752().stream().anyMatch(tag -> tag.startsWith(STORY_ARMORED_TAG_PREFIX));
    }
}
