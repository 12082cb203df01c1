// Stand-in for Minecraft's ArmorFeatureRenderer (class_970): for each armor slot with a stack, picks the inner/outer
// model, shows the parts of that slot (setVisible) and renders it (renderArmor is a mixin target); a GeckoLib armor
// item's renderer is prepared and run (its animation controllers tick); no pixels.
package net.minecraft;

import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.renderer.GeoArmorRenderer;

public class class_970<T extends class_1309, M extends class_572<T>, A extends class_572<T>> extends class_3887<T, M> {
	private final A innerModel, outerModel;

	public class_970(class_3883<T, M> context, A innerModel, A outerModel, class_1092 modelManager) {
		super(context);
		this.innerModel = innerModel;
		this.outerModel = outerModel;
	}

	@Override
	public void method_4199(class_4587 matrices, class_4597 consumers, int light, T entity, float limbAngle,
			float limbDistance, float tickDelta, float animationProgress, float headYaw, float headPitch) {
		method_4169(matrices, consumers, entity, class_1304.field_6174, light, outerModel);
		method_4169(matrices, consumers, entity, class_1304.field_6172, light, innerModel);
		method_4169(matrices, consumers, entity, class_1304.field_6166, light, outerModel);
		method_4169(matrices, consumers, entity, class_1304.field_6169, light, outerModel);
	}

	private void method_4169(class_4587 matrices, class_4597 consumers, T entity, class_1304 slot, int light, A model) {
		class_1799 stack = entity.method_6118(slot);
		if (stack.method_7960()) return;
		method_4170(model, slot);
		class_572<?> geo = GeoRenderProvider.of(stack).getGeoArmorRenderer(entity, stack, slot, model);
		if (geo instanceof GeoArmorRenderer<?> renderer) {
			renderer.prepForRender(entity, stack, slot, model);
			renderer.method_2828(matrices, null, light, class_4608.field_21444, -1);
		}
	}

	protected void method_4170(A model, class_1304 slot) {
		boolean head = slot == class_1304.field_6169, chest = slot == class_1304.field_6174;
		boolean legs = slot == class_1304.field_6172, feet = slot == class_1304.field_6166;
		model.head.field_3665 = head;
		model.body.field_3665 = chest || legs;
		model.field_3401.field_3665 = chest;
		model.field_27433.field_3665 = chest;
		model.field_3392.field_3665 = legs || feet;
		model.field_3397.field_3665 = legs || feet;
	}
}
