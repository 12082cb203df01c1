// Stand-in for Fabric API's KeyBindingHelper: adds a mod key binding to the client's list of bindings.
package net.fabricmc.fabric.api.client.keybinding.v1;

import net.minecraft.class_304;

public final class KeyBindingHelper {
    private KeyBindingHelper() {}

    public static class_304 registerKeyBinding(class_304 keyBinding) {
        if (!class_304.ALL.contains(keyBinding)) class_304.ALL.add(keyBinding);
        return keyBinding;
    }
}
