// Stand-in for Minecraft's TextRenderer (class_327): a fixed-width font (6 units per char, 9 high); drawing makes no pixels.
package net.minecraft;

import org.joml.Matrix4f;

public class class_327 {
	public final int field_2000 = 9;

	public int method_1727(String text) { return text == null ? 0 : text.length() * 6; }
	public int method_27525(class_2561 text) { return method_1727(text.getString()); }

	public String method_27523(String text, int width) {
		return text.length() * 6 <= width ? text : text.substring(0, Math.max(0, width / 6));
	}

	public int method_27521(String text, float x, float y, int color, boolean shadow, Matrix4f matrix,
			class_4597 consumers, class_6415 layerType, int backgroundColor, int light) {
		return (int) x + method_1727(text);
	}

	public enum class_6415 { field_33994 }
}
