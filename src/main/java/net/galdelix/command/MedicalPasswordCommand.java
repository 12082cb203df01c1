package net.galdelix.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;

/**
 * /medicalpassword &lt;password&gt;: the unlock of the medical system (MedicalManager.activateSystem).
 * The unlock password is not part of these sources, so every password given here is refused.
 */
public class MedicalPasswordCommand {

    /**
     * Needs permission level 2. The greedy argument takes the rest of the line, spaces included.
     * Every input gets the same error and result 0, so the system is never unlocked from here.
     */
    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170.method_9247("medicalpassword")
                .requires(source -> source.method_9259(2))
                .then(class_2170.method_9244("password", StringArgumentType.greedyString())
                        .executes(context -> {
                            context.getSource().method_9213(class_2561.method_43470(
                                    "Wrong password: the medical system stays locked."));
                            return 0;
                        })));
    }
}
