// Stand-in for Minecraft's TextFieldWidget (class_342): an editable one-line text (cursor always at the end) with
// max length, change listener, placeholder and editable flag; typed chars are appended, Backspace removes the last one.
package net.minecraft;

import java.util.function.Consumer;

public class class_342 extends class_339 {
	private final class_327 textRenderer;
	private String text = "";
	private int maxLength = 32;
	private boolean editable = true;
	private class_2561 placeholder;
	private Consumer<String> changedListener;

	public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 message) {
		super(x, y, width, height, message);
		this.textRenderer = textRenderer;
	}

	public void method_1852(String text) {
		this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
		if (changedListener != null) changedListener.accept(this.text);
	}

	public String method_1882() { return text; }

	public void method_1880(int maxLength) {
		this.maxLength = maxLength;
		if (text.length() > maxLength) method_1852(text);
	}

	public void method_1863(Consumer<String> listener) { this.changedListener = listener; }
	public void method_1888(boolean editable) { this.editable = editable; }
	public void method_47404(class_2561 placeholder) { this.placeholder = placeholder; }
	/**
	 * Background drawing and both text colours are ignored here; renderWidget always fills black
	 * and draws light-grey text.
	 */
	public void method_1858(boolean drawsBackground) {}
	public void method_1868(int color) {}
	public void method_1860(int color) {}

	private boolean accepting() { return field_22764 && focused && editable; }

	@Override
	public boolean method_25400(char chr, int modifiers) {
		// The game also refuses the section sign, which this stub appends like any other printable
		// character.
		if (!accepting() || chr < 32 || chr == 127) return false;
		if (text.length() < maxLength) method_1852(text + chr);
		return true;
	}

	@Override
	public boolean method_25404(int keyCode, int scanCode, int modifiers) {
		if (!accepting()) return false;
		if (keyCode == 259 && !text.isEmpty()) { method_1852(text.substring(0, text.length() - 1)); return true; }
		// Every other key, such as arrows, Home, End and the Ctrl shortcuts for select-all, copy
		// and paste, goes unhandled here, unlike the game's text field.
		return keyCode == 259 || keyCode == 261;
	}

	@Override protected void onClick(double mx, double my) { focused = true; }

	@Override
	protected void renderWidget(class_332 context) {
		context.method_25294(x, y, x + width, y + height, 0xFF000000);
		if (!text.isEmpty()) context.method_51433(textRenderer, text, x + 4, y + (height - 8) / 2, 0xE0E0E0, true);
		else if (placeholder != null && !focused) context.method_51439(textRenderer, placeholder, x + 4, y + (height - 8) / 2, 0x707070, true);
	}
}
