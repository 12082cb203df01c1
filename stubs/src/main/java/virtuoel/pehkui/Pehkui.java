// Stand-in for Pehkui, the entity scaling mod: its "scale set <scale type> <value> <targets>" command, which the mod
// runs through the server's command manager, and the scale each entity has per scale type (1 until set). base and
// height scale an entity's height, base and width its width (class_1309's dimensions); defense divides the damage a
// living entity takes (class_1309), attack multiplies the damage a player's attack deals (class_3222); motion is only
// kept, as no movement is modelled. The targets are players (the entity argument's stand-in has player forms only).
package virtuoel.pehkui;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_1297;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_3222;

public class Pehkui implements ModInitializer {
    /** The scale types the command takes. */
    private static final List<String> SCALE_TYPES = List.of("pehkui:base", "pehkui:width", "pehkui:height", "pehkui:motion", "pehkui:attack", "pehkui:defense");
    private static final Map<class_1297, Map<String, Float>> SCALES = Collections.synchronizedMap(new WeakHashMap<>());
    /** Host: told of every scale set (the example host prints the current player's). */
    public static ScaleListener listener = (entity, type, value) -> {};

    public interface ScaleListener {
        void scaleSet(class_1297 entity, String type, float value);
    }

    @Override
    public void onInitialize() {
        ArgumentType<String> scaleType = reader -> {
            int start = reader.getCursor();
            while (reader.canRead() && reader.peek() != ' ') reader.skip();
            String type = reader.getString().substring(start, reader.getCursor());
            if (SCALE_TYPES.contains(type)) return type;
            reader.setCursor(start);
            throw CommandSyntaxException.at(reader, "Unknown scale type " + type);
        };
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> dispatcher.register(
                class_2170.method_9247("scale").requires(s -> s.method_9259(2))
                        .then(class_2170.method_9247("set")
                                .then(class_2170.method_9244("scale_type", scaleType)
                                        .then(class_2170.method_9244("value", DoubleArgumentType.doubleArg())
                                                .then(class_2170.method_9244("targets", class_2186.method_9308()).executes(c -> {
                                                    String type = c.getArgument("scale_type", String.class);
                                                    float value = (float) DoubleArgumentType.getDouble(c, "value");
                                                    int count = 0;
                                                    for (class_3222 target : class_2186.method_9312(c, "targets")) {
                                                        setScale(target, type, value);
                                                        count++;
                                                    }
                                                    return count;
                                                })))))));
    }

    /** The entity's scale of that type (1 until set). */
    public static float getScale(class_1297 entity, String type) {
        Map<String, Float> scales = SCALES.get(entity);
        return scales == null ? 1.0F : scales.getOrDefault(type, 1.0F);
    }

    private static void setScale(class_1297 entity, String type, float value) {
        SCALES.computeIfAbsent(entity, e -> new HashMap<>()).put(type, value);
        entity.method_18382();
        listener.scaleSet(entity, type, value);
    }
}
