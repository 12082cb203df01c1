// Stand-in for LWJGL's GLFW binding (org.lwjgl.glfw.GLFW): the keyboard and mouse as a device. There is no window here:
// glfwGetKey and glfwGetMouseButton answer from the keys and buttons that the host holds (hold/release) and taps,
// kept by the InputUtil stand-in (class_3675.HELD, class_3675.HELD_BUTTONS). Only the constants the sources use.
package org.lwjgl.glfw;

import net.minecraft.class_3675;

public final class GLFW {
	public static final int GLFW_RELEASE = 0;
	public static final int GLFW_PRESS = 1;

	public static final int GLFW_MOUSE_BUTTON_LEFT = 0;
	public static final int GLFW_MOUSE_BUTTON_RIGHT = 1;

	public static final int GLFW_KEY_SPACE = 32;
	public static final int GLFW_KEY_1 = 49;
	public static final int GLFW_KEY_9 = 57;
	public static final int GLFW_KEY_A = 65;
	public static final int GLFW_KEY_B = 66;
	public static final int GLFW_KEY_C = 67;
	public static final int GLFW_KEY_D = 68;
	public static final int GLFW_KEY_G = 71;
	public static final int GLFW_KEY_H = 72;
	public static final int GLFW_KEY_K = 75;
	public static final int GLFW_KEY_M = 77;
	public static final int GLFW_KEY_N = 78;
	public static final int GLFW_KEY_S = 83;
	public static final int GLFW_KEY_U = 85;
	public static final int GLFW_KEY_V = 86;
	public static final int GLFW_KEY_W = 87;
	public static final int GLFW_KEY_X = 88;
	public static final int GLFW_KEY_Z = 90;
	public static final int GLFW_KEY_ESCAPE = 256;
	public static final int GLFW_KEY_ENTER = 257;
	public static final int GLFW_KEY_BACKSPACE = 259;
	public static final int GLFW_KEY_DELETE = 261;
	public static final int GLFW_KEY_RIGHT = 262;
	public static final int GLFW_KEY_LEFT = 263;
	public static final int GLFW_KEY_DOWN = 264;
	public static final int GLFW_KEY_UP = 265;
	public static final int GLFW_KEY_F10 = 299;
	public static final int GLFW_KEY_F12 = 301;
	public static final int GLFW_KEY_KP_ENTER = 335;
	public static final int GLFW_KEY_RIGHT_ALT = 346;

	private GLFW() {
	}

	public static int glfwGetKey(long window, int key) {
		return class_3675.HELD.contains(key) ? GLFW_PRESS : GLFW_RELEASE;
	}

	public static int glfwGetMouseButton(long window, int button) {
		return class_3675.HELD_BUTTONS.contains(button) ? GLFW_PRESS : GLFW_RELEASE;
	}
}
