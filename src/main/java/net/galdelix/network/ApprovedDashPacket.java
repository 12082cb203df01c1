/*
 * A network payload carrying a dash impulse vector, a remaining gas count and two flags, with a
 * hand-written codec under the id "galdelix:approved_dash".
 */
package net.galdelix.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record ApprovedDashPacket(double impulseX, double impulseY, double impulseZ, int remainingGas, boolean chestSlot, boolean lookDirectionDash) implements class_8710 {
    public static final class_8710.class_9154<ApprovedDashPacket> TYPE = new class_8710.class_9154<>(class_2960.method_60655("galdelix", "approved_dash"));
    /**
     * The encoder writes three doubles, an int and two booleans in this order, and the decoder
     * must read them in exactly the same order; reordering either side corrupts every field after
     * the change.
     */
    public static final class_9139<class_9129, ApprovedDashPacket> CODEC = class_9139.method_56437(
    (class_9129 buf, ApprovedDashPacket packet) -> {
        buf.method_52940(packet.impulseX());
        buf.method_52940(packet.impulseY());
        buf.method_52940(packet.impulseZ());
        buf.method_53002(packet.remainingGas());
        buf.method_52964(packet.chestSlot());
        buf.method_52964(packet.lookDirectionDash());
    },
    (class_9129 buf) -> new ApprovedDashPacket(buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readInt(), buf.readBoolean(), buf.readBoolean()));

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
