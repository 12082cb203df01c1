// Stand-in for Minecraft's EntityRenderDispatcher (class_898): rendering an entity draws nothing here.
package net.minecraft;

public class class_898 {
	public <E extends class_1297> void method_3954(E entity, double x, double y, double z, float yaw, float tickDelta,
			class_4587 matrices, class_4597 consumers, int light) {}
}
