// Stand-in for Minecraft's LivingEntityRenderer (class_922): a model plus feature layers. render (method_4054) scales,
// poses the model from the entity (setAngles) and renders every feature layer in order; no pixels are produced.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_922<T extends class_1309, M extends class_583<T>> extends class_897<T> implements class_3883<T, M> {
	protected M field_4737;
	protected final List<class_3887<T, M>> features = new ArrayList<>();

	protected class_922(class_5617.class_5618 context, M model, float shadowRadius) {
		super(context);
		this.field_4737 = model;
		this.field_4673 = shadowRadius;
	}

	public final boolean method_4046(class_3887<T, M> feature) { return features.add(feature); }

	public List<class_3887<T, M>> features() { return features; }

	@Override public M method_4038() { return field_4737; }

	protected void method_4042(T entity, class_4587 matrices, float amount) {}

	@Override
	public void method_3936(T entity, float yaw, float tickDelta, class_4587 matrices, class_4597 consumers, int light) {
		method_4054(entity, yaw, tickDelta, matrices, consumers, light);
	}

	public void method_4054(T entity, float yaw, float tickDelta, class_4587 matrices, class_4597 consumers, int light) {
		matrices.method_22903();
		method_4042(entity, matrices, tickDelta);
		float age = entity.field_6012 + tickDelta;
		float headYaw = entity.method_5791() - entity.method_36454();
		// Minecraft feeds limb swing from the entity's limb animator and tints hurt or dying
		// entities through the overlay; here limb values are always 0 and the overlay below is
		// fixed.
		field_4737.method_2819(entity, 0.0F, 0.0F, age, headYaw, entity.method_36455());
		if (!entity.method_5767()) field_4737.method_2828(matrices, consumers.getBuffer(class_1921.method_23578(method_3931(entity))), light, class_4608.field_21444, -1);
		for (class_3887<T, M> feature : features)
			feature.method_4199(matrices, consumers, light, entity, 0.0F, 0.0F, tickDelta, age, headYaw, entity.method_36455());
		matrices.method_22909();
		super.method_3936(entity, yaw, tickDelta, matrices, consumers, light);
	}
}
