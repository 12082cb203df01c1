/*
 * Keeps a client-side table of glowing entities, keyed by UUID, each with a color and an end tick,
 * and separately picks a default glow color for any entity. addGlow writes or replaces an entry,
 * and tick must be called regularly to remove entries whose end tick has arrived. tick clears the
 * whole table when client.field_1687 is null, and onEntityLeave and clear remove entries early.
 * getGlowColorForEntity is static and does not touch the table: it tries type checks first, then
 * falls back to keyword matching on the class name.
 */
package net.galdelix.client.glow;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_124;
import net.minecraft.class_1296;
import net.minecraft.class_1297;
import net.minecraft.class_1321;
import net.minecraft.class_1429;
import net.minecraft.class_1588;
import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_5354;

public class GlowManager {
    private static final GlowManager INSTANCE = new GlowManager();
    /**
     * A ConcurrentHashMap, so lookups and the removeIf sweep in tick can run without external
     * locking; a second addGlow for the same UUID replaces the first entry.
     */
    private final Map<UUID, GlowData> glows = new ConcurrentHashMap<>();

    private GlowManager() {
    }

    public static GlowManager getInstance() {
        return INSTANCE;
    }

    public void addGlow(UUID entityUuid, class_124 color, long expirationTick) {
        glows.put(entityUuid, new GlowData(color, expirationTick));
    }

    /**
     * Reports only whether an entry exists. An entry past its end tick still counts as glowing
     * until the next tick call removes it.
     */
    public boolean isGlowing(UUID entityUuid) {
        return glows.containsKey(entityUuid);
    }

    /**
     * Returns null when the UUID has no entry, so callers must handle a missing color.
     */
    public class_124 getGlowColor(UUID entityUuid) {
        GlowData data = glows.get(entityUuid);
        return data != null ? data.color() : null;
    }

    public void tick(class_310 client) {
        if (client.field_1687 == null) {
            glows.clear();
            return;
        }
        
        long currentTick = client.field_1687.method_8510();
        // An entry is removed on the tick equal to its end tick. For example, expirationTick 200
        // survives at tick 199 and is dropped at tick 200; an end tick already in the past is
        // dropped on the next call.
        glows.values().removeIf(data -> currentTick >= data.expirationTick());
    }

    public void onEntityLeave(class_1297 entity) {
        glows.remove(entity.method_5667());
    }

    public void clear() {
        glows.clear();
    }

    /**
     * The order of checks decides ties: type checks run before name matching, and within name
     * matching the titan test runs first, then the hostile keywords, then the passive keywords.
     * For example, a name containing both "zombie" and "horse" gets the hostile color, because
     * that list is tested first.
     */
    public static class_124 getGlowColorForEntity(class_1297 entity) {
        if (entity instanceof class_1657) {
            return class_124.field_1054;
        }
        
        if (entity instanceof class_1588) {
            return class_124.field_1061;
        }
        
        if (entity instanceof class_1429 || entity instanceof class_1321 || entity instanceof class_1296) {
            return class_124.field_1060;
        }
        
        if (entity instanceof class_5354) {
            return class_124.field_1065;
        }

        // Modded entities are classified by keywords in their class name
        String className = entity.getClass().getName().toLowerCase();
        
        if (isTitanEntity(className)) {
            return class_124.field_1061;
        }
        
        if (className.contains("monster") || className.contains("hostile") || className.contains("enemy") ||
            className.contains("zombie") || className.contains("skeleton") || className.contains("creeper") ||
            className.contains("spider") || className.contains("witch") || className.contains("pillager") ||
            className.contains("vindicator") || className.contains("evoker") || className.contains("vex") ||
            className.contains("ravager") || className.contains("phantom") || className.contains("blaze") ||
            className.contains("ghast") || className.contains("enderman") || className.contains("endermite") ||
            className.contains("shulker") || className.contains("silverfish") || className.contains("slime") ||
            className.contains("magma") || className.contains("hoglin") || className.contains("zoglin") ||
            className.contains("warden") || className.contains("piglin_brute")) {
            return class_124.field_1061;
        }
        
        if (className.contains("animal") || className.contains("passive") ||
            className.contains("cow") || className.contains("pig") || className.contains("sheep") ||
            className.contains("chicken") || className.contains("rabbit") || className.contains("horse") ||
            className.contains("donkey") || className.contains("mule") || className.contains("llama") ||
            className.contains("trader_llama") || className.contains("wolf") || className.contains("cat") ||
            className.contains("parrot") || className.contains("fox") || className.contains("bee") ||
            className.contains("goat") || className.contains("axolotl") || className.contains("frog") ||
            className.contains("tadpole") || className.contains("allay") || className.contains("sniffer") ||
            className.contains("panda") || className.contains("polar_bear") || className.contains("ocelot") ||
            className.contains("mushroom") || className.contains("strider")) {
            return class_124.field_1060;
        }
        
        // Fallback color for anything that matched no type and no keyword.
        return class_124.field_1068;
    }
    
    /**
     * Accepts a lowercased fully qualified class name. It requires "titan", then rejects any
     * exclusion, then accepts a known pattern, and finally accepts any name that still contains
     * "entity".
     */
    private static boolean isTitanEntity(String className) {
        if (!className.contains("titan")) {
            return false;
        }
        
        // Exclusions are tested before the valid patterns, so a name matching both is rejected.
        String[] exclusions = {
            "titanpower", "titanshift", "titanbone", "titanmodel", "titanrenderer",
            "titaneye", "titan nape", "titanbeard", "titantropical", "titanparticle",
            "titanattacksound", "titandamagesource", "titandata", "titanability",
            "titanplayer", "titanrender", "titananim", "titanstate", "titanmanager",
            "titanscreen", "titanmenu", "titanui", "titanconfig", "titanutil",
            "beard", "tropical"
        };
        
        for (String exclusion : exclusions) {
            if (className.contains(exclusion)) {
                return false;
            }
        }
        
        String[] validTitanPatterns = {
            "titanentity", "colossaltitan", "attacktitan",
            "ogreshiftertitan", "triplettitan", "armoredtitan", "femaletitan",
            "warhammertitan", "smalltitan", "smalltitan2", "sadtitan",
            "yellowtitan", "crawlertitan", "fritztitan", "ogretitan",
            "beasttitan", "skeletontitan", "abnormaltitan", "conniefather"
        };
        
        for (String pattern : validTitanPatterns) {
            if (className.contains(pattern)) {
                return true;
            }
        }
        
        // Because the name includes the package, this also accepts classes whose package path
        // contains "entity". For example, "com.example.entity.titanfoo" reaches this point and
        // returns true.
        if (className.contains("entity")) {
            return true;
        }
        
        return false;
    }
}
