// Stand-in for Minecraft's HeldItemRenderer (class_759): renders held items (nothing is drawn).
package net.minecraft;

public class class_759 {
}
