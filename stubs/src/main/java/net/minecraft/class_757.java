// Stand-in for Minecraft's GameRenderer (class_757): owns the camera. renderWorld (a mixin target) updates the camera
// from the camera entity, fires Fabric's WorldRenderEvents.LAST and renders the hand; nothing is drawn.
package net.minecraft;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import org.joml.Matrix4f;

public class class_757 {
	private final class_310 client;
	private final class_4184 camera = new class_4184();

	public class_757(class_310 client) { this.client = client; }

	public class_4184 method_19418() { return camera; }

	public void method_3188(class_9779 tickCounter) {
		float tickDelta = tickCounter.method_60637(true);
		class_1297 focus = client.method_1560() != null ? client.method_1560() : client.field_1724;
		if (focus == null) return;
		camera.method_19321(client.field_1687, focus, client.field_1690.method_31044() != class_5498.field_26664, false, tickDelta);
		class_4587 matrices = new class_4587();
		WorldRenderEvents.LAST.invoker().onLast(new WorldRenderContext.Simple(camera, client.method_22940().method_23000(), matrices, tickCounter));
		method_3172(camera, tickDelta, matrices.method_23760().method_23761());
	}

	private void method_3172(class_4184 camera, float tickDelta, Matrix4f matrix) {}
}
