/*
 * A client dash request holding strafe and forward input plus a look-direction flag, under the id
 * "galdelix:dash".
 */
package net.galdelix.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record DashPacket(int strafeInput, int forwardInput, boolean lookDirectionDash) implements class_8710 {
    /**
     * Keeps the two-input form; the look-direction flag defaults to false.
     */
    public DashPacket(int strafeInput, int forwardInput) {
        this(strafeInput, forwardInput, false);
    }

    public static final class_8710.class_9154<DashPacket> TYPE = new class_8710.class_9154<>(class_2960.method_60655("galdelix", "dash"));
    public static final class_9139<class_9129, DashPacket> CODEC = class_9139.method_56437(
    (class_9129 buf, DashPacket packet) -> {
        // Each input is sent as one signed byte, so only values from -128 to 127 survive; -1 goes
        // out as 0xFF and reads back as -1, while 200 would read back as -56.
        buf.method_52997(packet.strafeInput());
        buf.method_52997(packet.forwardInput());
        buf.method_52964(packet.lookDirectionDash());
    },
    (class_9129 buf) -> new DashPacket(buf.readByte(), buf.readByte(), buf.readBoolean()));

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
