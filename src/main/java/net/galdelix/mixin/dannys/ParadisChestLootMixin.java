/*
 * Swaps three class_39 loot tables for galdelix's own after ParadisChunkGenerator assigns
 * container loot, when the server config allows it. The RETURN hook reads the block entity at the
 * generated position, maps its current loot table key through galdelix$getParadisLootWrapper, and
 * writes the replacement back. Containers with any other table, or with none, keep what the
 * generator gave them.
 */
package net.galdelix.mixin.dannys;

import daot.world.ParadisChunkGenerator;

import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2621;
import net.minecraft.class_2960;
import net.minecraft.class_3233;
import net.minecraft.class_39;
import net.minecraft.class_52;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.galdelix.GaldeLixConfig;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ParadisChunkGenerator.class, remap = false)
public abstract class ParadisChestLootMixin {

    /**
     * Registry keys for the replacement tables, built once from paths under the galdelix
     * namespace.
     */
    private static final class_5321<class_52> GALDELIX_PARADIS_PLAINS_HOUSE = lootTable("chests/paradis/plains_house");
    private static final class_5321<class_52> GALDELIX_PARADIS_WEAPONSMITH = lootTable("chests/paradis/weaponsmith");
    private static final class_5321<class_52> GALDELIX_PARADIS_TOOLSMITH = lootTable("chests/paradis/toolsmith");

    @Inject(method = "assignContainerLoot", at = @At("RETURN"))
    private void galdelix$replaceParadisVillageLoot(class_3233 world, class_2338 pos, int chunkX, int chunkZ, CallbackInfo ci) {
        // Checked on every call, so a config change affects containers generated after it.
        if (!GaldeLixConfig.server.paradisChestLootEnabled) {
            return;
        }
        class_2586 blockEntity = world.method_8321(pos);
        if (blockEntity instanceof class_2621 container) {
            class_5321<class_52> original = container.method_54869();
            class_5321<class_52> wrapper = galdelix$getParadisLootWrapper(original);
            if (wrapper != null) {
                // The value from method_54870 is passed back with the new key, so only the table
                // changes.
                container.method_54867(wrapper, container.method_54870());
            }
        }
    }

    private static class_5321<class_52> galdelix$getParadisLootWrapper(class_5321<class_52> original) {
        if (class_39.field_16748.equals(original)) return GALDELIX_PARADIS_PLAINS_HOUSE;
        if (class_39.field_434.equals(original)) return GALDELIX_PARADIS_WEAPONSMITH;
        if (class_39.field_17107.equals(original)) return GALDELIX_PARADIS_TOOLSMITH;
        // Null tells the caller to leave the container alone; a null original also ends here,
        // because equals is called on the constants.
        return null;
    }

    private static class_5321<class_52> lootTable(String path) {
        return class_5321.method_29179(class_7924.field_50079, class_2960.method_60655("galdelix", path));
    }
}
