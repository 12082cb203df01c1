// Stand-in for Minecraft's CommandRegistryAccess (class_7157): passed to command registration callbacks; carries nothing here.
package net.minecraft;

public class class_7157 {
}
