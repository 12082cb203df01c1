// Stand-in for Minecraft's VillagerResemblingModel (class_620): the villager model over a part tree; draws nothing.
package net.minecraft;

public class class_620<T extends class_1297> extends class_583<T> {
	public final class_630 root;

	public class_620(class_630 root) {
		super(class_1921::method_23580);
		this.root = root;
	}

	@Override
	public void method_2819(T entity, float limbAngle, float limbDistance, float animationProgress, float headYaw, float headPitch) {
		root.getChild("head").field_3675 = headYaw * ((float) Math.PI / 180F);
		// Only the head turns; Minecraft also swings the arms and legs.
		root.getChild("head").field_3654 = headPitch * ((float) Math.PI / 180F);
	}

	@Override
	public void method_2828(class_4587 matrices, class_4588 vertices, int light, int overlay, int color) {}
}
