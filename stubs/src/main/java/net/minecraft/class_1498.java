// Stand-in for Minecraft's HorseEntity (class_1498, with AbstractHorseEntity's setTame): a rideable horse.
package net.minecraft;

public class class_1498 extends class_1429 {
    private boolean tame;

    public class_1498(class_1299<? extends class_1498> type, class_1937 world) { super(type, world); }

    public void method_6766(boolean tame) { this.tame = tame; }

    public boolean isTame() { return tame; }

    @Override
    public class_1309 method_5642() { return method_31483() instanceof class_1309 l ? l : null; }
}
