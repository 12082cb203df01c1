/*
 * Tracks one bow draw: begin restarts at zero, tick counts up to a cap of 20 while drawing, and
 * release turns the count into power and resets.
 */
package net.galdelix.data;

public final class WarhammerBowDraw {
    private boolean drawing;
    private int ticks;

    public boolean isDrawing() {
        return this.drawing;
    }

    public int ticks() {
        return this.ticks;
    }

    public void begin() {
        this.drawing = true;
        this.ticks = 0;
    }

    public void tick() {
        if (this.drawing) {
            this.ticks = Math.min(20, this.ticks + 1);
        }
    }

    public void cancel() {
        this.drawing = false;
        this.ticks = 0;
    }

    public float release() {
        float power = this.drawing ? power(this.ticks) : 0.0F;
        cancel();
        // Weak shots become 0: 2 ticks gives about 0.07, which is dropped, while 3 ticks gives
        // about 0.1075, which is kept.
        return power >= 0.1F ? power : 0.0F;
    }

    public static float power(int ticks) {
        float charge = Math.max(0, ticks) / 20.0F;
        // With c = ticks/20, 10 ticks gives c = 0.5 and (0.25 + 1) / 3 ≈ 0.417, and 20 ticks gives
        // 1.0.
        return Math.min(1.0F, (charge * charge + charge * 2.0F) / 3.0F);
    }
}
