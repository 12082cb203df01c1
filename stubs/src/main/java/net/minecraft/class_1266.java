// Stand-in for Minecraft's LocalDifficulty (class_1266): the regional difficulty handed to mob initialisation.
package net.minecraft;

public class class_1266 {
    private final float localDifficulty;

    /**
     * Simplified; the real value also weighs difficulty and moon size.
     */
    public class_1266(long worldTime) { this.localDifficulty = 1.5f + Math.min(worldTime / 1_440_000f, 0.25f); }

    public float getLocalDifficulty() { return localDifficulty; }
}
