package daot;

import net.minecraft.class_1309;
import net.minecraft.class_1937;

/**
 * Tells whether an entity counts as a Viltrumite attacker, based on its command tags.
 */
public class ViltrumiteNapeBypass {
    /**
     * Only an exact "viltrumite" entry in the tag collection counts; case and substrings don't
     * match.
     */
    public static boolean isViltrumiteAttacker(class_1309 target, class_1937 world) {
        // Check if target carries the "viltrumite" command tag
        if (target.method_5752().contains("viltrumite")) {
            return true;
        }
        return false;
    }
}
