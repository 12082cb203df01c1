// Stand-in for Minecraft's HandledScreen (class_465): a container screen centred in a 176x166 panel at (x, y).
package net.minecraft;

public abstract class class_465<T> extends class_437 {
	protected final T handler;
	protected final class_1661 playerInventory;
	protected int backgroundWidth = 176, backgroundHeight = 166;
	protected int field_2776, field_2800;

	protected class_465(T handler, class_1661 inventory, class_2561 title) {
		super(title);
		this.handler = handler;
		this.playerInventory = inventory;
	}

	@Override
	protected void method_25426() {
		field_2776 = (field_22789 - backgroundWidth) / 2;
		field_2800 = (field_22790 - backgroundHeight) / 2;
	}

	@Override
	public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
		super.method_25394(context, mouseX, mouseY, delta);
		// Only the title is drawn here; Minecraft's container screen also draws its background,
		// slots, items and the player-inventory label.
		context.method_51439(field_22793, field_22785, field_2776 + 8, field_2800 + 6, 0x404040, false);
	}

	@Override
	public boolean method_25404(int keyCode, int scanCode, int modifiers) {
		if (super.method_25404(keyCode, scanCode, modifiers)) return true;
		if (field_22787.field_1690.inventoryKey.method_1417(keyCode, scanCode)) {
			method_25419();
			return true;
		}
		return false;
	}

	@Override
	public boolean method_25421() { return false; }
}
