package net.galdelix.mixin;

import net.minecraft.class_1657;
import net.minecraft.class_2487;
import net.galdelix.data.PlayerTitanLevelData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Injects per-player Titan level storage into {@link class_1657}.
 */
@Mixin(class_1657.class)
public class PlayerTitanDataMixin implements PlayerTitanLevelData.DataAccessor {

    /**
     * Created per player instance, so each player starts with fresh data until NBT is read into
     * it.
     */
    @Unique
    private final PlayerTitanLevelData titanLevelData = new PlayerTitanLevelData();

    @Override
    public PlayerTitanLevelData galdelix$getTitanLevelData() {
        return this.titanLevelData;
    }

    /**
     * Called when a player's NBT data is read.
     */
    @Inject(method = "method_5749", at = @At("TAIL"))
    private void onReadNbt(class_2487 nbt, CallbackInfo ci) {
        this.titanLevelData.readFromNbt(nbt);
    }

    /**
     * Called when a player's NBT data is written.
     */
    @Inject(method = "method_5652", at = @At("TAIL"))
    private void onWriteNbt(class_2487 nbt, CallbackInfo ci) {
        this.titanLevelData.writeToNbt(nbt);
    }
}
