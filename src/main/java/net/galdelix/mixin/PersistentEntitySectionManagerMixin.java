/*
 * Inside method_31825, replaces a section's live entity stream with a stream over a list copied
 * from it first. The caller therefore walks a fixed snapshot, and changes made to the section
 * during that walk do not disturb it.
 */
package net.galdelix.mixin;

import java.util.stream.Stream;

import net.minecraft.class_5568;
import net.minecraft.class_5572;
import net.minecraft.class_5579;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(class_5579.class)
public abstract class PersistentEntitySectionManagerMixin {

    @Redirect(
            method = "method_31825",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_5572;method_31766()Ljava/util/stream/Stream;"
            )
    )
    private Stream<class_5568> galdelix$snapshotEntities(
            class_5572<class_5568> section) {
        return section.method_31766().toList().stream();
    }
}
