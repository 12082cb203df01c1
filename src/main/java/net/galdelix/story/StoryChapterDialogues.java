/*
 * Builds the short scripted conversations for one story chapter, each selected by a public id
 * constant and personalized with the player's name. create picks the builder method, and each
 * builder assembles a linear chain of nodes in which every node names the next node's id and the
 * last one passes null. Fixed speakers are shared static instances, while the player's own speaker
 * is rebuilt on each call from the given name. A new conversation object is built on every call,
 * with the name already written into its lines.
 */
package net.galdelix.story;

import java.util.Locale;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.galdelix.story.dialogue.DialogueConversation;
import net.galdelix.story.dialogue.DialogueNode;
import net.galdelix.story.dialogue.DialogueSpeaker;
import net.galdelix.story.dialogue.StoryDialogueSamples;

public final class StoryChapterDialogues {
    /**
     * Each id is both a create switch label and the id passed to its builder, so changing a value
     * changes both places at once.
     */
    public static final String RESCUE_PLEA_ID = "shiganshina_rescue_plea";
    public static final String RESCUE_HANDOFF_ID = "shiganshina_rescue_handoff";
    public static final String ARMIN_REUNION_ID = "shiganshina_armin_reunion";
    public static final String CARLA_FAREWELL_ID = "shiganshina_carla_farewell";
    public static final String HANNES_ARRIVAL_ID = "shiganshina_hannes_arrival";
    /**
     * Texture locations for the speaker portraits; STEVE is reused by the soldier, Hannes and the
     * player.
     */
    private static final class_2960 STEVE = class_2960.method_60656("textures/entity/player/wide/steve.png");
    private static final class_2960 ALEX = class_2960.method_60656("textures/entity/player/slim/alex.png");
    private static final class_2960 VILLAGER = class_2960.method_60656("textures/entity/villager/villager.png");

    /**
     * Constructor arguments in order: a speaker id, a name text, a subtitle text, a texture, a
     * color and a one-character glyph.
     */
    private static final DialogueSpeaker SURVIVOR = new DialogueSpeaker(
            "rescued_civilian",
            text("CIVILIAN"),
            text("Terrified survivor"),
            VILLAGER,
            0xC8A574,
            "!");
    private static final DialogueSpeaker SOLDIER = new DialogueSpeaker(
            "mounted_garrison_soldier",
            text("GARRISON SOLDIER"),
            text("Evacuation detail"),
            STEVE,
            0xA98E67,
            "⚔");
    private static final DialogueSpeaker CARLA = new DialogueSpeaker(
            "carla_yeager",
            text("CARLA"),
            text("A mother who will not abandon her children"),
            ALEX,
            0xD58B72,
            "♥");
    private static final DialogueSpeaker HANNES = new DialogueSpeaker(
            "hannes",
            text("HANNES"),
            text("Garrison soldier"),
            STEVE,
            0xA87A4F,
            "⚔");

    private StoryChapterDialogues() {
    }

    /**
     * A null or blank name becomes You; for example create(ARMIN_REUNION_ID, "  ") yields a first
     * line reading You! You're alive! and a player speaker named YOU. Any id outside the five
     * constants throws IllegalArgumentException, so callers must pass one of them.
     */
    public static DialogueConversation create(String id, String playerName) {
        String safeName = playerName == null || playerName.isBlank() ? "You" : playerName;
        return switch (id) {
            case RESCUE_PLEA_ID -> rescuePlea(safeName);
            case RESCUE_HANDOFF_ID -> rescueHandoff(safeName);
            case ARMIN_REUNION_ID -> arminReunion(safeName);
            case CARLA_FAREWELL_ID -> carlaFarewell(safeName);
            case HANNES_ARRIVAL_ID -> hannesArrival(safeName);
            default -> throw new IllegalArgumentException("Unknown chapter dialogue: " + id);
        };
    }

    private static DialogueConversation rescuePlea(String playerName) {
        DialogueSpeaker player = player(playerName);
        // The chain runs plea, promise, route; route passes null for the next id, so it is the
        // final line.
        return DialogueConversation.builder(RESCUE_PLEA_ID)
                .participants(SURVIVOR, player)
                .add(DialogueNode.line("plea", SURVIVOR,
                        text("Please! That Titan got him. Don't fight it—it's distracted. Just get us away!"),
                        "promise"))
                .add(DialogueNode.line("promise", player,
                        text("Stay close. We'll move quietly while it's distracted."),
                        "route"))
                .add(DialogueNode.line("route", SURVIVOR,
                        text("There's a mounted soldier near the inner road. Please—don't leave us."),
                        null))
                .build();
    }

    private static DialogueConversation rescueHandoff(String playerName) {
        DialogueSpeaker player = player(playerName);
        // The player's name is written into the survivor's thanks line when the node is built, so
        // a later name change only shows after create is called again.
        return DialogueConversation.builder(RESCUE_HANDOFF_ID)
                .participants(SOLDIER, SURVIVOR, player)
                .add(DialogueNode.line("count", SOLDIER,
                        text("Three civilians? You did well getting them this far."),
                        "thanks"))
                .add(DialogueNode.line("thanks", SURVIVOR,
                        text(playerName + " saved our lives. We never would have made it alone."),
                        "orders"))
                .add(DialogueNode.line("orders", SOLDIER,
                        text("I'll take them from here. Get clear of this district—now."),
                        null))
                .build();
    }

    private static DialogueConversation arminReunion(String playerName) {
        DialogueSpeaker player = player(playerName);
        // Armin, Eren and Mikasa speakers come from StoryDialogueSamples rather than being defined
        // here, so changes there affect these conversations too.
        return DialogueConversation.builder(ARMIN_REUNION_ID)
                .participants(StoryDialogueSamples.ARMIN, player)
                .add(DialogueNode.line("alive", StoryDialogueSamples.ARMIN,
                        text(playerName + "! You're alive!"),
                        "where"))
                .add(DialogueNode.line("where", player,
                        text("Where are Eren and Mikasa?"),
                        "house"))
                .add(DialogueNode.line("house", StoryDialogueSamples.ARMIN,
                        text("They went toward Eren's house!"),
                        null))
                .build();
    }

    private static DialogueConversation carlaFarewell(String playerName) {
        DialogueSpeaker player = player(playerName);
        // Four participants and six nodes; the chain passes through Eren, Carla, Mikasa, Carla
        // again and the player before ending on carla_final.
        return DialogueConversation.builder(CARLA_FAREWELL_ID)
                .participants(StoryDialogueSamples.EREN, StoryDialogueSamples.MIKASA, CARLA, player)
                .add(DialogueNode.line("eren_pull", StoryDialogueSamples.EREN,
                        text("Mom! Keep trying—I can get you out!"),
                        "carla_stop"))
                .add(DialogueNode.line("carla_stop", CARLA,
                        text("Eren, stop. The house is going to come down."),
                        "mikasa_help"))
                .add(DialogueNode.line("mikasa_help", StoryDialogueSamples.MIKASA,
                        text("We need help. Please."),
                        "carla_player"))
                .add(DialogueNode.line("carla_player", CARLA,
                        text(playerName + "... you need to go with them. Stay together."),
                        "player_refuses"))
                .add(DialogueNode.line("player_refuses", player,
                        text("I'm not leaving you here."),
                        "carla_final"))
                .add(DialogueNode.line("carla_final", CARLA,
                        text("You are. Keep them alive. That's how you help me."),
                        null))
                .build();
    }

    private static DialogueConversation hannesArrival(String playerName) {
        // No player speaker is built here: the player appears only by name inside Hannes's first
        // line, and Mikasa is addressed in that line but is not a participant.
        return DialogueConversation.builder(HANNES_ARRIVAL_ID)
                .participants(HANNES, StoryDialogueSamples.EREN, CARLA)
                .add(DialogueNode.line("move", HANNES,
                        text("Eren! Mikasa! " + playerName + "! Move!"),
                        "eren_refuses"))
                .add(DialogueNode.line("eren_refuses", StoryDialogueSamples.EREN,
                        text("No! My mom is still trapped!"),
                        "carla_order"))
                .add(DialogueNode.line("carla_order", CARLA,
                        text("Hannes, take them. Please."),
                        "evacuate"))
                .add(DialogueNode.line("evacuate", HANNES,
                        text("I'm getting all of you out of here. Now!"),
                        null))
                .build();
    }

    /**
     * Each call builds a fresh speaker with the fixed id story_player, so only the displayed name
     * differs between players; Locale.ROOT keeps the uppercasing independent of the default
     * locale, e.g. Armin becomes ARMIN everywhere.
     */
    private static DialogueSpeaker player(String playerName) {
        return new DialogueSpeaker(
                "story_player",
                text(playerName.toUpperCase(Locale.ROOT)),
                text("You"),
                STEVE,
                0x7EA7C4,
                "◆");
    }

    /**
     * Every name, subtitle and spoken line in this class is turned into a text component through
     * this helper via class_2561.method_43470.
     */
    private static class_2561 text(String value) {
        return class_2561.method_43470(value);
    }
}
