/*
 * Builds one fixed dialogue graph for a first meeting: spoken lines, two free-text inputs and a
 * three-way choice whose branches all rejoin at "outside_world". Each NPC view from
 * StoryNpcDialogueContext feeds helper methods that pick wording from friendship, trust, respect
 * or mood. The node ids and links never change, only the text. Later lines contain {player_name},
 * which matches the id of the first DialogueInput.
 */
package net.galdelix.story;

import net.minecraft.class_2561;
import net.galdelix.story.dialogue.DialogueChoice;
import net.galdelix.story.dialogue.DialogueConversation;
import net.galdelix.story.dialogue.DialogueInput;
import net.galdelix.story.dialogue.DialogueNode;
import net.galdelix.story.dialogue.StoryDialogueSamples;
import net.galdelix.story.npc.StoryNpcDialogueContext;
import net.galdelix.story.npc.StoryNpcMood;

/** First meetings for Eren, Mikasa, and Armin. Greetings change with relationship and mood. */
public final class StoryMeetingDialogue {
    public static final String ID = "shiganshina_first_meeting";

    /**
     * The class has only static members and is never instantiated.
     */
    private StoryMeetingDialogue() {
    }

    /**
     * Uses StoryNpcDialogueContext.defaults(), so the wording depends on whatever values those
     * defaults hold.
     */
    public static DialogueConversation create() {
        return create(StoryNpcDialogueContext.defaults());
    }

    public static DialogueConversation create(StoryNpcDialogueContext context) {
        // Views are looked up by the string ids "eren", "mikasa" and "armin".
        StoryNpcDialogueContext.View eren = context.npc("eren");
        StoryNpcDialogueContext.View mikasa = context.npc("mikasa");
        StoryNpcDialogueContext.View armin = context.npc("armin");
        // Each node names the id of its successor, and choices name one per option. The three
        // choice branches run one or two lines and then converge on "outside_world". The chain
        // ends at "eren_goodbye", whose successor is null.
        return DialogueConversation.builder(ID)
                .participants(StoryDialogueSamples.EREN, StoryDialogueSamples.MIKASA, StoryDialogueSamples.ARMIN)
                .add(DialogueNode.line("eren_welcome", StoryDialogueSamples.EREN, text(erenWelcome(eren)), "mikasa_check"))
                .add(DialogueNode.line("mikasa_check", StoryDialogueSamples.MIKASA, text(mikasaWarning(mikasa)), "ask_name"))
                .add(DialogueNode.input("ask_name", StoryDialogueSamples.ARMIN, text(arminAsksName(armin)),
                        new DialogueInput("player_name", text("YOUR NAME"), text("Type your name..."), 32, "friends")))
                .add(DialogueNode.choice("friends", StoryDialogueSamples.EREN, text(erenFriendshipQuestion(eren)),
                        new DialogueChoice("gladly", text("Of course."), "eren_gladly"),
                        new DialogueChoice("honest", text("I'd like that."), "mikasa_honest"),
                        new DialogueChoice("reserved", text("If you'll have me."), "armin_reserved")))
                .add(DialogueNode.line("eren_gladly", StoryDialogueSamples.EREN, text(
                        "Good! Then it's settled. If you have a dream, we'll hear it—and we'll remember it."), "mikasa_after_gladly"))
                .add(DialogueNode.line("mikasa_after_gladly", StoryDialogueSamples.MIKASA, text(
                        "Eren decides quickly. I don't. But... you seem sincere."), "outside_world"))
                .add(DialogueNode.line("mikasa_honest", StoryDialogueSamples.MIKASA, text(
                        "An honest answer. That's better than pretending. You can stay with us."), "outside_world"))
                .add(DialogueNode.line("armin_reserved", StoryDialogueSamples.ARMIN, text(
                        "You don't have to prove anything right away. Friendships can begin quietly."), "outside_world"))
                .add(DialogueNode.line("outside_world", StoryDialogueSamples.ARMIN, text(arminOutsideWorld(armin)), "ask_dream"))
                .add(DialogueNode.input("ask_dream", StoryDialogueSamples.ARMIN, text(arminAsksDream(armin)),
                        new DialogueInput("player_dream", text("YOUR DREAM"), text("What do you want most?"), 120, "eren_promise")))
                .add(DialogueNode.line("eren_promise", StoryDialogueSamples.EREN, text(erenPromise(eren)), "leave"))
                .add(DialogueNode.line("leave", StoryDialogueSamples.MIKASA, text(mikasaDeparture(mikasa)), "goodbye"))
                .add(DialogueNode.line("goodbye", StoryDialogueSamples.ARMIN, text(arminGoodbye(armin)), "eren_goodbye"))
                .add(DialogueNode.line("eren_goodbye", StoryDialogueSamples.EREN, text(erenGoodbye(eren)), null))
                .build();
    }

    /**
     * The friendship check runs before the mood switch, so friendship 60 with mood ANGRY still
     * gets the first line.
     */
    private static String erenWelcome(StoryNpcDialogueContext.View eren) {
        if (eren.friendship() >= 50) {
            return "There you are! I knew you'd find us. Mikasa and Armin are here too.";
        }
        return switch (eren.mood()) {
            case EXCITED, INSPIRED -> "Hey! You actually made it! I'm Eren. These are Mikasa and Armin.";
            case GUARDED, ANGRY, HURT -> "You found us. I'm Eren. That's Mikasa, and the blond one is Armin.";
            default -> "Hey! You actually found us. I'm Eren. These are Mikasa and Armin.";
        };
    }

    /**
     * Trust of 50 or more overrides every mood; WARM, PROTECTIVE and WORRIED change the wording
     * only below that.
     */
    private static String mikasaWarning(StoryNpcDialogueContext.View mikasa) {
        if (mikasa.trust() >= 50) {
            return "You came alone again. Stay where I can see you; these alleys aren't safe.";
        }
        return switch (mikasa.mood()) {
            case WARM -> "You came all this way alone? I'm glad you're safe. Be careful in these alleys.";
            case PROTECTIVE, WORRIED -> "Alone? Don't do that again. These alleys aren't safe.";
            default -> "You came all this way alone? You should be more careful around the alleys.";
        };
    }

    /**
     * The friendship threshold here is 25, lower than the 50 Eren's welcome requires.
     */
    private static String arminAsksName(StoryNpcDialogueContext.View armin) {
        if (armin.friendship() >= 25) {
            return "I remember you—but I want to hear what you prefer to be called.";
        }
        return switch (armin.mood()) {
            case EXCITED, CURIOUS -> "I don't think we've met before. What's your name? I'd like to remember it.";
            case GUARDED -> "We haven't seen you here before. May I ask your name?";
            default -> "We haven't seen you around before. What's your name?";
        };
    }

    /**
     * This node follows "ask_name", so the {player_name} token refers to an input the player has
     * already been asked for.
     */
    private static String erenFriendshipQuestion(StoryNpcDialogueContext.View eren) {
        if (eren.friendship() >= 25) {
            return "Good, {player_name}. We're already friends as far as I'm concerned. You agree, right?";
        }
        return "Good, {player_name}. Then you're not a stranger anymore. Want to be friends?";
    }

    /**
     * Either condition alone is enough for the longer line.
     */
    private static String arminOutsideWorld(StoryNpcDialogueContext.View armin) {
        if (armin.mood() == StoryNpcMood.INSPIRED || armin.respect() >= 50) {
            return "We were imagining the world beyond the Walls—the oceans, deserts, and distant lands no one here has seen.";
        }
        return "We were talking about the world beyond the Walls. The places nobody here has seen.";
    }

    /**
     * Only trust matters here; mood is not consulted.
     */
    private static String arminAsksDream(StoryNpcDialogueContext.View armin) {
        if (armin.trust() >= 50) {
            return "You can tell me honestly. What dream keeps pulling you forward?";
        }
        return "Everyone should have something that pulls them forward. What's your dream?";
    }

    /**
     * Respect of 50 or more selects the stronger promise.
     */
    private static String erenPromise(StoryNpcDialogueContext.View eren) {
        if (eren.respect() >= 50) {
            return "That's a dream worth fighting for. Don't let anyone—not even these Walls—decide how far you can go.";
        }
        return "That's a real dream. Don't let these Walls decide how far you can go.";
    }

    /**
     * A PROTECTIVE mood gives the same line as friendship of 25 or more.
     */
    private static String mikasaDeparture(StoryNpcDialogueContext.View mikasa) {
        if (mikasa.mood() == StoryNpcMood.PROTECTIVE || mikasa.friendship() >= 25) {
            return "It's getting late. We leave together—and everyone gets home safely.";
        }
        return "It's getting late. We should head back before someone comes looking for us.";
    }

    /**
     * The token appears in both variants, so the name input feeds this line on every path.
     */
    private static String arminGoodbye(StoryNpcDialogueContext.View armin) {
        if (armin.friendship() >= 25) {
            return "We'll meet again, {player_name}. I'll keep the book safe so we can read it together.";
        }
        return "We'll meet again, {player_name}. Next time, I'll show you the book I was talking about.";
    }

    /**
     * A WARM mood or friendship of 25 or more adds "friend".
     */
    private static String erenGoodbye(StoryNpcDialogueContext.View eren) {
        if (eren.mood() == StoryNpcMood.WARM || eren.friendship() >= 25) {
            return "Come on, friend! And don't you dare give up on that dream.";
        }
        return "Come on! And don't forget that dream of yours.";
    }

    /**
     * Every node text, input label and choice label passes through here as a literal string.
     */
    private static class_2561 text(String value) {
        return class_2561.method_43470(value);
    }
}
