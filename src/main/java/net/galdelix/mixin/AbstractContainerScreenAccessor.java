/*
 * Exposes a container screen's left and top pixel offsets so other mixins can place widgets
 * relative to the container.
 */
package net.galdelix.mixin;

import net.minecraft.class_465;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_465.class)
public interface AbstractContainerScreenAccessor {
    @Accessor("field_2776") int getLeftPos();
    @Accessor("field_2800") int getTopPos();
}
