// Stand-in for Minecraft's InGameHud (class_329): render draws the hotbar (a mixin target; records its textures) unless
// the HUD is hidden, then fires Fabric's HudRenderCallback with the (recording) DrawContext.
package net.minecraft;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;

public class class_329 {
	private static final class_2960 HOTBAR = class_2960.method_60656("hud/hotbar");
	private static final class_2960 SELECTION = class_2960.method_60656("hud/hotbar_selection");
	private final class_310 client;

	public class_329(class_310 client) { this.client = client; }

	public void render(class_332 context, class_9779 tickCounter) {
		if (!client.field_1690.field_1842 && client.field_1724 != null) method_1759(context, tickCounter);
		HudRenderCallback.EVENT.invoker().onHudRender(context, tickCounter);
	}

	private void method_1759(class_332 context, class_9779 tickCounter) {
		int x = context.method_51421() / 2 - 91, y = context.method_51443() - 22;
		context.method_25290(HOTBAR, x, y, 0, 0, 182, 22, 182, 22);
		context.method_25290(SELECTION, x - 1 + client.field_1724.method_31548().field_7545 * 20, y - 1, 0, 0, 24, 23, 24, 23);
	}
}
