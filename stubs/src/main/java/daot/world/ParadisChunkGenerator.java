// Stand-in for Danny's AoT world.ParadisChunkGenerator: the Paradis dimension generator; here only the world it generates
// (dannys-aot:paradis, created when the server starts) and its village-chest step (assignContainerLoot gives a generated
// container a vanilla village loot table).
package daot.world;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2621;
import net.minecraft.class_3233;
import net.minecraft.class_39;
import net.minecraft.class_52;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7924;

public class ParadisChunkGenerator {
    public static final class_5321<class_1937> PARADIS = class_5321.method_29179(class_7924.field_41223, class_2960.method_60655("dannys-aot", "paradis"));

    private final long seed;

    public ParadisChunkGenerator(long seed) { this.seed = seed; }

    public void assignContainerLoot(class_3233 world, class_2338 pos, int chunkX, int chunkZ) {
        class_2586 blockEntity = world.method_8321(pos);
        if (!(blockEntity instanceof class_2621 container)) return;
        int pick = Math.floorMod(chunkX * 31 + chunkZ, 3);
        class_5321<class_52> table = pick == 0 ? class_39.field_16748 : pick == 1 ? class_39.field_434 : class_39.field_17107;
        container.method_54867(table, seed ^ pos.method_10063());
    }
}
