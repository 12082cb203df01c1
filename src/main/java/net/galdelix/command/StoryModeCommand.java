package net.galdelix.command;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.galdelix.story.StoryModeManager;

/**
 * Commands for Story Mode.
 * 
 * <p>Registers:</p>
 * <ul>
 *   <li>{@code /startstorymode} - Start the full story mode</li>
 *   <li>{@code /startstorymode invasion} - Preview the invasion</li>
 *   <li>{@code /startstorymode rescue} - Preview the rescue</li>
 * </ul>
 * 
 * @see StoryModeManager
 */
public final class StoryModeCommand {
    
    private StoryModeCommand() {
        // Utility class
    }

    /**
     * Registers the story mode command.
     * 
     * @param dispatcher The command dispatcher
     */
    public static void registerStandalone(CommandDispatcher<class_2168> dispatcher) {
        // Registered at the dispatcher root, so it is typed as /startstorymode, not under
        // /galdelix.
        dispatcher.register(class_2170.method_9247("startstorymode")
                .requires(class_2168::method_43737)
                .then(class_2170.method_9247("invasion")
                        .executes(ctx -> StoryModeManager.startInvasionPreview(ctx.getSource().method_9207()) ? 1 : 0))
                .then(class_2170.method_9247("rescue")
                        .executes(ctx -> StoryModeManager.startRescuePreview(ctx.getSource().method_9207()) ? 1 : 0))
                .executes(ctx -> StoryModeManager.start(ctx.getSource().method_9207()) ? 1 : 0));
    }
}
