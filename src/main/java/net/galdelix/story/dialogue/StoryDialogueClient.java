/*
 * Registers a client command that opens sample conversations, and opens dialogue screens on the
 * client thread. When a different screen is showing, the request is held as a single pending open.
 * An end-of-tick callback shows that request once no screen is open, or drops it after 1500 ms or
 * when a dialogue screen has appeared. At most one request is pending, and a newer one replaces
 * it.
 */
package net.galdelix.story.dialogue;

import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.List;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_2172;
import net.minecraft.class_310;

/** Registers the dialogue command and opens dialogue screens, deferring while another screen is open. */
public final class StoryDialogueClient {
    /**
     * Age in milliseconds after which a pending open is dropped instead of shown.
     */
    private static final long PENDING_OPEN_LIFETIME_MS = 1_500L;

    private static boolean initialized;
    /**
     * The single deferred request; open writes it and the tick callback reads and clears it, both
     * on the client thread.
     */
    private static PendingOpen pendingOpen;

    private StoryDialogueClient() {}

    public static void initialize() {
        if (initialized) return;
        initialized = true;

        // Without an argument the command opens the eren sample; with a word argument it passes
        // that word to forSpeaker and suggests three names.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> dispatcher.register(
                ClientCommandManager.literal("storydialogue")
                        .executes(context -> {
                            open(StoryDialogueSamples.eren());
                            return 1;
                        })
                        .then(ClientCommandManager.argument("character", StringArgumentType.word())
                                .suggests((context, builder) -> class_2172.method_9265(List.of("eren", "mikasa", "armin"), builder))
                                .executes(context -> {
                                    open(StoryDialogueSamples.forSpeaker(StringArgumentType.getString(context, "character")));
                                    return 1;
                                })
                        )
        ));

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Read once into a local so the checks and the opening use the same request.
            PendingOpen pending = pendingOpen;
            if (pending == null) return;
            // A request that has expired, or that finds a dialogue screen already showing, is
            // dropped without opening.
            if (System.currentTimeMillis() - pending.requestedAtMs() > PENDING_OPEN_LIFETIME_MS
                    || client.field_1755 instanceof InteractiveDialogueScreen) {
                pendingOpen = null;
                return;
            }
            // While any other screen stays open, the request stays pending for a later tick.
            if (client.field_1755 == null) {
                pendingOpen = null;
                client.method_1507(new InteractiveDialogueScreen(pending.conversation(), pending.listener()));
            }
        });
    }

    public static void open(DialogueConversation conversation) {
        open(conversation, DialogueScreenListener.NONE);
    }

    /**
     * The decision runs on the client thread through execute: an open dialogue screen makes the
     * call do nothing, another screen defers it, and with no screen it opens at once.
     */
    public static void open(DialogueConversation conversation, DialogueScreenListener listener) {
        class_310 minecraft = class_310.method_1551();
        minecraft.execute(() -> {
            if (minecraft.field_1755 instanceof InteractiveDialogueScreen) return;
            if (minecraft.field_1755 != null) {
                // Overwrites any earlier pending request, so only the latest one can open.
                pendingOpen = new PendingOpen(conversation, listener, System.currentTimeMillis());
                return;
            }
            minecraft.method_1507(new InteractiveDialogueScreen(conversation, listener));
        });
    }

    /**
     * Keeps the request time so the tick callback can measure its age.
     */
    private record PendingOpen(DialogueConversation conversation, DialogueScreenListener listener, long requestedAtMs) {
    }
}
