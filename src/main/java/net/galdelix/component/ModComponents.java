/*
 * Holds an init hook that only writes one info line to the mod logger.
 */
package net.galdelix.component;

import net.galdelix.GaldeLixMod;

public class ModComponents {

    public static void init() {
        GaldeLixMod.LOGGER.info("Initializing components");
    }
}
