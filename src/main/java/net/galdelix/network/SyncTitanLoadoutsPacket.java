/*
 * Carries a list of encoded loadout assignment strings. The codec turns the string codec into a
 * list codec, the same form SyncTitanSkillsPacket uses for owned titans.
 */
package net.galdelix.network;

import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record SyncTitanLoadoutsPacket(List<String> encodedAssignments) implements class_8710 {
    public static final class_8710.class_9154<SyncTitanLoadoutsPacket> TYPE = new class_8710.class_9154<>(class_2960.method_60655("galdelix", "sync_titan_loadouts"));
    public static final class_9139<class_9129, SyncTitanLoadoutsPacket> CODEC = class_9139.method_56434(class_9135.field_48554.method_56433(class_9135.method_56363()), SyncTitanLoadoutsPacket::encodedAssignments, SyncTitanLoadoutsPacket::new);

    /**
     * List.copyOf stores an unmodifiable copy, so later edits to the caller's list do not change
     * the packet, and a null list or null entry throws here.
     */
    public SyncTitanLoadoutsPacket {
        encodedAssignments = List.copyOf(encodedAssignments);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
