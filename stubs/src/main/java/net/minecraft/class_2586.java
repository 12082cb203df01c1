// Stand-in for Minecraft's BlockEntity (class_2586): data attached to a block position.
package net.minecraft;

public class class_2586 {
    protected final class_2338 pos;
    protected class_2680 cachedState;
    private boolean dirty;

    public class_2586(class_2338 pos, class_2680 state) {
        this.pos = pos;
        this.cachedState = state;
    }

    public class_2338 getPos() { return pos; }
    public class_2680 getCachedState() { return cachedState; }
    public boolean isDirty() { return dirty; }

    public void method_5431() { dirty = true; }
}
