/*
 * Patches the daot ModCommands class so that sources accepted by HyperAuthorization pass its
 * command gates, loosens the requirements on the "skin" and "hyper" literals, and takes over
 * applyHyperSkin when the player holds ODM boots. The three injections act separately: the gate
 * check can return true early, the redirect swaps each requires predicate while register builds
 * the command tree, and the skin injection writes a component on the held stack and reports
 * success.
 */
package net.galdelix.mixin.dannys;

import com.mojang.brigadier.context.CommandContext;

import daot.DannysAot;
import daot.ModCommands;
import daot.ODMBootsItem;

import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.galdelix.util.CustomCloakSkins;
import net.galdelix.util.HyperAuthorization;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = ModCommands.class, remap = false)
public abstract class HyperOdmBootsCommandMixin {
    /**
     * For an authorized entity the original check is skipped and true is returned; otherwise the
     * callback is left alone and the original method decides.
     */
    @Inject(method = "canTraverseDanny", at = @At("HEAD"), cancellable = true)
    private static void galdelix$allowAuthorizedHyperPlayerThroughCommandGates(
        net.minecraft.class_2168 source,
        org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable<Boolean> cir
    ) {
        if (HyperAuthorization.isAuthorized(source.method_9228())) {
            cir.setReturnValue(true);
        }
    }

    // Widens the permission checks of the "skin" and "hyper" literals registered between "skin" and "dracula".
    @Redirect(
        method = "register",
        at = @At(
            value = "INVOKE",
            target = "Lcom/mojang/brigadier/builder/LiteralArgumentBuilder;requires(Ljava/util/function/Predicate;)Lcom/mojang/brigadier/builder/ArgumentBuilder;"
        ),
        slice = @org.spongepowered.asm.mixin.injection.Slice(
            from = @At(value = "CONSTANT", args = "stringValue=skin"),
            to = @At(value = "CONSTANT", args = "stringValue=dracula")
        )
    )
    private static com.mojang.brigadier.builder.ArgumentBuilder<net.minecraft.class_2168, ?> galdelix$skinCommandPermissions(
        com.mojang.brigadier.builder.LiteralArgumentBuilder<net.minecraft.class_2168> builder,
        java.util.function.Predicate<net.minecraft.class_2168> original
    ) {
        // Every requires call inside the slice arrives here, and the builder's literal picks the
        // predicate. A literal other than "skin" or "hyper" keeps its original predicate
        // unchanged.
        String literal = builder.getLiteral();

        if ("skin".equals(literal)) {
            // The added check passes for an authorized entity, or for a class_3222 whose
            // method_5667 value CustomCloakSkins.isOwner accepts. Any other source fails it, so
            // only the original predicate can still admit that source.
            return builder.requires(original.or(source -> {
                if (!HyperAuthorization.isAuthorized(source.method_9228())) {
                    net.minecraft.class_1297 entity = source.method_9228();

                    if (!(entity instanceof net.minecraft.class_3222 player) || !CustomCloakSkins.isOwner(player.method_5667())) {
                        return false;
                    }
                }

                return true;
            }));
        }

        if ("hyper".equals(literal)) {
            // The "hyper" literal adds only the authorization check, with no owner fallback.
            return builder.requires(original.or(source -> HyperAuthorization.isAuthorized(source.method_9228())));
        }

        return builder.requires(original);
    }

    @Inject(method = "applyHyperSkin", at = @At("HEAD"), cancellable = true)
    private static void galdelix$applyHyperSkinToOdmBoots(
        CommandContext<class_2168> context,
        org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable<Integer> cir
    ) throws Exception {
        class_3222 player = context.getSource().method_9207();
        class_1799 held = player.method_6047();

        // If the held item is not ODM boots, the callback is not touched and the original
        // applyHyperSkin handler runs.
        if (held.method_7909() instanceof ODMBootsItem) {
            // The skin component is written to the held stack itself, so the "HYPER" value stays
            // on that item.
            held.method_57379(DannysAot.ODM_BOOTS_SKIN, "HYPER");
            context.getSource().method_9226(
                () -> class_2561.method_43470("Applied Hyper skin to " + held.method_7964().getString() + "."),
                false
            );
            // Returning 1 reports one success and cancels the original handler.
            cir.setReturnValue(1);
        }
    }
}
