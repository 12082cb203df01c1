// Stand-in for Minecraft's EntityRendererFactory (class_5617) and its Context: builds an entity renderer. The context
// hands out model part trees (a humanoid/villager tree of named parts for any layer), the held item renderer and the model
// manager; `class_5617.class_5618.create()` makes one for the host.
package net.minecraft;

@FunctionalInterface
public interface class_5617<T extends class_1297> {
	class_897<T> method_32166(class_5618 context);

	class class_5618 {
		private final class_759 heldItemRenderer = new class_759();
		private final class_1092 modelManager = new class_1092();

		public static class_5618 create() { return new class_5618(); }

		public class_630 method_32167(class_5601 layer) {
			class_630 root = new class_630("head", "body", "right_arm", "left_arm", "right_leg", "left_leg", "hat",
					"left_sleeve", "right_sleeve", "left_pants", "right_pants", "jacket", "ear", "cloak", "arms");
			root.getChild("head").getChild("hat").getChild("hat_rim");
			root.getChild("head").getChild("nose");
			return root;
		}

		public class_759 method_43338() { return heldItemRenderer; }
		public class_1092 method_48481() { return modelManager; }
	}
}
