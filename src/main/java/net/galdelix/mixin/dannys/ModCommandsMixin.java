package net.galdelix.mixin.dannys;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import daot.ModCommands;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.class_2168;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Adds GaldeLix content to the existing titan command without duplicating its command tree.
 */
@Mixin(value = ModCommands.class, remap = false)
public abstract class ModCommandsMixin {

    /**
     * Each value is the exact key a player types, the key stored in the shadowed sets and the key
     * matched for the display name. Changing a string here changes all three together, because
     * they all read the same constant.
     */
    @Unique
    private static final String GALDELIX_FOUNDING_TYPE = "founding";
    @Unique
    private static final String GALDELIX_FISH_TYPE = "support_fish";
    @Unique
    private static final String GALDELIX_OGRE_TYPE = "ogre";
    @Unique
    private static final String GALDELIX_ATTACK_2_TYPE = "attack_2";
    @Unique
    private static final String GALDELIX_ATTACK_3_TYPE = "attack_3";
    @Unique
    private static final String GALDELIX_ATTACK_4_TYPE = "attack_4";
    @Unique
    private static final String GALDELIX_FRIEDA_TYPE = "frieda";
    /**
     * This key has no helper of its own. galdelix$withFriedaType adds it to both sets.
     */
    @Unique
    private static final String GALDELIX_LEVI_TYPE = "supporter_levititan";
    @Unique
    private static final String GALDELIX_BEAST_2_TYPE = "beast_2";
    @Unique
    private static final String GALDELIX_SUPPORTER_BEAST_TYPE = "support_catbeast";
    @Unique
    private static final String GALDELIX_FOUNDING_2_TYPE = "founding_2";
    @Unique
    private static final String GALDELIX_WARHAMMER_2_TYPE = "warhammer_2";
    /**
     * The value, not the constant name, is the key. This entry is typed as support_warhammer but
     * shown as "Warhammer Titan 3".
     */
    @Unique
    private static final String GALDELIX_WARHAMMER_3_TYPE = "support_warhammer";
    @Unique
    private static final String GALDELIX_EREN_COLOSSAL_TYPE = "erencolossal";
    @Unique
    private static final String GALDELIX_ARMIN_COLOSSAL_TYPE = "armincolossal";
    @Unique
    private static final String GALDELIX_FALCO_JAW_TYPE = "falco_jaw";
    @Unique
    private static final String GALDELIX_WILDMUTT_TYPE = "support_wildmutt";
    /**
     * The three form tags below go only into ALL_SHIFTER_TAGS. They are never suggested and have
     * no display name here.
     */
    @Unique
    private static final String GALDELIX_FALCO_JAW_FORM_TAG = "falco_jaw_wing_form";
    @Unique
    private static final String GALDELIX_HALF_COLOSSAL_FORM_TAG = "half_colossal_form";
    @Unique
    private static final String GALDELIX_SUPPORTER_CAT_BEAST_FORM_TAG = "support_catbeast_real_cat_form";
    @Unique
    private static final String GALDELIX_YMIR_FOUNDING_TYPE = "ymirfounding";
    @Unique
    private static final String GALDELIX_ROD_REISS_TYPE = "supporter_rodreiss";

    @Shadow
    @Mutable
    @Final
    private static Set<String> VALID_TYPES;

    /**
     * This set receives every GaldeLix command type plus three form tags that VALID_TYPES never
     * gets. It is replaced in the same copy-and-wrap way as VALID_TYPES.
     */
    @Shadow
    @Mutable
    @Final
    private static Set<String> ALL_SHIFTER_TAGS;

    /**
     * Adds Founding Titan to the titan command type list.
     *
     * @param ci unused injection callback information
     */
    @Inject(method = "<clinit>", at = @At("TAIL"))
    private static void galdelix$addFoundingTitanType(CallbackInfo ci) {
        // This runs at the end of ModCommands' static initializer, after both sets hold their
        // original values. Every injector of this kind reads the field's current value and writes
        // back a copy, so they add up in any order. Only the iteration order of the appended keys
        // depends on which injector runs first.
        VALID_TYPES = galdelix$withFoundingType(VALID_TYPES);
        ALL_SHIFTER_TAGS = galdelix$withFoundingType(ALL_SHIFTER_TAGS);
    }

    /**
     * Adds Fish Titan to the titan command type list.
     *
     * @param ci unused injection callback information
     */
    @Inject(method = "<clinit>", at = @At("TAIL"))
    private static void galdelix$addFishTitanType(CallbackInfo ci) {
        VALID_TYPES = galdelix$withFishType(VALID_TYPES);
        ALL_SHIFTER_TAGS = galdelix$withFishType(ALL_SHIFTER_TAGS);
    }

    /**
     * Adds Ogre Titan to the titan command type list.
     *
     * @param ci unused injection callback information
     */
    @Inject(method = "<clinit>", at = @At("TAIL"))
    private static void galdelix$addOgreTitanType(CallbackInfo ci) {
        VALID_TYPES = galdelix$withOgreType(VALID_TYPES);
        ALL_SHIFTER_TAGS = galdelix$withOgreType(ALL_SHIFTER_TAGS);
    }

    /**
     * Adds Attack Titan 2 to the titan command type list.
     *
     * @param ci unused injection callback information
     */
    @Inject(method = "<clinit>", at = @At("TAIL"))
    private static void galdelix$addAttack2TitanType(CallbackInfo ci) {
        VALID_TYPES = galdelix$withAttack2Type(VALID_TYPES);
        ALL_SHIFTER_TAGS = galdelix$withAttack2Type(ALL_SHIFTER_TAGS);
    }

    /**
     * Adds Attack Titan 3 to the titan command type list.
     *
     * @param ci unused injection callback information
     */
    @Inject(method = "<clinit>", at = @At("TAIL"))
    private static void galdelix$addAttack3TitanType(CallbackInfo ci) {
        VALID_TYPES = galdelix$withAttack3Type(VALID_TYPES);
        ALL_SHIFTER_TAGS = galdelix$withAttack3Type(ALL_SHIFTER_TAGS);
    }

    /**
     * Adds Attack Titan 4, Frieda Titan, Female Wolf Titan and Levi Titan to the titan command type list.
     *
     * @param ci unused injection callback information
     */
    @Inject(method = "<clinit>", at = @At("TAIL"))
    private static void galdelix$addAttack4TitanType(CallbackInfo ci) {
        VALID_TYPES = galdelix$withAttack4Type(VALID_TYPES);
        ALL_SHIFTER_TAGS = galdelix$withAttack4Type(ALL_SHIFTER_TAGS);
        // This runs after the Attack 4 key is appended, so in iteration order the Frieda, female
        // wolf and Levi keys follow it.
        VALID_TYPES = galdelix$withFriedaType(VALID_TYPES);
        ALL_SHIFTER_TAGS = galdelix$withFriedaType(ALL_SHIFTER_TAGS);
    }

    /**
     * Adds Beast Titan 2 and Supporter Beast Titan to the titan command type list.
     *
     * @param ci unused injection callback information
     */
    @Inject(method = "<clinit>", at = @At("TAIL"))
    private static void galdelix$addBeast2TitanType(CallbackInfo ci) {
        VALID_TYPES = galdelix$withBeast2Type(VALID_TYPES);
        ALL_SHIFTER_TAGS = galdelix$withBeast2Type(ALL_SHIFTER_TAGS);
        // This supporter key is appended after Beast 2 in both sets, so the two keep that relative
        // order.
        VALID_TYPES = galdelix$withSupporterBeastType(VALID_TYPES);
        ALL_SHIFTER_TAGS = galdelix$withSupporterBeastType(ALL_SHIFTER_TAGS);
    }

    /**
     * Adds Founding Titan 2 to the titan command type list.
     *
     * @param ci unused injection callback information
     */
    @Inject(method = "<clinit>", at = @At("TAIL"))
    private static void galdelix$addFounding2TitanType(CallbackInfo ci) {
        VALID_TYPES = galdelix$withFounding2Type(VALID_TYPES);
        ALL_SHIFTER_TAGS = galdelix$withFounding2Type(ALL_SHIFTER_TAGS);
    }

    /**
     * Adds Warhammer Titan 2 and 3 to the titan command type list.
     *
     * @param ci unused injection callback information
     */
    @Inject(method = "<clinit>", at = @At("TAIL"))
    private static void galdelix$addWarhammer2TitanType(CallbackInfo ci) {
        VALID_TYPES = galdelix$withWarhammer2Type(VALID_TYPES);
        ALL_SHIFTER_TAGS = galdelix$withWarhammer2Type(ALL_SHIFTER_TAGS);
        VALID_TYPES = galdelix$withWarhammer3Type(VALID_TYPES);
        ALL_SHIFTER_TAGS = galdelix$withWarhammer3Type(ALL_SHIFTER_TAGS);
    }

    /**
     * Adds Eren Colossal Titan to the titan command type list.
     *
     * @param ci unused injection callback information
     */
    @Inject(method = "<clinit>", at = @At("TAIL"))
    private static void galdelix$addErenColossalTitanType(CallbackInfo ci) {
        VALID_TYPES = galdelix$withErenColossalType(VALID_TYPES);
        ALL_SHIFTER_TAGS = galdelix$withErenColossalType(ALL_SHIFTER_TAGS);
    }

    /**
     * Adds Armin Colossal Titan to the titan command type list.
     *
     * @param ci unused injection callback information
     */
    @Inject(method = "<clinit>", at = @At("TAIL"))
    private static void galdelix$addArminColossalTitanType(CallbackInfo ci) {
        VALID_TYPES = galdelix$withArminColossalType(VALID_TYPES);
        ALL_SHIFTER_TAGS = galdelix$withArminColossalType(ALL_SHIFTER_TAGS);
    }

    /**
     * Adds Falco Jaw Titan and Wildmutt Titan to the titan command type list, plus the form tags.
     *
     * @param ci unused injection callback information
     */
    @Inject(method = "<clinit>", at = @At("TAIL"))
    private static void galdelix$addFalcoJawTitanType(CallbackInfo ci) {
        VALID_TYPES = galdelix$withFalcoJawType(VALID_TYPES);
        ALL_SHIFTER_TAGS = galdelix$withFalcoJawType(ALL_SHIFTER_TAGS);
        VALID_TYPES = galdelix$withWildmuttType(VALID_TYPES);
        ALL_SHIFTER_TAGS = galdelix$withWildmuttType(ALL_SHIFTER_TAGS);
        // Form tags are shapeshifter tags only, not command types.
        ALL_SHIFTER_TAGS = galdelix$withFalcoJawFormTag(ALL_SHIFTER_TAGS);
        ALL_SHIFTER_TAGS = galdelix$withHalfColossalFormTag(ALL_SHIFTER_TAGS);
        ALL_SHIFTER_TAGS = galdelix$withSupporterCatBeastFormTag(ALL_SHIFTER_TAGS);
    }

    /**
     * Adds Ymir Founding Titan to the titan command type list.
     *
     * @param ci unused injection callback information
     */
    @Inject(method = "<clinit>", at = @At("TAIL"))
    private static void galdelix$addYmirFoundingTitanType(CallbackInfo ci) {
        VALID_TYPES = galdelix$withYmirFoundingType(VALID_TYPES);
        ALL_SHIFTER_TAGS = galdelix$withYmirFoundingType(ALL_SHIFTER_TAGS);
    }

    /**
     * Adds Rod Reiss Titan to the titan command type list.
     *
     * @param ci unused injection callback information
     */
    @Inject(method = "<clinit>", at = @At("TAIL"))
    private static void galdelix$addRodReissTitanType(CallbackInfo ci) {
        VALID_TYPES = galdelix$withRodReissType(VALID_TYPES);
        ALL_SHIFTER_TAGS = galdelix$withRodReissType(ALL_SHIFTER_TAGS);
    }

    /**
     * Adds Founding Titan to command suggestions.
     *
     * @param context command context
     * @param builder suggestion builder
     * @param cir callback return value that holds the suggestion future
     */
    @Inject(method = "suggestTitanTypes", at = @At("HEAD"))
    private static void galdelix$suggestFoundingTitan(CommandContext<class_2168> context, SuggestionsBuilder builder,
                                                       CallbackInfoReturnable<CompletableFuture<Suggestions>> cir) {
        // This is a HEAD injection without cancellation, so it runs before the original body, and
        // the original then adds its own suggestions to the same builder. The key is suggested
        // whatever the player has typed so far, because nothing here compares it with the
        // builder's input.
        builder.suggest(GALDELIX_FOUNDING_TYPE);
    }

    /**
     * Adds Ogre Titan to command suggestions.
     *
     * @param context command context
     * @param builder suggestion builder
     * @param cir callback return value that holds the suggestion future
     */
    @Inject(method = "suggestTitanTypes", at = @At("HEAD"))
    private static void galdelix$suggestOgreTitan(CommandContext<class_2168> context, SuggestionsBuilder builder,
                                                    CallbackInfoReturnable<CompletableFuture<Suggestions>> cir) {
        builder.suggest(GALDELIX_OGRE_TYPE);
    }

    /**
     * Adds Attack Titan 2 to command suggestions.
     *
     * @param context command context
     * @param builder suggestion builder
     * @param cir callback return value that holds the suggestion future
     */
    @Inject(method = "suggestTitanTypes", at = @At("HEAD"))
    private static void galdelix$suggestAttack2Titan(CommandContext<class_2168> context, SuggestionsBuilder builder,
                                                       CallbackInfoReturnable<CompletableFuture<Suggestions>> cir) {
        builder.suggest(GALDELIX_ATTACK_2_TYPE);
    }

    /**
     * Adds Attack Titan 3 to command suggestions.
     *
     * @param context command context
     * @param builder suggestion builder
     * @param cir callback return value that holds the suggestion future
     */
    @Inject(method = "suggestTitanTypes", at = @At("HEAD"))
    private static void galdelix$suggestAttack3Titan(CommandContext<class_2168> context, SuggestionsBuilder builder,
                                                       CallbackInfoReturnable<CompletableFuture<Suggestions>> cir) {
        builder.suggest(GALDELIX_ATTACK_3_TYPE);
    }

    /**
     * Adds Attack Titan 4, Frieda Titan, Female Wolf Titan, Fish Titan and Levi Titan to command suggestions.
     *
     * @param context command context
     * @param builder suggestion builder
     * @param cir callback return value that holds the suggestion future
     */
    @Inject(method = "suggestTitanTypes", at = @At("HEAD"))
    private static void galdelix$suggestAttack4Titan(CommandContext<class_2168> context, SuggestionsBuilder builder,
                                                       CallbackInfoReturnable<CompletableFuture<Suggestions>> cir) {
        // Suggestions appear in the order of the builder.suggest calls, and the original
        // suggestions come after all of these.
        builder.suggest(GALDELIX_ATTACK_4_TYPE);
        builder.suggest(GALDELIX_FRIEDA_TYPE);
        // This key has no constant. The same literal is added to the sets in
        // galdelix$withFriedaType and mapped to a name in galdelix$getAttack4TitanDisplayName. All
        // three copies must stay identical, or the type would be suggested but not accepted, or
        // accepted without its display name.
        builder.suggest("support_femalewolf");
        // Fish Titan has its own set injector but no suggestion injector, so this is the only
        // place it is suggested.
        builder.suggest(GALDELIX_FISH_TYPE);
        builder.suggest(GALDELIX_LEVI_TYPE);
    }

    /**
     * Adds Beast Titan 2 and Supporter Beast Titan to command suggestions.
     *
     * @param context command context
     * @param builder suggestion builder
     * @param cir callback return value that holds the suggestion future
     */
    @Inject(method = "suggestTitanTypes", at = @At("HEAD"))
    private static void galdelix$suggestBeast2Titan(CommandContext<class_2168> context, SuggestionsBuilder builder,
                                                      CallbackInfoReturnable<CompletableFuture<Suggestions>> cir) {
        builder.suggest(GALDELIX_BEAST_2_TYPE);
        builder.suggest(GALDELIX_SUPPORTER_BEAST_TYPE);
    }

    /**
     * Adds Founding Titan 2 to command suggestions.
     *
     * @param context command context
     * @param builder suggestion builder
     * @param cir callback return value that holds the suggestion future
     */
    @Inject(method = "suggestTitanTypes", at = @At("HEAD"))
    private static void galdelix$suggestFounding2Titan(CommandContext<class_2168> context, SuggestionsBuilder builder,
                                                         CallbackInfoReturnable<CompletableFuture<Suggestions>> cir) {
        builder.suggest(GALDELIX_FOUNDING_2_TYPE);
    }

    /**
     * Adds Warhammer Titan 2 and 3 to command suggestions.
     *
     * @param context command context
     * @param builder suggestion builder
     * @param cir callback return value that holds the suggestion future
     */
    @Inject(method = "suggestTitanTypes", at = @At("HEAD"))
    private static void galdelix$suggestWarhammer2Titan(CommandContext<class_2168> context, SuggestionsBuilder builder,
                                                          CallbackInfoReturnable<CompletableFuture<Suggestions>> cir) {
        builder.suggest(GALDELIX_WARHAMMER_2_TYPE);
        builder.suggest(GALDELIX_WARHAMMER_3_TYPE);
    }

    /**
     * Adds Eren Colossal Titan to command suggestions.
     *
     * @param context command context
     * @param builder suggestion builder
     * @param cir callback return value that holds the suggestion future
     */
    @Inject(method = "suggestTitanTypes", at = @At("HEAD"))
    private static void galdelix$suggestErenColossalTitan(CommandContext<class_2168> context, SuggestionsBuilder builder,
                                                            CallbackInfoReturnable<CompletableFuture<Suggestions>> cir) {
        builder.suggest(GALDELIX_EREN_COLOSSAL_TYPE);
    }

    /**
     * Adds Armin Colossal Titan to command suggestions.
     *
     * @param context command context
     * @param builder suggestion builder
     * @param cir callback return value that holds the suggestion future
     */
    @Inject(method = "suggestTitanTypes", at = @At("HEAD"))
    private static void galdelix$suggestArminColossalTitan(CommandContext<class_2168> context, SuggestionsBuilder builder,
                                                             CallbackInfoReturnable<CompletableFuture<Suggestions>> cir) {
        builder.suggest(GALDELIX_ARMIN_COLOSSAL_TYPE);
    }

    /**
     * Adds Falco Jaw Titan and Wildmutt Titan to command suggestions.
     *
     * @param context command context
     * @param builder suggestion builder
     * @param cir callback return value that holds the suggestion future
     */
    @Inject(method = "suggestTitanTypes", at = @At("HEAD"))
    private static void galdelix$suggestFalcoJawTitan(CommandContext<class_2168> context, SuggestionsBuilder builder,
                                                        CallbackInfoReturnable<CompletableFuture<Suggestions>> cir) {
        builder.suggest(GALDELIX_FALCO_JAW_TYPE);
        builder.suggest(GALDELIX_WILDMUTT_TYPE);
    }

    /**
     * Adds Ymir Founding Titan to command suggestions.
     *
     * @param context command context
     * @param builder suggestion builder
     * @param cir callback return value that holds the suggestion future
     */
    @Inject(method = "suggestTitanTypes", at = @At("HEAD"))
    private static void galdelix$suggestYmirFoundingTitan(CommandContext<class_2168> context, SuggestionsBuilder builder,
                                                          CallbackInfoReturnable<CompletableFuture<Suggestions>> cir) {
        builder.suggest(GALDELIX_YMIR_FOUNDING_TYPE);
    }

    /**
     * Adds Rod Reiss Titan to command suggestions.
     *
     * @param context command context
     * @param builder suggestion builder
     * @param cir callback return value that holds the suggestion future
     */
    @Inject(method = "suggestTitanTypes", at = @At("HEAD"))
    private static void galdelix$suggestRodReissTitan(CommandContext<class_2168> context, SuggestionsBuilder builder,
                                                        CallbackInfoReturnable<CompletableFuture<Suggestions>> cir) {
        builder.suggest(GALDELIX_ROD_REISS_TYPE);
    }

    /**
     * Supplies the display name for Founding Titan.
     *
     * @param type titan command type key
     * @param cir callback return value that provides the display name
     */
    @Inject(method = "getTitanDisplayName", at = @At("HEAD"), cancellable = true)
    private static void galdelix$getFoundingTitanDisplayName(String type, CallbackInfoReturnable<String> cir) {
        // setReturnValue cancels getTitanDisplayName and returns this name. Any other key falls
        // through to the next injector or to the original lookup, and so does null, since
        // equals(null) is false. The keys across these injectors are all distinct, so at most one
        // injector can match and their run order does not change the result.
        if (GALDELIX_FOUNDING_TYPE.equals(type)) {
            cir.setReturnValue("Founding Titan");
        }
    }

    /**
     * Supplies the display name for Ogre Titan.
     *
     * @param type titan command type key
     * @param cir callback return value that provides the display name
     */
    @Inject(method = "getTitanDisplayName", at = @At("HEAD"), cancellable = true)
    private static void galdelix$getOgreTitanDisplayName(String type, CallbackInfoReturnable<String> cir) {
        if (GALDELIX_OGRE_TYPE.equals(type)) {
            cir.setReturnValue("Ogre Titan");
        }
    }

    /**
     * Supplies the display name for Attack Titan 2.
     *
     * @param type titan command type key
     * @param cir callback return value that provides the display name
     */
    @Inject(method = "getTitanDisplayName", at = @At("HEAD"), cancellable = true)
    private static void galdelix$getAttack2TitanDisplayName(String type, CallbackInfoReturnable<String> cir) {
        if (GALDELIX_ATTACK_2_TYPE.equals(type)) {
            cir.setReturnValue("Attack Titan 2");
        }
    }

    /**
     * Supplies the display name for Attack Titan 3.
     *
     * @param type titan command type key
     * @param cir callback return value that provides the display name
     */
    @Inject(method = "getTitanDisplayName", at = @At("HEAD"), cancellable = true)
    private static void galdelix$getAttack3TitanDisplayName(String type, CallbackInfoReturnable<String> cir) {
        if (GALDELIX_ATTACK_3_TYPE.equals(type)) {
            cir.setReturnValue("Attack Titan 3");
        }
    }

    /**
     * Supplies display names for Attack Titan 4, Frieda Titan, Female Wolf Titan, Fish Titan and Levi Titan.
     *
     * @param type titan command type key
     * @param cir callback return value that provides the display name
     */
    @Inject(method = "getTitanDisplayName", at = @At("HEAD"), cancellable = true)
    private static void galdelix$getAttack4TitanDisplayName(String type, CallbackInfoReturnable<String> cir) {
        // Each branch tests a different key, so only one can match and the order of the branches
        // does not matter.
        if (GALDELIX_ATTACK_4_TYPE.equals(type)) {
            cir.setReturnValue("Attack Titan 4");
        } else if (GALDELIX_FRIEDA_TYPE.equals(type)) {
            cir.setReturnValue("Frieda Titan");
        } else if ("support_femalewolf".equals(type)) {
            cir.setReturnValue("Female Wolf Titan");
        } else if (GALDELIX_FISH_TYPE.equals(type)) {
            cir.setReturnValue("Fish Titan");
        } else if (GALDELIX_LEVI_TYPE.equals(type)) {
            cir.setReturnValue("Levi Titan");
        }
    }

    /**
     * Supplies display names for Beast Titan 2 and Supporter Beast Titan.
     *
     * @param type titan command type key
     * @param cir callback return value that provides the display name
     */
    @Inject(method = "getTitanDisplayName", at = @At("HEAD"), cancellable = true)
    private static void galdelix$getBeast2TitanDisplayName(String type, CallbackInfoReturnable<String> cir) {
        if (GALDELIX_BEAST_2_TYPE.equals(type)) {
            cir.setReturnValue("Beast Titan 2");
        } else if (GALDELIX_SUPPORTER_BEAST_TYPE.equals(type)) {
            // The supporter key is shown with no number and no supporter wording, unlike the other
            // supporter keys in this class.
            cir.setReturnValue("Beast Titan");
        }
    }

    /**
     * Supplies the display name for Founding Titan 2.
     *
     * @param type titan command type key
     * @param cir callback return value that provides the display name
     */
    @Inject(method = "getTitanDisplayName", at = @At("HEAD"), cancellable = true)
    private static void galdelix$getFounding2TitanDisplayName(String type, CallbackInfoReturnable<String> cir) {
        if (GALDELIX_FOUNDING_2_TYPE.equals(type)) {
            cir.setReturnValue("Founding Titan 2");
        }
    }

    /**
     * Supplies display names for Warhammer Titan 2 and 3.
     *
     * @param type titan command type key
     * @param cir callback return value that provides the display name
     */
    @Inject(method = "getTitanDisplayName", at = @At("HEAD"), cancellable = true)
    private static void galdelix$getWarhammer2TitanDisplayName(String type, CallbackInfoReturnable<String> cir) {
        if (GALDELIX_WARHAMMER_2_TYPE.equals(type)) {
            cir.setReturnValue("Warhammer Titan 2");
        } else if (GALDELIX_WARHAMMER_3_TYPE.equals(type)) {
            cir.setReturnValue("Warhammer Titan 3");
        }
    }

    /**
     * Supplies the display name for Eren Colossal Titan.
     *
     * @param type titan command type key
     * @param cir callback return value that provides the display name
     */
    @Inject(method = "getTitanDisplayName", at = @At("HEAD"), cancellable = true)
    private static void galdelix$getErenColossalTitanDisplayName(String type, CallbackInfoReturnable<String> cir) {
        if (GALDELIX_EREN_COLOSSAL_TYPE.equals(type)) {
            cir.setReturnValue("Eren Colossal Titan");
        }
    }

    /**
     * Supplies the display name for Armin Colossal Titan.
     *
     * @param type titan command type key
     * @param cir callback return value that provides the display name
     */
    @Inject(method = "getTitanDisplayName", at = @At("HEAD"), cancellable = true)
    private static void galdelix$getArminColossalTitanDisplayName(String type, CallbackInfoReturnable<String> cir) {
        if (GALDELIX_ARMIN_COLOSSAL_TYPE.equals(type)) {
            cir.setReturnValue("Armin Colossal Titan");
        }
    }

    /**
     * Supplies display names for Falco Jaw Titan and Wildmutt Titan.
     *
     * @param type titan command type key
     * @param cir callback return value that provides the display name
     */
    @Inject(method = "getTitanDisplayName", at = @At("HEAD"), cancellable = true)
    private static void galdelix$getFalcoJawTitanDisplayName(String type, CallbackInfoReturnable<String> cir) {
        if (GALDELIX_FALCO_JAW_TYPE.equals(type)) {
            cir.setReturnValue("Falco Jaw Titan");
        } else if (GALDELIX_WILDMUTT_TYPE.equals(type)) {
            cir.setReturnValue("Wildmutt Titan");
        }
    }

    /**
     * Supplies the display name for Ymir Founding Titan.
     *
     * @param type titan command type key
     * @param cir callback return value that provides the display name
     */
    @Inject(method = "getTitanDisplayName", at = @At("HEAD"), cancellable = true)
    private static void galdelix$getYmirFoundingTitanDisplayName(String type, CallbackInfoReturnable<String> cir) {
        if (GALDELIX_YMIR_FOUNDING_TYPE.equals(type)) {
            cir.setReturnValue("Ymir Founding Titan");
        }
    }

    /**
     * Supplies the display name for Rod Reiss Titan.
     *
     * @param type titan command type key
     * @param cir callback return value that provides the display name
     */
    @Inject(method = "getTitanDisplayName", at = @At("HEAD"), cancellable = true)
    private static void galdelix$getRodReissTitanDisplayName(String type, CallbackInfoReturnable<String> cir) {
        if (GALDELIX_ROD_REISS_TYPE.equals(type)) {
            cir.setReturnValue("Rod Reiss Titan");
        }
    }

    /**
     * Creates the updated command type set containing Founding Titan.
     *
     * @param original original command type set
     * @return unmodifiable command type set
     */
    @Unique
    private static Set<String> galdelix$withFoundingType(Set<String> original) {
        // The copy is needed because after any earlier injector the incoming set is an
        // unmodifiable view, and adding to it directly would throw. LinkedHashSet keeps the
        // original iteration order and appends the new key at the end. If the key is already
        // present, add does nothing and the key keeps its earlier position, so running a helper
        // twice leaves a single entry.
        LinkedHashSet<String> types = new LinkedHashSet<>(original);
        types.add(GALDELIX_FOUNDING_TYPE);
        // The wrapped LinkedHashSet is referenced nowhere else, so this read-only view cannot
        // change after the method returns.
        return Collections.unmodifiableSet(types);
    }

    /**
     * Creates the updated command type set containing Fish Titan.
     *
     * @param original original command type set
     * @return unmodifiable command type set
     */
    @Unique
    private static Set<String> galdelix$withFishType(Set<String> original) {
        LinkedHashSet<String> types = new LinkedHashSet<>(original);
        types.add(GALDELIX_FISH_TYPE);
        return Collections.unmodifiableSet(types);
    }

    /**
     * Creates the updated command type set containing Ogre Titan.
     *
     * @param original original command type set
     * @return unmodifiable command type set
     */
    @Unique
    private static Set<String> galdelix$withOgreType(Set<String> original) {
        LinkedHashSet<String> types = new LinkedHashSet<>(original);
        types.add(GALDELIX_OGRE_TYPE);
        return Collections.unmodifiableSet(types);
    }

    /**
     * Creates the updated command type set containing Attack Titan 2.
     *
     * @param original original command type set
     * @return unmodifiable command type set
     */
    @Unique
    private static Set<String> galdelix$withAttack2Type(Set<String> original) {
        LinkedHashSet<String> types = new LinkedHashSet<>(original);
        types.add(GALDELIX_ATTACK_2_TYPE);
        return Collections.unmodifiableSet(types);
    }

    /**
     * Creates the updated command type set containing Attack Titan 3.
     *
     * @param original original command type set
     * @return unmodifiable command type set
     */
    @Unique
    private static Set<String> galdelix$withAttack3Type(Set<String> original) {
        LinkedHashSet<String> types = new LinkedHashSet<>(original);
        types.add(GALDELIX_ATTACK_3_TYPE);
        return Collections.unmodifiableSet(types);
    }

    /**
     * Creates the updated command type set containing Attack Titan 4.
     *
     * @param original original command type set
     * @return unmodifiable command type set
     */
    @Unique
    private static Set<String> galdelix$withAttack4Type(Set<String> original) {
        LinkedHashSet<String> types = new LinkedHashSet<>(original);
        types.add(GALDELIX_ATTACK_4_TYPE);
        return Collections.unmodifiableSet(types);
    }

    /**
     * Creates the updated command type set containing Frieda Titan, Female Wolf Titan and Levi Titan.
     *
     * @param original original command type set
     * @return unmodifiable command type set
     */
    @Unique
    private static Set<String> galdelix$withFriedaType(Set<String> original) {
        // One copy receives three keys, so this helper alone makes the Frieda, female wolf and
        // Levi keys valid. Because the Attack 4 injector calls it for both sets, those keys have
        // no injector of their own.
        LinkedHashSet<String> types = new LinkedHashSet<>(original);
        types.add(GALDELIX_FRIEDA_TYPE);
        types.add("support_femalewolf");
        types.add(GALDELIX_LEVI_TYPE);
        return Collections.unmodifiableSet(types);
    }

    /**
     * Creates the updated command type set containing Beast Titan 2.
     *
     * @param original original command type set
     * @return unmodifiable command type set
     */
    @Unique
    private static Set<String> galdelix$withBeast2Type(Set<String> original) {
        LinkedHashSet<String> types = new LinkedHashSet<>(original);
        types.add(GALDELIX_BEAST_2_TYPE);
        return Collections.unmodifiableSet(types);
    }

    /**
     * Creates the updated command type set containing Supporter Beast Titan.
     *
     * @param original original command type set
     * @return unmodifiable command type set
     */
    @Unique
    private static Set<String> galdelix$withSupporterBeastType(Set<String> original) {
        LinkedHashSet<String> types = new LinkedHashSet<>(original);
        types.add(GALDELIX_SUPPORTER_BEAST_TYPE);
        return Collections.unmodifiableSet(types);
    }

    /**
     * Creates the updated command type set containing Founding Titan 2.
     *
     * @param original original command type set
     * @return unmodifiable command type set
     */
    @Unique
    private static Set<String> galdelix$withFounding2Type(Set<String> original) {
        LinkedHashSet<String> types = new LinkedHashSet<>(original);
        types.add(GALDELIX_FOUNDING_2_TYPE);
        return Collections.unmodifiableSet(types);
    }

    /**
     * Creates the updated command type set containing Warhammer Titan 2.
     *
     * @param original original command type set
     * @return unmodifiable command type set
     */
    @Unique
    private static Set<String> galdelix$withWarhammer2Type(Set<String> original) {
        LinkedHashSet<String> types = new LinkedHashSet<>(original);
        types.add(GALDELIX_WARHAMMER_2_TYPE);
        return Collections.unmodifiableSet(types);
    }

    /**
     * Creates the updated command type set containing Warhammer Titan 3.
     *
     * @param original original command type set
     * @return unmodifiable command type set
     */
    @Unique
    private static Set<String> galdelix$withWarhammer3Type(Set<String> original) {
        LinkedHashSet<String> types = new LinkedHashSet<>(original);
        types.add(GALDELIX_WARHAMMER_3_TYPE);
        return Collections.unmodifiableSet(types);
    }

    /**
     * Creates the updated command type set containing Eren Colossal Titan.
     *
     * @param original original command type set
     * @return unmodifiable command type set
     */
    @Unique
    private static Set<String> galdelix$withErenColossalType(Set<String> original) {
        LinkedHashSet<String> types = new LinkedHashSet<>(original);
        types.add(GALDELIX_EREN_COLOSSAL_TYPE);
        return Collections.unmodifiableSet(types);
    }

    /**
     * Creates the updated command type set containing Armin Colossal Titan.
     *
     * @param original original command type set
     * @return unmodifiable command type set
     */
    @Unique
    private static Set<String> galdelix$withArminColossalType(Set<String> original) {
        LinkedHashSet<String> types = new LinkedHashSet<>(original);
        types.add(GALDELIX_ARMIN_COLOSSAL_TYPE);
        return Collections.unmodifiableSet(types);
    }

    /**
     * Creates the updated command type set containing Falco Jaw Titan.
     *
     * @param original original command type set
     * @return unmodifiable command type set
     */
    @Unique
    private static Set<String> galdelix$withFalcoJawType(Set<String> original) {
        LinkedHashSet<String> types = new LinkedHashSet<>(original);
        types.add(GALDELIX_FALCO_JAW_TYPE);
        return Collections.unmodifiableSet(types);
    }

    /**
     * Creates the updated command type set containing Supporter Wildmutt Titan.
     *
     * @param original original command type set
     * @return unmodifiable command type set
     */
    @Unique
    private static Set<String> galdelix$withWildmuttType(Set<String> original) {
        LinkedHashSet<String> types = new LinkedHashSet<>(original);
        types.add(GALDELIX_WILDMUTT_TYPE);
        return Collections.unmodifiableSet(types);
    }

    /**
     * Creates the updated shapeshifter tag set containing the Falco Jaw Titan wing form tag.
     *
     * @param original original shapeshifter tag set
     * @return unmodifiable shapeshifter tag set
     */
    @Unique
    private static Set<String> galdelix$withFalcoJawFormTag(Set<String> original) {
        // This uses the same copy rule as the type helpers, because ALL_SHIFTER_TAGS is already an
        // unmodifiable view by the time the form tags are added.
        LinkedHashSet<String> tags = new LinkedHashSet<>(original);
        tags.add(GALDELIX_FALCO_JAW_FORM_TAG);
        return Collections.unmodifiableSet(tags);
    }

    /**
     * Creates the updated shapeshifter tag set containing the Half Colossal form tag.
     *
     * @param original original shapeshifter tag set
     * @return unmodifiable shapeshifter tag set
     */
    @Unique
    private static Set<String> galdelix$withHalfColossalFormTag(Set<String> original) {
        LinkedHashSet<String> tags = new LinkedHashSet<>(original);
        tags.add(GALDELIX_HALF_COLOSSAL_FORM_TAG);
        return Collections.unmodifiableSet(tags);
    }

    /**
     * Creates the updated shapeshifter tag set containing the Supporter Beast real cat form tag.
     *
     * @param original original shapeshifter tag set
     * @return unmodifiable shapeshifter tag set
     */
    @Unique
    private static Set<String> galdelix$withSupporterCatBeastFormTag(Set<String> original) {
        LinkedHashSet<String> tags = new LinkedHashSet<>(original);
        tags.add(GALDELIX_SUPPORTER_CAT_BEAST_FORM_TAG);
        return Collections.unmodifiableSet(tags);
    }

    /**
     * Creates the updated command type set containing Ymir Founding Titan.
     *
     * @param original original command type set
     * @return unmodifiable command type set
     */
    @Unique
    private static Set<String> galdelix$withYmirFoundingType(Set<String> original) {
        LinkedHashSet<String> types = new LinkedHashSet<>(original);
        types.add(GALDELIX_YMIR_FOUNDING_TYPE);
        return Collections.unmodifiableSet(types);
    }

    /**
     * Creates the updated command type set containing Rod Reiss Titan.
     *
     * @param original original command type set
     * @return unmodifiable command type set
     */
    @Unique
    private static Set<String> galdelix$withRodReissType(Set<String> original) {
        LinkedHashSet<String> types = new LinkedHashSet<>(original);
        types.add(GALDELIX_ROD_REISS_TYPE);
        return Collections.unmodifiableSet(types);
    }
}
