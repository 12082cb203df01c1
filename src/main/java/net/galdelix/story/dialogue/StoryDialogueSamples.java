/*
 * Holds three sample conversations and the speakers they use. Each conversation is built by adding
 * nodes to a DialogueConversation builder and calling build(). A line node names the id of the
 * node after it. A choice node lists choices, and each choice names the id of the node it leads
 * to. Some final nodes and choices pass null instead of an id. forSpeaker picks one of the three
 * conversations from a short name.
 */
package net.galdelix.story.dialogue;

import java.util.Locale;

import net.minecraft.class_2561;
import net.minecraft.class_2960;

public final class StoryDialogueSamples {
    /**
     * Shared speaker constants used by every node in this class. Each one gives an id, a display
     * name, a subtitle, a texture file name, an accent colour as a six-digit hex int, and a
     * one-character sigil.
     */
    public static final DialogueSpeaker EREN = speaker(
        "eren_child",
        "EREN",
        "The restless firebrand",
        "eren_child.png",
        0xC96B42,
        "◆"
    );
    public static final DialogueSpeaker MIKASA = speaker(
        "mikasa_child",
        "MIKASA",
        "The quiet guardian",
        "mikasa_child.png",
        0xB94B59,
        "◇"
    );
    public static final DialogueSpeaker ARMIN = speaker(
        "armin_child",
        "ARMIN",
        "The curious dreamer",
        "armin_child.png",
        0xD1A85C,
        "✦"
    );

    private StoryDialogueSamples() {
    }

    /**
     * Lower-cases the name with Locale.ROOT, so "Mikasa" and "MIKASA" both give mikasa(). Only the
     * exact short names "mikasa" and "armin" pick their own conversation; anything else, including
     * "eren", "armin_child" or an empty string, gives eren(). A null id throws
     * NullPointerException from toLowerCase.
     */
    public static DialogueConversation forSpeaker(String speakerId) {
        return switch (speakerId.toLowerCase(Locale.ROOT)) {
            case "mikasa" -> mikasa();
            case "armin" -> armin();
            default -> eren();
        };
    }

    /**
     * Starts with "hello", a line that leads to a three-way choice. The "outside" and "what"
     * choices both lead to "outside_world", then to "dream". The "later" choice has no target.
     */
    public static DialogueConversation eren() {
        return DialogueConversation.builder("test_eren")
            .add(DialogueNode.line(
                "hello",
                EREN,
                text("Hey! You're finally here."),
                "player_question"
            ))
            .add(DialogueNode.choice(
                "player_question",
                EREN,
                text("Armin was talking about something interesting again."),
                new DialogueChoice("outside", text("About the outside world?"), "outside_world"),
                new DialogueChoice("what", text("What did he say?"), "outside_world"),
                new DialogueChoice("later", text("Let's talk later."), null)
            ))
            .add(DialogueNode.line(
                "outside_world",
                EREN,
                text("Yeah! He says there's a lot more out there than we know."),
                "dream"
            ))
            .add(DialogueNode.line(
                "dream",
                EREN,
                text("I want to see it someday."),
                null
            ))
            .build();
    }

    /**
     * Both the "armin" and "help" choices lead to "find_them", while "unsure" leads to "careful".
     * Each of those two lines ends the chain with null.
     */
    public static DialogueConversation mikasa() {
        return DialogueConversation.builder("test_mikasa")
            .add(DialogueNode.line(
                "hello",
                MIKASA,
                text("You're here."),
                "looking"
            ))
            .add(DialogueNode.choice(
                "looking",
                MIKASA,
                text("I'm looking for Eren."),
                new DialogueChoice("armin", text("He was talking to Armin."), "find_them"),
                new DialogueChoice("help", text("I'll help you look."), "find_them"),
                new DialogueChoice("unsure", text("I haven't seen him."), "careful")
            ))
            .add(DialogueNode.line(
                "find_them",
                MIKASA,
                text("Then we should probably find them."),
                null
            ))
            .add(DialogueNode.line(
                "careful",
                MIKASA,
                text("All right. Be careful out there."),
                null
            ))
            .build();
    }

    /**
     * Unlike the other two conversations, the first node added here is a choice. All three answers
     * lead to the same node, "world".
     */
    public static DialogueConversation armin() {
        return DialogueConversation.builder("test_armin")
            .add(DialogueNode.choice(
                "walls",
                ARMIN,
                text("Have you ever wondered what's beyond the Walls?"),
                new DialogueChoice("always", text("All the time."), "world"),
                new DialogueChoice("sometimes", text("Sometimes. What do you think is there?"), "world"),
                new DialogueChoice("never", text("Not really."), "world")
            ))
            .add(DialogueNode.line(
                "world",
                ARMIN,
                text("There are oceans, deserts, forests... an entire world outside."),
                "hope"
            ))
            .add(DialogueNode.line(
                "hope",
                ARMIN,
                text("Maybe we'll see it someday. I really hope so."),
                null
            ))
            .build();
    }

    /**
     * Builds the texture location in the "galdelix" namespace under "textures/entity/". For
     * example, "eren_child.png" becomes the path "textures/entity/eren_child.png". Name and
     * subtitle go through the same class_2561.method_43470 call as text().
     */
    private static DialogueSpeaker speaker(
        String id,
        String name,
        String subtitle,
        String texture,
        int accentColor,
        String sigil
    ) {
        return new DialogueSpeaker(
            id,
            class_2561.method_43470(name),
            class_2561.method_43470(subtitle),
            class_2960.method_60655("galdelix", "textures/entity/" + texture),
            accentColor,
            sigil
        );
    }

    private static class_2561 text(String text) {
        return class_2561.method_43470(text);
    }
}
