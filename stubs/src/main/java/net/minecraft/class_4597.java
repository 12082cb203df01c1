// Stand-in for Minecraft's VertexConsumerProvider (class_4597): hands out vertex consumers per render layer (all no-ops).
package net.minecraft;

public interface class_4597 {
	class_4588 getBuffer(class_1921 layer);

	class class_4598 implements class_4597 {
		@Override public class_4588 getBuffer(class_1921 layer) { return class_4588.NOOP; }
		public void method_22993() {}
		public void method_22994(class_1921 layer) {}
	}
}
