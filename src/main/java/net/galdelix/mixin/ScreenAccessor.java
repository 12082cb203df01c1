/*
 * Exposes a screen's renderables list and its widget-adding method, whose generic bound requires
 * the widget to implement all three interfaces at once, so other mixins can add widgets from
 * outside.
 */
package net.galdelix.mixin;

import java.util.List;

import net.minecraft.class_364;
import net.minecraft.class_4068;
import net.minecraft.class_437;
import net.minecraft.class_6379;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_437.class)
public interface ScreenAccessor {
    @Accessor("field_33816") List<class_4068> galdelix$getRenderables();
    @Invoker("method_37063") <T extends class_364 & class_4068 & class_6379> T invokeAddRenderableWidget(T widget);
}
