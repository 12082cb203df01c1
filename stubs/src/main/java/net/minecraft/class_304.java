// Stand-in for Minecraft's KeyBinding (class_304): a named binding with its bound key, held state and a press counter.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_304 {
	/** Every binding created (vanilla ones of GameOptions and the mod's), in creation order. */
	public static final List<class_304> ALL = new ArrayList<>();

	private final String translationKey;
	private class_3675.class_306 boundKey;
	private boolean pressed;
	private int timesPressed;

	public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
		this.translationKey = translationKey;
		this.boundKey = type.method_1447(code);
		ALL.add(this);
	}

	public String translationKey() { return translationKey; }
	public boolean method_1417(int keyCode, int scanCode) { return keyCode != -1 && boundKey.method_1444() == keyCode; }
	public void method_1422(class_3675.class_306 key) { boundKey = key; }
	public String method_1428() { return boundKey.translationKey(); }
	public class_2561 method_16007() { return boundKey.text(); }
	public boolean method_1434() { return pressed; }

	public boolean method_1436() {
		if (timesPressed == 0) return false;
		timesPressed--;
		return true;
	}

	public void method_23481(boolean pressed) { this.pressed = pressed; }

	/** A physical press of this binding's key (binding held, press counted, raw key state held until release). */
	public void press() {
		pressed = true;
		timesPressed++;
		if (boundKey.method_1442() == class_3675.class_307.field_1668) class_3675.HELD.add(boundKey.method_1444());
		if (boundKey.method_1442() == class_3675.class_307.field_1672) class_3675.HELD_BUTTONS.add(boundKey.method_1444());
	}

	public void release() {
		pressed = false;
		if (boundKey.method_1442() == class_3675.class_307.field_1668) class_3675.HELD.remove(boundKey.method_1444());
		if (boundKey.method_1442() == class_3675.class_307.field_1672) class_3675.HELD_BUTTONS.remove(boundKey.method_1444());
	}

	public static void method_1426() {}

	public static class_304 byTranslationKey(String key) {
		for (class_304 b : ALL) if (b.translationKey.equals(key)) return b;
		return null;
	}

	public static List<class_304> byCode(int code) {
		List<class_304> out = new ArrayList<>();
		for (class_304 b : ALL) if (b.boundKey.method_1444() == code) out.add(b);
		return out;
	}

}
