/*
 * Toggles a player's alternate titan form on request. The handler defers toggleForm to the server
 * thread. toggleForm reads the player's tags to find which shifter kinds they hold, and refuses if
 * they hold none or if either mount check passes. Otherwise it flips the matching form tag for
 * each kind held and reports the new form in a status message.
 */
package net.galdelix.network;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record FalcoJawFormPacket() implements class_8710 {

    /**
     * The first, third and fifth constants mark which shifter a player has; the other three are
     * the form tags that toggleForm adds or removes.
     */
    public static final String SHIFTER_TAG               = "falco_jaw";
    public static final String WING_FORM_TAG             = "falco_jaw_wing_form";
    public static final String COLOSSAL_SHIFTER_TAG      = "colossal";
    public static final String HALF_COLOSSAL_FORM_TAG    = "half_colossal_form";
    public static final String SUPPORTER_CAT_BEAST_SHIFTER_TAG = "support_catbeast";
    public static final String SUPPORTER_REAL_CAT_FORM_TAG     = "support_catbeast_real_cat_form";

    public static final class_8710.class_9154<FalcoJawFormPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("galdelix", "falco_jaw_form"));

    public static final class_9139<class_9129, FalcoJawFormPacket> CODEC =
            class_9139.method_56431(new FalcoJawFormPacket());

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }

    public static void handle(FalcoJawFormPacket packet, ServerPlayNetworking.Context context) {
        context.server().execute(() -> toggleForm(context.player()));
    }

    private static void toggleForm(class_3222 player) {
        boolean hasFalco = player.method_5752().contains(SHIFTER_TAG);
        boolean hasOriginalColossal = player.method_5752().contains(COLOSSAL_SHIFTER_TAG);
        boolean hasSupporterCatBeast = player.method_5752().contains(SUPPORTER_CAT_BEAST_SHIFTER_TAG);

        if (!hasFalco && !hasOriginalColossal && !hasSupporterCatBeast) {
            player.method_7353(class_2561.method_43470("You do not have a titan with alternate forms."), true);
            return;
        }

        // The refusal happens before any tag is touched, so a rejected request leaves every form
        // unchanged.
        if (player.method_5765() || player.method_5854() != null) {
            player.method_7353(class_2561.method_43470("Untransform before changing titan form."), true);
            return;
        }

        // The three blocks are independent, not else-if. A player holding falco_jaw and colossal
        // with neither form tag gets both falco_jaw_wing_form and half_colossal_form added, plus
        // two messages, in one call.
        if (hasFalco) {
            // A present form tag means that form is active, so removing it returns to the default
            // form and adding it switches away from it.
            if (player.method_5752().contains(WING_FORM_TAG)) {
                player.method_5738(WING_FORM_TAG);
                player.method_7353(class_2561.method_43470("Falco Jaw form: Ground"), true);
            } else {
                player.method_5780(WING_FORM_TAG);
                player.method_7353(class_2561.method_43470("Falco Jaw form: Bird"), true);
            }
        }

        if (hasOriginalColossal) {
            if (player.method_5752().contains(HALF_COLOSSAL_FORM_TAG)) {
                player.method_5738(HALF_COLOSSAL_FORM_TAG);
                player.method_7353(class_2561.method_43470("Colossal form: Normal"), true);
            } else {
                player.method_5780(HALF_COLOSSAL_FORM_TAG);
                player.method_7353(class_2561.method_43470("Colossal form: Half Colossal"), true);
            }
        }

        if (hasSupporterCatBeast) {
            if (player.method_5752().contains(SUPPORTER_REAL_CAT_FORM_TAG)) {
                player.method_5738(SUPPORTER_REAL_CAT_FORM_TAG);
                player.method_7353(class_2561.method_43470("Cat Beast form: Titan"), true);
            } else {
                player.method_5780(SUPPORTER_REAL_CAT_FORM_TAG);
                player.method_7353(class_2561.method_43470("Cat Beast form: Real Cat"), true);
            }
        }
    }
}
