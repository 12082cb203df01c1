// Stand-in for Minecraft's Screen (class_437): a GUI screen with its children (input), drawables (rendered) and focus.
// MinecraftClient.setScreen calls open(client, width, height) -> init, as Minecraft does; render draws the background
// then every drawable into the (recording) DrawContext; input goes to the children / focused element.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_437 implements class_364, class_4068 {
	protected final class_2561 field_22785;
	protected class_310 field_22787;
	protected class_327 field_22793;
	public int field_22789, field_22790;
	private final List<class_4068> field_33816 = new ArrayList<>();
	private final List<class_364> children = new ArrayList<>();
	private class_364 focused;
	private boolean dragging;

	protected class_437(class_2561 title) { this.field_22785 = title; }

	public List<class_364> children() { return children; }
	public class_364 getFocused() { return focused; }

	public void setFocused(class_364 element) {
		if (focused != null) focused.setFocused(false);
		focused = element;
		if (element != null) element.setFocused(true);
	}

	/** Minecraft's init(client, width, height): what setScreen calls. */
	public void open(class_310 client, int width, int height) {
		this.field_22787 = client;
		this.field_22793 = client.field_1772;
		this.field_22789 = width;
		this.field_22790 = height;
		method_41843();
	}

	protected void method_41843() {
		method_37067();
		setFocused(null);
		method_25426();
	}

	protected void method_25426() {}

	protected void method_37067() {
		field_33816.clear();
		children.clear();
	}

	protected <T extends class_364 & class_4068 & class_6379> T method_37063(T child) {
		field_33816.add(child);
		children.add(child);
		return child;
	}

	protected <T extends class_364> T addSelectableChild(T child) {
		children.add(child);
		return child;
	}

	protected void method_48265(class_364 element) { setFocused(element); }

	@Override
	public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
		method_25420(context, mouseX, mouseY, delta);
		for (class_4068 d : new ArrayList<>(field_33816)) d.method_25394(context, mouseX, mouseY, delta);
	}

	public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {}

	public void method_25393() {}

	public void method_25419() { field_22787.method_1507(null); }

	public void method_25432() {}

	public boolean method_25421() { return true; }

	public boolean method_25422() { return true; }

	@Override
	public boolean method_25402(double mouseX, double mouseY, int button) {
		for (class_364 child : new ArrayList<>(children)) {
			if (child.method_25402(mouseX, mouseY, button)) {
				setFocused(child);
				if (button == 0) dragging = true;
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean method_25406(double mouseX, double mouseY, int button) {
		dragging = false;
		return focused != null && focused.method_25406(mouseX, mouseY, button);
	}

	@Override
	public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
		return focused != null && dragging && button == 0 && focused.method_25403(mouseX, mouseY, button, deltaX, deltaY);
	}

	@Override
	public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
		for (class_364 child : children)
			if (child.isMouseOver(mouseX, mouseY) && child.method_25401(mouseX, mouseY, horizontal, vertical)) return true;
		return false;
	}

	@Override
	public boolean method_25404(int keyCode, int scanCode, int modifiers) {
		if (keyCode == 256 && method_25422()) {
			method_25419();
			return true;
		}
		// Only Escape is handled here before the focused element; Minecraft's screen also moves
		// focus with Tab and the arrow keys.
		return focused != null && focused.method_25404(keyCode, scanCode, modifiers);
	}

	@Override
	public boolean method_16803(int keyCode, int scanCode, int modifiers) {
		return focused != null && focused.method_16803(keyCode, scanCode, modifiers);
	}

	@Override
	public boolean method_25400(char chr, int modifiers) {
		return focused != null && focused.method_25400(chr, modifiers);
	}
}
