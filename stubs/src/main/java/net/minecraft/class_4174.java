// Stand-in for Minecraft's FoodComponent (class_4174) and its Builder (class_4175).
package net.minecraft;

public record class_4174(int comp_2491, float saturation, boolean alwaysEdible) {
    public static class class_4175 {
        private int nutrition;
        private float saturation;
        private boolean alwaysEdible;

        public class_4175 method_19238(int n) { nutrition = n; return this; }
        /**
         * Stored as the final saturation here; Minecraft's builder treats this value as a modifier
         * and scales it by the nutrition when building.
         */
        public class_4175 method_19237(float s) { saturation = s; return this; }
        public class_4175 method_19240() { alwaysEdible = true; return this; }
        public class_4174 method_19242() { return new class_4174(nutrition, saturation, alwaysEdible); }
    }
}
