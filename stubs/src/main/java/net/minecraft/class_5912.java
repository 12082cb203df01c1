// Stand-in for Minecraft's ResourceFactory (class_5912): look-up of a resource by identifier.
package net.minecraft;

import java.util.Optional;

public interface class_5912 {
	Optional<class_3298> method_14486(class_2960 id);
}
