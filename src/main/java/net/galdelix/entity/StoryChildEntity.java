/*
 * A story NPC mob that plays one of three child characters; the character, an owning player's UUID
 * and a mood ordinal are synced through tracked data. configure sets the character, owner, default
 * mood from the NPC registry, a home with a per-character wander radius, movement speed and a
 * visible name. Each server tick, while a home is set, the mob is sent back when it is more than
 * 12 blocks away. beginDeparture clears the home so it stops returning. Saving and loading keep
 * character, mood, owner and home, with bad values falling back to defaults.
 */
package net.galdelix.entity;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1314;
import net.minecraft.class_1324;
import net.minecraft.class_1347;
import net.minecraft.class_1361;
import net.minecraft.class_1376;
import net.minecraft.class_1394;
import net.minecraft.class_1409;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_4255;
import net.minecraft.class_5132;
import net.minecraft.class_5134;
import net.galdelix.story.npc.StoryNpcMood;
import net.galdelix.story.npc.StoryNpcProfile;
import net.galdelix.story.npc.StoryNpcRegistry;

public final class StoryChildEntity extends class_1314 {
    private static final class_2940<Integer> CHARACTER =
            class_2945.method_12791(StoryChildEntity.class, class_2943.field_13327);
    private static final class_2940<Optional<UUID>> STORY_OWNER =
            class_2945.method_12791(StoryChildEntity.class, class_2943.field_13313);
    private static final class_2940<Integer> MOOD =
            class_2945.method_12791(StoryChildEntity.class, class_2943.field_13327);

    /**
     * Server-side only and not synced; the origin position doubles as the value for no home.
     */
    private class_2338 home = class_2338.field_10980;

    public StoryChildEntity(class_1299<? extends StoryChildEntity> type, class_1937 level) {
        super((class_1299) type, level);
        this.method_5971();
        this.method_5684(true);
        if (this.method_5942() instanceof class_1409 navigation) {
            navigation.method_6363(true);
            navigation.method_35139(true);
        }
    }

    public static class_5132.class_5133 createAttributes() {
        // Base stats: 20 max health, 0.23 movement speed and a follow range of 24, before
        // configure overrides the speed per character.
        return class_1308.method_26828()
                .method_26868(class_5134.field_23716, 20.0D)
                .method_26868(class_5134.field_23719, 0.23D)
                .method_26868(class_5134.field_23717, 24.0D);
    }

    /**
     * Lower numbers run first: goal 0 is most urgent and goal 7 least.
     */
    protected void method_5959() {
        this.field_6201.method_6277(0, new class_1347(this));
        this.field_6201.method_6277(1, new class_4255(this, true));
        this.field_6201.method_6277(5, new class_1394(this, 0.72D, 0.002F));
        this.field_6201.method_6277(6, new class_1361(this, class_1657.class, 7.0F));
        this.field_6201.method_6277(7, new class_1376(this));
    }

    /**
     * Call this once after spawning; without it the mob keeps the EREN defaults, has no owner and
     * no home, and never returns anywhere.
     */
    public void configure(Character character, UUID ownerUuid, class_2338 home) {
        this.field_6011.method_12778(CHARACTER, character.ordinal());
        this.field_6011.method_12778(STORY_OWNER, Optional.of(ownerUuid));
        this.field_6011.method_12778(MOOD, StoryNpcRegistry.profile(character.npcId()).defaultMood().ordinal());
        // Stores an immutable copy so a mutable position passed in cannot change the home later.
        this.home = home.method_10062();
        // The wander radius around home is 8 for EREN, 5 for MIKASA and 6 for ARMIN.
        this.method_18408(this.home, switch (character) {
            case EREN -> 8;
            case MIKASA -> 5;
            case ARMIN -> 6;
        });
        class_1324 speed = this.method_5996(class_5134.field_23719);
        if (speed != null) {
            speed.method_6192(switch (character) {
                case EREN -> 0.27D;
                case MIKASA -> 0.24D;
                case ARMIN -> 0.21D;
            });
        }
        this.method_5665(class_2561.method_43470(character.displayName()));
        this.method_5880(true);
    }

    public Character character() {
        return Character.fromOrdinal(this.field_6011.method_12789(CHARACTER));
    }

    public UUID storyOwner() {
        return this.field_6011.method_12789(STORY_OWNER).orElse(null);
    }

    public class_2338 home() {
        return home;
    }

    public StoryNpcMood mood() {
        // floorMod keeps any synced ordinal inside the enum's range, so an out-of-range value
        // wraps instead of throwing.
        return StoryNpcMood.values()[Math.floorMod(this.field_6011.method_12789(MOOD), StoryNpcMood.values().length)];
    }

    public void setMood(StoryNpcMood mood) {
        this.field_6011.method_12778(MOOD, mood.ordinal());
    }

    public StoryNpcProfile.BehaviorStyle behaviorStyle() {
        return StoryNpcRegistry.profile(character().npcId()).behaviorStyle();
    }

    /**
     * Setting home to the origin turns off the return-home check in the tick method.
     */
    public void beginDeparture() {
        this.home = class_2338.field_10980;
        this.method_35055();
        this.method_5977(false);
    }

    @Override
    public void method_5773() {
        super.method_5773();
        // Returns only when the squared distance is over 144, meaning more than 12 blocks. The
        // target is the home block's horizontal center at its base height, and the check repeats
        // every tick while the mob stays out of range.
        if (!this.method_37908().method_8608() && !this.home.equals(class_2338.field_10980) && this.method_5649(home.method_10263() + 0.5D, home.method_10264(), home.method_10260() + 0.5D) > 144.0D) {
            this.method_5942().method_6337(home.method_10263() + 0.5D, home.method_10264(), home.method_10260() + 0.5D, 0.85D);
        }
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        super.method_5693(builder);
        // Defaults match EREN, so an unconfigured entity is consistent with fromOrdinal's
        // fallback.
        builder.method_56912(CHARACTER, Character.EREN.ordinal());
        builder.method_56912(STORY_OWNER, Optional.empty());
        builder.method_56912(MOOD, StoryNpcRegistry.profile("eren").defaultMood().ordinal());
    }

    @Override
    public void method_5652(class_2487 tag) {
        super.method_5652(tag);
        // The character is saved as an ordinal and the mood by name, so reordering moods does not
        // change saved moods.
        tag.method_10569("StoryCharacter", character().ordinal());
        tag.method_10582("StoryMood", mood().name());
        UUID owner = storyOwner();
        if (owner != null) {
            tag.method_25927("StoryOwner", owner);
        }
        tag.method_10569("StoryHomeX", home.method_10263());
        tag.method_10569("StoryHomeY", home.method_10264());
        tag.method_10569("StoryHomeZ", home.method_10260());
    }

    @Override
    public void method_5749(class_2487 tag) {
        super.method_5749(tag);
        // A missing tag reads as 0 and an out-of-range value falls back to EREN. The character
        // must be set before the next line because the default mood depends on it.
        this.field_6011.method_12778(CHARACTER, Character.fromOrdinal(tag.method_10550("StoryCharacter")).ordinal());
        StoryNpcMood defaultMood = StoryNpcRegistry.profile(character().npcId()).defaultMood();
        // An unknown or missing mood name falls back to the character's default mood.
        this.field_6011.method_12778(MOOD, StoryNpcMood.parse(tag.method_10558("StoryMood"), defaultMood).ordinal());
        // Without a saved owner the current value stays as it is, empty unless configure set it.
        if (tag.method_25928("StoryOwner")) {
            this.field_6011.method_12778(STORY_OWNER, Optional.of(tag.method_25926("StoryOwner")));
        }
        // Missing coordinates read as 0 and so mean no home. A loaded home always gets radius 6,
        // whatever the character.
        this.home = new class_2338(tag.method_10550("StoryHomeX"), tag.method_10550("StoryHomeY"), tag.method_10550("StoryHomeZ"));
        if (!this.home.equals(class_2338.field_10980)) {
            this.method_18408(home, 6);
        }
        this.method_5665(class_2561.method_43470(character().displayName()));
        this.method_5880(true);
    }

    public boolean method_5974(double distanceToClosestPlayer) {
        return false;
    }

    /**
     * Ordinals are synced and saved, so reordering or inserting constants changes which character
     * existing entities load as.
     */
    public enum Character {
        EREN("Eren", "eren_child.png", "eren"),
        MIKASA("Mikasa", "mikasa_child.png", "mikasa"),
        ARMIN("Armin", "armin_child.png", "armin");

        private final String displayName;
        private final String textureName;
        private final String npcId;

        Character(String displayName, String textureName, String npcId) {
            this.displayName = displayName;
            this.textureName = textureName;
            this.npcId = npcId;
        }

        public String displayName() {
            return displayName;
        }

        public String textureName() {
            return textureName;
        }

        public String npcId() {
            return npcId;
        }

        /**
         * Any ordinal outside the range yields EREN instead of throwing.
         */
        public static Character fromOrdinal(int ordinal) {
            Character[] values = values();
            return ordinal >= 0 && ordinal < values.length ? values[ordinal] : EREN;
        }
    }
}
