/*
 * Attaches one story data object to every player. It is written into the player's NBT under the
 * galdelix.story key once vanilla saving returns and read back once vanilla loading returns.
 */
package net.galdelix.mixin;

import net.minecraft.class_1657;
import net.minecraft.class_2487;
import net.galdelix.story.PlayerStoryData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1657.class)
public abstract class StoryPlayerDataMixin implements PlayerStoryData.Holder {

    @Unique
    private final PlayerStoryData galdelix$storyData = new PlayerStoryData();

    @Override
    public PlayerStoryData galdelix$getStoryData() { return this.galdelix$storyData; }

    @Inject(method = "method_5652", at = @At("RETURN"))
    private void galdelix$saveStoryData(class_2487 tag, CallbackInfo ci) {
        tag.method_10566("galdelix.story", this.galdelix$storyData.save());
    }

    @Inject(method = "method_5749", at = @At("RETURN"))
    private void galdelix$loadStoryData(class_2487 tag, CallbackInfo ci) {
        // Without the key, as in a save made before story data existed, the object keeps its
        // constructed defaults.
        if (tag.method_10545("galdelix.story")) {
            this.galdelix$storyData.load(tag.method_10562("galdelix.story"));
        }
    }
}
