// Stand-in for Minecraft's ModelPart (class_630): a tree of named children with rotation, scale and visibility;
// no cuboids are drawn. A child asked for by name that is not there is created empty (stand-in leniency).
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public final class class_630 {
	public final Map<String, class_630> children = new LinkedHashMap<>();
	public float field_3654, field_3675, field_3674;
	public float field_37938 = 1, field_37939 = 1, field_37940 = 1;
	public boolean field_3665 = true;

	public class_630(String... childNames) {
		for (String n : childNames) children.put(n, new class_630());
	}

	public class_630 getChild(String name) { return children.computeIfAbsent(name, n -> new class_630()); }
}
