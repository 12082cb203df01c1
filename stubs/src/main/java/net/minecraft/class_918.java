// Stand-in for Minecraft's ItemRenderer (class_918): rendering an item draws nothing here.
package net.minecraft;

public class class_918 {
	public void method_23177(class_1309 entity, class_1799 stack, class_811 mode, boolean leftHanded, class_4587 matrices,
			class_4597 consumers, class_1937 world, int light, int overlay, int seed) {}
}
