// Stand-in for Minecraft's ButtonWidget (class_4185): a labelled button whose press action runs when it is clicked.
package net.minecraft;

public class class_4185 extends class_339 {
	private final class_4241 onPress;

	protected class_4185(int x, int y, int width, int height, class_2561 message, class_4241 onPress) {
		super(x, y, width, height, message);
		this.onPress = onPress;
	}

	public static class_7840 method_46430(class_2561 message, class_4241 onPress) { return new class_7840(message, onPress); }

	public void onPress() { onPress.onPress(this); }

	@Override protected void onClick(double mx, double my) { onPress(); }

	@Override
	public boolean method_25404(int keyCode, int scanCode, int modifiers) {
		// No click sound is played here, unlike Minecraft's pressable widgets, which play one
		// before running the press action.
		if (!field_22763 || !field_22764 || (keyCode != 257 && keyCode != 32 && keyCode != 335)) return false;
		onPress();
		return true;
	}

	@Override
	protected void renderWidget(class_332 context) {
		class_327 font = class_310.method_1551().field_1772;
		// Draws flat coloured rectangles rather than Minecraft's textured button sprites.
		context.method_25294(x, y, x + width, y + height, field_22763 ? 0xFF6F6F6F : 0xFF2F2F2F);
		context.method_27534(font, message, x + width / 2, y + (height - 8) / 2, field_22763 ? 0xFFFFFF : 0xA0A0A0);
	}

	public interface class_4241 {
		void onPress(class_4185 button);
	}

	public static class class_7840 {
		private final class_2561 message;
		private final class_4241 onPress;
		private int x, y, width = 150, height = 20;

		class_7840(class_2561 message, class_4241 onPress) { this.message = message; this.onPress = onPress; }

		public class_7840 method_46433(int x, int y) { this.x = x; this.y = y; return this; }
		public class_7840 method_46437(int width, int height) { this.width = width; this.height = height; return this; }
		public class_7840 method_46434(int x, int y, int width, int height) { return method_46433(x, y).method_46437(width, height); }
		public class_4185 method_46431() { return new class_4185(x, y, width, height, message, onPress); }
	}
}
