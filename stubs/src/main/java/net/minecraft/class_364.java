// Stand-in for Minecraft's Element (class_364): something on a screen that takes mouse/keyboard input and focus.
package net.minecraft;

/**
 * Input callbacks that ignore input by default.
 */
public interface class_364 {
	default boolean method_25402(double mouseX, double mouseY, int button) { return false; }
	default boolean method_25406(double mouseX, double mouseY, int button) { return false; }
	default boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) { return false; }
	default boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) { return false; }
	default boolean method_25404(int keyCode, int scanCode, int modifiers) { return false; }
	default boolean method_16803(int keyCode, int scanCode, int modifiers) { return false; }
	default boolean method_25400(char chr, int modifiers) { return false; }
	default boolean isMouseOver(double mouseX, double mouseY) { return false; }
	/**
	 * Empty default here; Minecraft's Element leaves setFocused abstract.
	 */
	default void setFocused(boolean focused) {}
}
