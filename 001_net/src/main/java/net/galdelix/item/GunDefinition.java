package net.galdelix.item;

public enum GunDefinition {
    MP40(5.0F, 3, 48.0),
    M3_GREASE(5.5F, 4, 40.0),
    CARANO(16.0F, 25, 96.0),
    STEN(4.5F, 3, 40.0);

    private final float damage;
    private final int cooldownTicks;
    private final double range;

    GunDefinition(float damage, int cooldownTicks, double range) {
        this.damage = damage;
        this.cooldownTicks = cooldownTicks;
        this.range = range;
    }

    public float damage() {
        return damage;
    }

    public int cooldownTicks() {
        return cooldownTicks;
    }

    public double range() {
        return range;
    }
}
