/*
 * Holds one process-wide stamina bonus value, starting at 0 and returned to 0 by clear.
 */
package net.galdelix.data;

public class ClientFamilyStaminaBonus {

    private static float bonus = 0.0f;

    public static void set(float value) {
        bonus = value;
    }

    public static float get() {
        return bonus;
    }

    public static void clear() {
        bonus = 0.0f;
    }
}
