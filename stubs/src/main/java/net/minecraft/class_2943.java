// Stand-in for Minecraft's TrackedDataHandlerRegistry (class_2943): the value kinds used by tracked data.
package net.minecraft;

import java.util.Optional;
import java.util.UUID;

/**
 * Each value kind here holds only a name, unlike Minecraft's handlers, which also read and write
 * their values for the network.
 */
public final class class_2943 {
    public static final class_2941<Byte> field_13319 = new class_2941<>("byte");
    public static final class_2941<Integer> field_13327 = new class_2941<>("int");
    public static final class_2941<Float> field_13320 = new class_2941<>("float");
    public static final class_2941<Boolean> field_13323 = new class_2941<>("boolean");
    public static final class_2941<class_2338> field_13324 = new class_2941<>("block_pos");
    public static final class_2941<Optional<UUID>> field_13313 = new class_2941<>("optional_uuid");
    public static final class_2941<class_2487> field_13318 = new class_2941<>("nbt");
}
