/*
 * Maps body parts and injury ids to GUI texture locations under galdelix:textures/gui/medical/.
 * Each body part maps to an ordered list of overlay textures, and a separate fractured list swaps
 * in the broken bone image. The head has no fractured list, so it always gets its normal texture.
 */
package net.galdelix.client.medical;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2960;
import net.galdelix.medical.BodyPart;

public final class MedicalBodyTextures {
    public static final class_2960 BACKGROUND = texture("background.png");
    public static final class_2960 BACKGROUND_RIGHT = texture("background_right.png");
    public static final class_2960 SMALL_PANEL = texture("small_panel.png");
    public static final class_2960 STEVE = texture("steve.png");

    /**
     * Each list holds the bone texture first and the matching hand, foot or hip texture second.
     * The fractured lists change only the first entry.
     */
    private static final Map<BodyPart, List<class_2960>> NORMAL = new EnumMap<>(BodyPart.class);
    private static final Map<BodyPart, List<class_2960>> FRACTURED = new EnumMap<>(BodyPart.class);

    static {
        NORMAL.put(BodyPart.HEAD, List.of(texture("head.png")));
        NORMAL.put(BodyPart.TORSO, List.of(texture("ribs.png"), texture("hip.png")));
        NORMAL.put(BodyPart.LEFT_ARM, List.of(texture("left_arm.png"), texture("left_hand.png")));
        NORMAL.put(BodyPart.RIGHT_ARM, List.of(texture("right_arm.png"), texture("right_hand.png")));
        NORMAL.put(BodyPart.LEFT_LEG, List.of(texture("left_leg.png"), texture("left_feet.png")));
        NORMAL.put(BodyPart.RIGHT_LEG, List.of(texture("right_leg.png"), texture("right_feet.png")));

        // HEAD has no entry here, so forPart(HEAD, true) falls back to the normal head texture.
        FRACTURED.put(BodyPart.TORSO, List.of(texture("ribs_broken.png"), texture("hip.png")));
        FRACTURED.put(BodyPart.LEFT_ARM, List.of(texture("left_arm_broken.png"), texture("left_hand.png")));
        FRACTURED.put(BodyPart.RIGHT_ARM, List.of(texture("right_arm_broken.png"), texture("right_hand.png")));
        FRACTURED.put(BodyPart.LEFT_LEG, List.of(texture("left_leg_broken.png"), texture("left_feet.png")));
        FRACTURED.put(BodyPart.RIGHT_LEG, List.of(texture("right_leg_broken.png"), texture("right_feet.png")));
    }

    private MedicalBodyTextures() {
    }

    public static List<class_2960> forPart(BodyPart part, boolean fractured) {
        // Uses the fractured list only when one exists for the part. A part missing from both maps
        // yields an empty list, not null.
        return fractured && FRACTURED.containsKey(part) ? FRACTURED.get(part) : NORMAL.getOrDefault(part, List.of());
    }

    /**
     * Two ids have hand-picked file names; any other id maps to "injury_<id>.png". For example,
     * "burn" maps to textures/gui/medical/injury_burn.png, whether or not that file exists.
     */
    public static class_2960 injuryIcon(String injuryId) {
        String path = switch (injuryId) {
            case "bone_fracture" -> "injury_fracture.png";
            case "gunshot_wound" -> "injury_gunshot.png";
            default -> "injury_" + injuryId + ".png";
        };
        return texture(path);
    }

    private static class_2960 texture(String file) {
        return class_2960.method_60655("galdelix", "textures/gui/medical/" + file);
    }
}
