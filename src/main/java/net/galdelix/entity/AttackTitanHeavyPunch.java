package net.galdelix.entity;

/**
 * Interface for Attack Titan's heavy punch ability.
 */
public interface AttackTitanHeavyPunch {

    /**
     * Try to start a heavy punch.
     */
    boolean galdelix$tryHeavyPunch();
}
