// Stand-in for Minecraft's InventoryScreen (class_490): the player's inventory screen (its init is a mixin target).
package net.minecraft;

public class class_490 extends class_465<class_1723> {
	public class_490(class_1657 player) {
		// The screen handler is null here; Minecraft passes the player's screen handler.
		super(null, player.method_31548(), class_2561.method_43471("container.crafting"));
	}

	@Override
	protected void method_25426() {
		super.method_25426();
	}
}
