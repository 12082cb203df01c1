// Stand-in for Minecraft's ClickableWidget (class_339): a widget with position, size, message, active/visible flags and focus.
package net.minecraft;

public abstract class class_339 implements class_4068, class_364, class_8021, class_6379 {
	protected int x, y, width, height;
	protected class_2561 message;
	public boolean field_22763 = true;
	public boolean field_22764 = true;
	protected boolean focused;

	protected class_339(int x, int y, int width, int height, class_2561 message) {
		this.x = x; this.y = y; this.width = width; this.height = height; this.message = message;
	}

	public int getX() { return x; }
	public int getY() { return y; }
	public int getWidth() { return width; }
	public int getHeight() { return height; }
	/** The message as a plain string. */
	public String label() { return message == null ? "" : message.getString(); }
	@Override public void method_46421(int x) { this.x = x; }
	@Override public void method_46419(int y) { this.y = y; }
	public void method_25358(int width) { this.width = width; }

	@Override
	public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
		if (field_22764) renderWidget(context);
	}

	protected abstract void renderWidget(class_332 context);

	@Override
	public boolean isMouseOver(double mx, double my) {
		return field_22763 && field_22764 && mx >= x && my >= y && mx < x + width && my < y + height;
	}

	@Override
	public boolean method_25402(double mx, double my, int button) {
		if (button != 0 || !isMouseOver(mx, my)) return false;
		// No click sound is played here, unlike the game's ClickableWidget, which plays one before
		// calling onClick.
		onClick(mx, my);
		return true;
	}

	protected void onClick(double mx, double my) {}

	@Override public void setFocused(boolean focused) { this.focused = focused; }
}
