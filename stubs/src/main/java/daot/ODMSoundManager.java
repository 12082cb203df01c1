// Stand-in for Danny's AoT ODMSoundManager: client ODM sounds; plays nothing, keeps the last one-shot for inspection.
package daot;

import net.minecraft.class_3414;

public final class ODMSoundManager {
    private static class_3414 lastOneShot;

    public static void playLocalOneShot(class_3414 sound, float volume, float pitch) { lastOneShot = sound; }

    public static class_3414 getLastOneShot() { return lastOneShot; }
}
