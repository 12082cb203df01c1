// Stand-in for Minecraft's RegistryWrapper (class_7225) and RegistryWrapper.WrapperLookup (class_7874): passed
// through NBT (de)serialisation; holds nothing.
package net.minecraft;

public interface class_7225 {
    interface class_7874 {
        /** The one lookup the stand-ins hand out. */
        class_7874 EMPTY = new class_7874() {};
    }
}
