// Stand-in for Minecraft's BlockSoundGroup (class_2498): the sounds of a block (only the break sound is asked for).
package net.minecraft;

public class class_2498 {
    public static final class_2498 STONE = new class_2498(class_3414.method_47908(class_2960.method_60656("block.stone.break")));

    private final class_3414 breakSound;

    public class_2498(class_3414 breakSound) { this.breakSound = breakSound; }

    public class_3414 method_10595() { return breakSound; }
}
