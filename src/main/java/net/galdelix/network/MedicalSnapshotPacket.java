/*
 * Wraps a class_2487 medical snapshot together with an openScreen flag. The codec writes the data
 * and then the flag, and reads them back in that order.
 */
package net.galdelix.network;

import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record MedicalSnapshotPacket(class_2487 data, boolean openScreen) implements class_8710 {
    public static final class_8710.class_9154<MedicalSnapshotPacket> TYPE = new class_8710.class_9154(class_2960.method_60655("galdelix", "medical_snapshot"));
    public static final class_9139<class_9129, MedicalSnapshotPacket> CODEC = class_9139.method_56437((buf, packet) -> {
        buf.method_10794(packet.data());
        buf.method_52964(packet.openScreen());
    }, buf -> new MedicalSnapshotPacket(buf.method_10798(), buf.readBoolean()));

    /**
     * Null data is replaced with an empty class_2487, so code reading data() never sees null;
     * non-null data is stored as method_10553 returns it.
     */
    public MedicalSnapshotPacket {
        data = data == null ? new class_2487() : data.method_10553();
    }

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
