// Stand-in for Minecraft's ScreenHandler (class_1703): a container menu; sendContentUpdates counts the syncs.
package net.minecraft;

public abstract class class_1703 {
    private int contentUpdates;

    public void method_7623() { contentUpdates++; }

    public int contentUpdates() { return contentUpdates; }
}
