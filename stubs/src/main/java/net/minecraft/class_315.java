// Stand-in for Minecraft's GameOptions (class_315): the vanilla key bindings (shared by every client), HUD flag, perspective.
package net.minecraft;

public class class_315 {
	static final class_315 SHARED = new class_315();

	public final class_304 field_1886 = key("key.attack", class_3675.class_307.field_1672, 0, "key.categories.gameplay");
	public final class_304 field_1904 = key("key.use", class_3675.class_307.field_1672, 1, "key.categories.gameplay");
	public final class_304 field_1894 = key("key.forward", class_3675.class_307.field_1668, 87, "key.categories.movement");
	public final class_304 field_1913 = key("key.left", class_3675.class_307.field_1668, 65, "key.categories.movement");
	public final class_304 field_1881 = key("key.back", class_3675.class_307.field_1668, 83, "key.categories.movement");
	public final class_304 field_1849 = key("key.right", class_3675.class_307.field_1668, 68, "key.categories.movement");
	public final class_304 field_1903 = key("key.jump", class_3675.class_307.field_1668, 32, "key.categories.movement");
	public final class_304 field_1832 = key("key.sneak", class_3675.class_307.field_1668, 340, "key.categories.movement");
	public final class_304 field_1867 = key("key.sprint", class_3675.class_307.field_1668, 341, "key.categories.movement");
	public final class_304 inventoryKey = key("key.inventory", class_3675.class_307.field_1668, 69, "key.categories.inventory");
	public final class_304 chatKey = key("key.chat", class_3675.class_307.field_1668, 84, "key.categories.multiplayer");
	public final class_304 swapHandsKey = key("key.swapOffhand", class_3675.class_307.field_1668, 70, "key.categories.inventory");
	public final class_304[] field_1852 = new class_304[9];
	public boolean field_1842;
	/** Current camera perspective (host may set it). */
	public class_5498 perspective = class_5498.field_26664;
	public int viewDistance = 12;

	class_315() {
		for (int i = 0; i < 9; i++) field_1852[i] = key("key.hotbar." + (i + 1), class_3675.class_307.field_1668, 49 + i, "key.categories.inventory");
	}

	private static class_304 key(String name, class_3675.class_307 type, int code, String category) {
		return new class_304(name, type, code, category);
	}

	public class_5498 method_31044() { return perspective; }
	public int method_38521() { return viewDistance; }
	/**
	 * Saving the options does nothing in this stub, while the game's GameOptions writes them to
	 * the options file.
	 */
	public void method_1640() {}
}
