// Stand-in for Minecraft's RenderTickCounter (class_9779): the partial tick; the stand-in always renders at a whole tick.
package net.minecraft;

public interface class_9779 {
	class_9779 INSTANCE = ignoreFreeze -> 1.0F;

	float method_60637(boolean ignoreFreeze);
}
