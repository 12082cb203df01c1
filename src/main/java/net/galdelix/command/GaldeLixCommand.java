package net.galdelix.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.class_2168;
import net.minecraft.class_2170;

/**
 * Main command registration for GaldeLix.
 * 
 * <p>Registers all subcommands under {@code /galdelix}, plus the standalone
 * stamina check and {@code /startstorymode} commands.</p>
 * 
 * @see SkillPointsCommand
 * @see MedicalCommand
 */
public final class GaldeLixCommand {
    
    private GaldeLixCommand() {
        // Utility class
    }

    /**
     * Registers all GaldeLix commands with the server.
     * 
     * @param dispatcher The command dispatcher
     */
    public static void register(CommandDispatcher<class_2168> dispatcher) {
        // Every subcommand must be attached to this builder before dispatcher.register below,
        // because Brigadier builds the node tree from the builder at that point.
        LiteralArgumentBuilder<class_2168> root = class_2170.method_9247("galdelix");
        
        // Register all subcommands
        FamilyCommand.register(root);
        SquadCommand.register(root);
        RankCommand.register(root);
        PlayerInfoCommand.register(root);
        PlayerHeightCommand.register(root);
        VMETestCommand.register(root);
        SetTitanLevelCommand.register(root);
        LevelDebugCommand.register(root);
        SkillPointsCommand.register(root);
        CheckStaminaCommand.register(root);
        MedicalCommand.register(root);
        
        dispatcher.register(root);
        
        // Register standalone commands
        CheckStaminaCommand.registerStandalone(dispatcher);
        StoryModeCommand.registerStandalone(dispatcher);
    }
}
