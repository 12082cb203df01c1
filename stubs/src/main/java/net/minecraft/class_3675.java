// Stand-in for Minecraft's InputUtil (class_3675): key objects by code / translation key, and the raw key state the host holds.
package net.minecraft;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class class_3675 {
	private static final Map<String, class_306> BY_NAME = new HashMap<>();
	/** Raw key codes currently held down (host: class_310.holdKey). */
	public static final Set<Integer> HELD = new HashSet<>();
	/** Mouse buttons currently held down (a mouse-bound binding's press, until its release). */
	public static final Set<Integer> HELD_BUTTONS = new HashSet<>();
	public static final class_306 field_16237 = class_307.field_1668.method_1447(-1);

	/**
	 * The scan code is ignored, so code -1 gives the unknown keyboard key; the game builds a
	 * scancode key from scanCode when keyCode is -1.
	 */
	public static class_306 method_15985(int keyCode, int scanCode) {
		return class_307.field_1668.method_1447(keyCode);
	}

	public static class_306 method_15981(String translationKey) {
		class_306 key = BY_NAME.get(translationKey);
		if (key != null) return key;
		for (class_307 type : class_307.values()) {
			String prefix = "key." + type.name + ".";
			if (translationKey.startsWith(prefix)) {
				String rest = translationKey.substring(prefix.length());
				for (int code = -1; code < 349; code++) if (keyName(type, code).equals(rest)) return type.method_1447(code);
			}
		}
		return field_16237;
	}

	/**
	 * The window argument is ignored and the answer comes from HELD; the game asks GLFW for the
	 * key's state in that window.
	 */
	public static boolean method_15987(long window, int code) {
		return HELD.contains(code);
	}

	static String keyName(class_307 type, int code) {
		if (type == class_307.field_1672) return String.valueOf(code + 1);
		if (code == -1) return "unknown";
		if (code >= 65 && code <= 90) return String.valueOf((char) (code + 32));
		if (code >= 48 && code <= 57) return String.valueOf((char) code);
		if (code >= 290 && code <= 314) return "f" + (code - 289);
		if (code >= 320 && code <= 329) return "keypad." + (code - 320);
		return switch (code) {
			case 32 -> "space"; case 256 -> "escape"; case 257 -> "enter"; case 258 -> "tab"; case 259 -> "backspace";
			case 261 -> "delete"; case 262 -> "right"; case 263 -> "left"; case 264 -> "down"; case 265 -> "up";
			case 340 -> "left.shift"; case 341 -> "left.control"; case 342 -> "left.alt"; case 344 -> "right.shift";
			case 345 -> "right.control"; case 346 -> "right.alt"; case 335 -> "keypad.enter";
			default -> "code." + code;
		};
	}

	public enum class_307 {
		field_1668("keyboard"), field_1671("scancode"), field_1672("mouse");

		final String name;
		private final Map<Integer, class_306> keys = new HashMap<>();

		class_307(String name) { this.name = name; }

		public class_306 method_1447(int code) {
			class_306 key = keys.get(code);
			if (key == null) {
				keys.put(code, key = new class_306(this, code));
				BY_NAME.put(key.translationKey(), key);
			}
			return key;
		}
	}

	public static final class class_306 {
		private final class_307 type;
		private final int code;

		class_306(class_307 type, int code) { this.type = type; this.code = code; }

		public class_307 method_1442() { return type; }
		public int method_1444() { return code; }
		public String translationKey() { return "key." + type.name + "." + keyName(type, code); }
		/** Display text: the letter/digit for printable keys (as GLFW names them), else the translation key. */
		public class_2561 text() {
			boolean printable = type == class_307.field_1668 && (code >= 65 && code <= 90 || code >= 48 && code <= 57);
			return printable ? class_2561.method_43470(String.valueOf((char) code)) : class_2561.method_43471(translationKey());
		}
		@Override public String toString() { return translationKey(); }
	}
}
