/*
 * Gives every player five extra data objects: family, rank, squad, skills and a medical profile.
 * Each is created with the player and kept for its lifetime, written into the player's NBT under
 * its own galdelix key after vanilla saving, and read back after vanilla loading. The mixin also
 * forwards eaten food to the stamina and medical systems, using a copy of the stack taken before
 * consumption. It fills stamina when a server player wakes after a sleep that passes the sleep
 * check.
 */
package net.galdelix.mixin;

import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_3222;
import net.minecraft.class_4174;
import net.minecraft.class_7225;
import net.galdelix.data.PlayerFamilyData;
import net.galdelix.data.PlayerRankData;
import net.galdelix.data.PlayerSkillData;
import net.galdelix.data.SquadData;
import net.galdelix.handler.ShifterStaminaRecoveryHandler;
import net.galdelix.medical.MedicalManager;
import net.galdelix.medical.MedicalProfile;
import net.galdelix.medical.PlayerMedicalData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mixin into PlayerEntity to add custom data storage
 */
@Mixin(class_1657.class)
public class PlayerEntityMixin implements PlayerFamilyData.FamilyDataHolder, PlayerRankData.RankDataHolder, SquadData.SquadDataHolder, PlayerSkillData.SkillDataHolder, PlayerMedicalData.Holder {
    
    /**
     * The fields are final and built with the player, so the getters always return the same
     * instance that save and load operate on.
     */
    @Unique
    private final PlayerFamilyData galdelix$familyData = new PlayerFamilyData();
    
    @Unique
    private final PlayerRankData galdelix$rankData = new PlayerRankData();
    
    @Unique
    private final SquadData galdelix$squadData = new SquadData();

    @Unique
    private final PlayerSkillData galdelix$skillData = new PlayerSkillData();

    @Unique
    private final MedicalProfile galdelix$medicalProfile = new MedicalProfile();
    
    @Override
    public PlayerFamilyData galdelix$getFamilyData() { return galdelix$familyData; }
    
    @Override
    public void galdelix$setFamilyData(PlayerFamilyData data) {}
    
    @Override
    public PlayerRankData galdelix$getRankData() { return galdelix$rankData; }
    
    @Override
    public void galdelix$setRankData(PlayerRankData data) {}
    
    @Override
    public SquadData galdelix$getSquadData() { return galdelix$squadData; }
    
    @Override
    public void galdelix$setSquadData(SquadData data) {}

    @Override
    public PlayerSkillData galdelix$getSkillData() { return galdelix$skillData; }

    /**
     * Copies into the existing skill object instead of replacing it, so references handed out
     * earlier through the getter stay current.
     */
    @Override
    public void galdelix$setSkillData(PlayerSkillData data) {
        galdelix$skillData.copyFrom(data);
    }

    @Override
    public MedicalProfile galdelix$getMedicalProfile() { return galdelix$medicalProfile; }
    
    /**
     * Save custom data to NBT
     */
    @Inject(method = "method_5652", at = @At("RETURN"))
    private void onSave(class_2487 tag, CallbackInfo ci) {
        // Family, rank, squad and skill data serialise through the player's registry lookup; the
        // medical profile saves without it.
        class_7225.class_7874 provider = ((class_1657) (Object) this).method_56673();
        tag.method_10566("galdelix.family", galdelix$familyData.serializeNBT(provider));
        tag.method_10566("galdelix.rank", galdelix$rankData.serializeNBT(provider));
        tag.method_10566("galdelix.squad", galdelix$squadData.serializeNBT(provider));
        tag.method_10566("galdelix.skills", galdelix$skillData.serializeNBT(provider));
        tag.method_10566("galdelix.medical", galdelix$medicalProfile.save());
    }
    
    /**
     * Load custom data from NBT
     */
    @Inject(method = "method_5749", at = @At("RETURN"))
    private void onLoad(class_2487 tag, CallbackInfo ci) {
        class_7225.class_7874 provider = ((class_1657) (Object) this).method_56673();
        // Each key is read only when present, so a save made before a section existed leaves that
        // object at its freshly constructed defaults.
        if (tag.method_10545("galdelix.family")) {
            galdelix$familyData.deserializeNBT(provider, tag.method_10562("galdelix.family"));
        }
        if (tag.method_10545("galdelix.rank")) {
            galdelix$rankData.deserializeNBT(provider, tag.method_10562("galdelix.rank"));
        }
        if (tag.method_10545("galdelix.squad")) {
            galdelix$squadData.deserializeNBT(provider, tag.method_10562("galdelix.squad"));
        }
        if (tag.method_10545("galdelix.skills")) {
            galdelix$skillData.deserializeNBT(provider, tag.method_10562("galdelix.skills"));
        }
        if (tag.method_10545("galdelix.medical")) {
            galdelix$medicalProfile.load(tag.method_10562("galdelix.medical"));
        }
    }

    /**
     * Carries the pre-consumption copy from the head hook to the return hook of the same eating
     * call; it is cleared after use for server players.
     */
    @Unique
    private class_1799 galdelix$eatenStack;

    /** Keeps a copy of the food stack before it is consumed. */
    @Inject(method = "method_18866", at = @At("HEAD"))
    private void galdelix$captureEatenStack(class_1937 level, class_1799 foodStack,
                                              class_4174 food,
                                              CallbackInfoReturnable<class_1799> cir) {
        // Copied at the head because the vanilla body may shrink the stack; eating the only item
        // of a stack would otherwise leave the medical system an emptied stack.
        galdelix$eatenStack = foodStack.method_7972();
    }

    /** Passes eaten food to the stamina and medical systems. */
    @Inject(method = "method_18866", at = @At("RETURN"))
    private void galdelix$restoreStaminaAfterEating(class_1937 level, class_1799 foodStack,
                                                      class_4174 food,
                                                      CallbackInfoReturnable<class_1799> cir) {
        if ((Object)this instanceof class_3222 player) {
            ShifterStaminaRecoveryHandler.onFoodEaten(player, food);
            // Falls back to the passed stack if no copy was captured.
            MedicalManager.onFoodEaten(player, galdelix$eatenStack != null ? galdelix$eatenStack : foodStack);
            galdelix$eatenStack = null;
        }
    }

    /** Fills stamina when a player wakes up after a full sleep. */
    @Inject(method = "method_7358", at = @At("HEAD"))
    private void galdelix$fillStaminaAfterSleep(boolean resetSleepCounter, boolean updateSleepingPlayers,
                                                  CallbackInfo ci) {
        // Checked at the head, before the wake-up body runs, so the sleep check sees the state as
        // it was before waking; only server players are handled.
        if ((Object)this instanceof class_3222 player && player.method_7276()) {
            ShifterStaminaRecoveryHandler.onCompletedSleep(player);
        }
    }
}
