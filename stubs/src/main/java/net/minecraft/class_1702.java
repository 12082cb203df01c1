// Stand-in for Minecraft's HungerManager (class_1702): food and saturation levels.
package net.minecraft;

/**
 * Food and saturation are only stored and added here, with no exhaustion or per-tick starving and
 * healing as in Minecraft's hunger manager.
 */
public class class_1702 {
    public int foodLevel = 20;
    public float saturationLevel = 5.0F;

    public int method_7586() { return foodLevel; }

    public float method_7589() { return saturationLevel; }

    public void add(int food, float saturation) {
        foodLevel = Math.min(foodLevel + food, 20);
        saturationLevel = Math.min(saturationLevel + food * saturation * 2.0F, foodLevel);
    }
}
