// Stand-in for Minecraft's Goal (class_1352): base of AI goals (kept by GoalSelector, not run).
package net.minecraft;

public abstract class class_1352 {
    protected class_1352() {}
}
