/*
 * Carries a squad's name, its leader's UUID and the member UUIDs as one payload. CODEC pairs one
 * codec with each component's getter and rebuilds the record through the canonical constructor in
 * declaration order.
 */
package net.galdelix.network;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_4844;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record SyncSquadPacket(String squadName, UUID leader, List<UUID> members) implements class_8710 {
    public static final class_8710.class_9154<SyncSquadPacket> TYPE = new class_8710.class_9154<>(class_2960.method_60655("galdelix", "sync_squad"));
    /**
     * Members are collected through the ArrayList::new factory, so the decoded list is a new
     * ArrayList.
     */
    public static final class_9139<class_9129, SyncSquadPacket> CODEC = class_9139.method_56436(
            class_9135.field_48554, SyncSquadPacket::squadName,
            class_4844.field_48453, SyncSquadPacket::leader,
            class_9135.method_56376(ArrayList::new, class_4844.field_48453), SyncSquadPacket::members,
            SyncSquadPacket::new
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
