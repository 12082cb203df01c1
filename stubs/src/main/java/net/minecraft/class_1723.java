// Stand-in for Minecraft's PlayerScreenHandler (class_1723): the player's own inventory menu.
package net.minecraft;

public class class_1723 extends class_1703 {
    public static final class_2960 field_21668 = class_2960.method_60656("textures/atlas/blocks.png");

    public final class_1661 inventory;
    public final boolean onServer;
    public final class_1657 owner;

    /**
     * Only stores these; the game also adds slots.
     */
    public class_1723(class_1661 inventory, boolean onServer, class_1657 owner) {
        this.inventory = inventory;
        this.onServer = onServer;
        this.owner = owner;
    }
}
