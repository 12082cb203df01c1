package net.galdelix.data;

import java.util.Set;

public final class WarhammerSpawnPolicy {
    private WarhammerSpawnPolicy() {
    }

    /**
     * A cocoon spawns unless the player carries the "titan_stealth" tag.
     */
    public static boolean shouldSpawnCocoon(Set<String> playerTags) {
        // Exact, case-sensitive match against the tag name.
        return !playerTags.contains("titan_stealth");
    }
}
