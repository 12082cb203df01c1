// Stand-in for Minecraft's EntityType (class_1299): factory, spawn group and dimensions of one kind of entity.
package net.minecraft;

public class class_1299<T extends class_1297> {
    public static final class_1299<class_1657> field_6097 = vanilla("player", null, class_4048.method_18384(0.6F, 1.8F).method_55685(1.62F));
    public static final class_1299<class_1646> field_6077 = vanilla("villager", class_1646::new, class_4048.method_18384(0.6F, 1.95F).method_55685(1.62F));
    public static final class_1299<class_1498> field_6139 = vanilla("horse", class_1498::new, class_4048.method_18384(1.3964844F, 1.6F));
    public static final class_1299<class_1531> field_6131 = vanilla("armor_stand", class_1531::new, class_4048.method_18384(0.5F, 1.975F));
    public static final class_1299<class_1540> FALLING_BLOCK = vanilla("falling_block", class_1540::new, class_4048.method_18384(0.98F, 0.98F));
    public static final class_1299<class_1542> ITEM = vanilla("item", class_1542::new, class_4048.method_18384(0.25F, 0.25F));
    public static final class_1299<class_1667> ARROW = vanilla("arrow", class_1667::new, class_4048.method_18384(0.5F, 0.5F));
    /**
     * With no factory, method_5883 gives null for pigs here, while Minecraft creates a pig.
     */
    public static final class_1299<class_1297> field_6093 = vanilla("pig", null, class_4048.method_18384(0.9F, 0.9F));

    private final class_4049<T> factory;
    public final class_1311 spawnGroup;
    private final class_4048 dimensions;

    public class_1299(class_4049<T> factory, class_1311 spawnGroup, class_4048 dimensions) {
        this.factory = factory;
        this.spawnGroup = spawnGroup;
        this.dimensions = dimensions;
    }

    private static <T extends class_1297> class_1299<T> vanilla(String name, class_4049<T> factory, class_4048 dims) {
        // Each type registered here gets a null spawnGroup, where Minecraft gives every type one,
        // such as MISC for players and items.
        class_1299<T> type = new class_1299<>(factory, null, dims);
        return class_2378.method_10230(class_7923.field_41177, class_2960.method_60656(name), type);
    }

    public T method_5883(class_1937 world) { return factory == null ? null : factory.create(this, world); }

    public class_4048 getDimensions() { return dimensions; }

    public String method_5882() {
        class_2960 id = class_7923.field_41177.method_10221(this);
        return id == null ? "entity.unregistered" : "entity." + id.method_12836() + "." + id.method_12832();
    }

    @FunctionalInterface
    public interface class_4049<T extends class_1297> {
        T create(class_1299<T> type, class_1937 world);
    }
}
