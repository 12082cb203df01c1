package net.galdelix.particle;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2400;
import net.minecraft.class_4002;
import net.minecraft.class_707;

/** The blood drop particle; its sprites come from the provider that the particle manager hands over. */
@Environment(EnvType.CLIENT)
public class BloodParticle {
    /**
     * Keeps the sprite set passed in for the lifetime of this provider.
     */
    @Environment(EnvType.CLIENT)
    public static class Provider implements class_707<class_2400> {
        private final class_4002 sprites;

        public Provider(class_4002 sprites) {
            this.sprites = sprites;
        }
    }
}
