/*
 * Describes one trauma event: a presentation type, a body part, and three floats for intensity,
 * external blood and relative direction.
 */
package net.galdelix.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record MedicalTraumaPacket(String presentationType, String bodyPart, float intensity, float externalBlood,
                                  float relativeDirection) implements class_8710 {
    public static final class_8710.class_9154<MedicalTraumaPacket> TYPE = new class_8710.class_9154(class_2960.method_60655("galdelix", "medical_trauma"));
    public static final class_9139<class_9129, MedicalTraumaPacket> CODEC = class_9139.method_56437((buf, packet) -> {
        // Each string has its own cap, 32 for the type and 24 for the body part, and the reader
        // uses the same caps, so a longer value fails on either side. The three floats follow in
        // declaration order.
        buf.method_10788(packet.presentationType(), 32);
        buf.method_10788(packet.bodyPart(), 24);
        buf.method_52941(packet.intensity());
        buf.method_52941(packet.externalBlood());
        buf.method_52941(packet.relativeDirection());
    }, buf -> new MedicalTraumaPacket(buf.method_10800(32), buf.method_10800(24), buf.readFloat(),
            buf.readFloat(), buf.readFloat()));

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
