// Stand-in for Minecraft's DrawContext (class_332): draws no pixels but RECORDS what is drawn, so a host can read a
// screen or the HUD back: `texts` (every drawn string, in order), `drawn` (string + on-screen position and width after
// the matrix stack), `textures` (identifier of every drawn texture) and `fills` (number of fill/gradient/border calls).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import org.joml.Vector3f;

public class class_332 {
	public record DrawnText(String text, int x, int y, int width, int color) {}

	public final List<String> texts = new ArrayList<>();
	public final List<DrawnText> drawn = new ArrayList<>();
	public final List<String> textures = new ArrayList<>();
	public int fills;
	private final class_310 client;
	private final class_4587 matrices = new class_4587();

	public class_332(class_310 client) { this.client = client; }

	private int text(class_327 renderer, String s, int x, int y, int color) {
		Vector3f p = matrices.method_23760().method_23761().transformPosition(x, y, 0, new Vector3f());
		int width = renderer.method_1727(s);
		texts.add(s);
		drawn.add(new DrawnText(s, Math.round(p.x), Math.round(p.y), width, color));
		return x + width;
	}

	public int method_51433(class_327 renderer, String s, int x, int y, int color, boolean shadow) {
		return s == null ? x : text(renderer, s, x, y, color);
	}

	public int method_51439(class_327 renderer, class_2561 t, int x, int y, int color, boolean shadow) {
		return text(renderer, t.getString(), x, y, color);
	}

	public void method_25300(class_327 renderer, String s, int centerX, int y, int color) {
		text(renderer, s, centerX - renderer.method_1727(s) / 2, y, color);
	}

	public void method_27534(class_327 renderer, class_2561 t, int centerX, int y, int color) {
		method_25300(renderer, t.getString(), centerX, y, color);
	}

	/** Wrapped text is recorded as one string (its wrapping is not reproduced). */
	public void method_51440(class_327 renderer, class_2561 t, int x, int y, int width, int color) {
		text(renderer, t.getString(), x, y, color);
	}

	public void method_51438(class_327 renderer, class_2561 t, int x, int y) { text(renderer, t.getString(), x + 12, y - 12, -1); }

	public void method_51434(class_327 renderer, List<class_2561> lines, int x, int y) {
		for (int i = 0; i < lines.size(); i++) text(renderer, lines.get(i).getString(), x + 12, y - 12 + i * 10, -1);
	}

	public void method_25290(class_2960 id, int x, int y, float u, float v, int w, int h, int texW, int texH) { textures.add(id.toString()); }
	public void method_25291(class_2960 id, int x, int y, int z, float u, float v, int w, int h, int texW, int texH) { textures.add(id.toString()); }
	public void method_25293(class_2960 id, int x, int y, int w, int h, float u, float v, int rw, int rh, int texW, int texH) { textures.add(id.toString()); }
	public void method_25294(int x1, int y1, int x2, int y2, int color) { fills++; }
	public void method_25296(int x1, int y1, int x2, int y2, int colorStart, int colorEnd) { fills++; }
	public void method_49601(int x, int y, int w, int h, int color) { fills++; }
	public void method_44379(int x1, int y1, int x2, int y2) {}
	public void method_44380() {}
	public void method_51422(float r, float g, float b, float a) {}
	public void method_51452() {}
	public int method_51421() { return client.method_22683().method_4486(); }
	public int method_51443() { return client.method_22683().method_4502(); }
	public class_4587 method_51448() { return matrices; }
}
