// Stand-in for Minecraft's EntityRenderDispatcher (class_898): builds the entity renderers (host: build, as the game's
// resource reload does); rendering an entity draws nothing here.
package net.minecraft;

import java.util.LinkedHashSet;
import java.util.Set;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityFeatureRendererRegistrationCallback;

public class class_898 {
	/** The types a reload builds renderers for: the player's and the villager's (the game's own), then every type
	 *  registered with Fabric's EntityRendererRegistry. */
	public static Set<class_1299<?>> rendererTypes() {
		Set<class_1299<?>> types = new LinkedHashSet<>(Set.of(class_1299.field_6097, class_1299.field_6077));
		types.addAll(EntityRendererRegistry.factories().keySet());
		return types;
	}

	/** Builds the renderer of a type; a living one then gets the feature layers of Fabric API's
	 *  LivingEntityFeatureRendererRegistrationCallback, as Fabric API does when the game builds it. */
	@SuppressWarnings("unchecked")
	public class_897<?> build(class_1299<?> type, class_5617.class_5618 context) {
		class_897<?> renderer = type == class_1299.field_6097 ? new class_1007(context, false)
				: type == class_1299.field_6077 ? new class_963(context) : EntityRendererRegistry.create(type, context);
		if (renderer instanceof class_922<?, ?> living) {
			LivingEntityFeatureRendererRegistrationCallback.fire((class_1299<? extends class_1309>) type, living, context);
		}
		return renderer;
	}

	public <E extends class_1297> void method_3954(E entity, double x, double y, double z, float yaw, float tickDelta,
			class_4587 matrices, class_4597 consumers, int light) {}
}
