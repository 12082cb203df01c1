/*
 * Packet carrying a challenge state for a player: the key to press, a balance offset, the
 * remaining lives and the progress, each an int. A five-field composite codec encodes them in
 * declaration order after the UUID. The key constants map W, A, S and D to 0 through 3, with -1
 * for none, and getKeyName turns a code into its letter.
 */
package net.galdelix.network;

import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_4844;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Test packet for VME QTE challenges
 */
public record VMETestChallengePacket(UUID playerUuid, int keyToPress, int balanceOffset, int lives, int progress) implements class_8710 {
    public static final class_8710.class_9154<VMETestChallengePacket> TYPE = new class_8710.class_9154<>(class_2960.method_60655("galdelix", "vme_test_challenge"));
    public static final class_9139<class_9129, VMETestChallengePacket> CODEC = class_9139.method_56906(
            class_4844.field_48453, VMETestChallengePacket::playerUuid,
            class_9135.field_49675, VMETestChallengePacket::keyToPress,
            class_9135.field_49675, VMETestChallengePacket::balanceOffset,
            class_9135.field_49675, VMETestChallengePacket::lives,
            class_9135.field_49675, VMETestChallengePacket::progress,
            VMETestChallengePacket::new
    );
    
    // Key constants
    public static final int KEY_W = 0;
    public static final int KEY_A = 1;
    public static final int KEY_S = 2;
    public static final int KEY_D = 3;
    public static final int KEY_NONE = -1;
    
    /**
     * Returns the letter for codes 0 to 3. KEY_NONE and any other value give an empty string, so
     * -1 and 7 both yield "".
     */
    public static String getKeyName(int key) {
        return switch (key) {
            case KEY_W -> "W";
            case KEY_A -> "A";
            case KEY_S -> "S";
            case KEY_D -> "D";
            default -> "";
        };
    }
    
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
