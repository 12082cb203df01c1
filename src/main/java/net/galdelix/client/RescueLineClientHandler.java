/*
 * Draws a rescue line on the client: a sagging dark wire from one player to a barbed hook at
 * another player. A packet arrives through handle and adds an entry to the shared static map with
 * an end tick. The tick callback removes entries whose end tick has passed, and clears the map
 * when no world is loaded. The render callback draws every remaining entry each frame. initialize
 * must run before any of this happens, and its flag makes later calls do nothing, so the callbacks
 * are registered at most once.
 */
package net.galdelix.client;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_1657;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.galdelix.network.RescueLineVisualPacket;

@Environment(EnvType.CLIENT)
public final class RescueLineClientHandler {
    /**
     * Entries are keyed by the target's UUID. A new packet for a target that already has a line
     * replaces that line, even when the owner differs, so each target has at most one line.
     */
    private static final Map<UUID, RescueVisual> ACTIVE = new HashMap<>();
    private static boolean initialized;

    private RescueLineClientHandler() {
    }

    public static void initialize() {
        if (initialized) {
            return;
        }
        initialized = true;
        WorldRenderEvents.LAST.register(RescueLineClientHandler::render);
        ClientTickEvents.END_CLIENT_TICK.register(RescueLineClientHandler::tick);
    }

    public static void handle(RescueLineVisualPacket packet) {
        class_310 minecraft = class_310.method_1551();
        // With no world loaded the expiry counts from 0, but tick clears the map on any tick
        // without a world.
        long now = minecraft.field_1687 == null ? 0L : minecraft.field_1687.method_8510();
        // The duration is raised to at least 1. For example, a duration of 0 received at world
        // time 1000 gives end tick 1001, and tick removes the entry once the world time reaches
        // 1001.
        ACTIVE.put(packet.targetUuid(), new RescueVisual(packet.ownerUuid(), packet.targetUuid(), now + Math.max(1, packet.durationTicks())));
    }

    private static void tick(class_310 minecraft) {
        if (minecraft.field_1687 == null) {
            ACTIVE.clear();
            return;
        }
        long now = minecraft.field_1687.method_8510();
        ACTIVE.values().removeIf(visual -> now >= visual.endTick());
    }

    private static void render(WorldRenderContext context) {
        class_310 minecraft = class_310.method_1551();
        class_4587 poseStack = context.matrixStack();
        // This returns before a buffer is taken, so a frame with no active lines does no drawing
        // work.
        if (minecraft.field_1687 == null || poseStack == null || ACTIVE.isEmpty()) {
            return;
        }

        float partialTick = context.tickCounter().method_60637(false);
        class_243 camera = context.camera().method_19326();
        class_4597.class_4598 buffers = minecraft.method_22940().method_23000();
        // Every line of every entry goes into this one buffer, which is flushed once after the
        // loop.
        class_4588 consumer = buffers.getBuffer(class_1921.field_21695);
        class_4587.class_4665 pose = poseStack.method_23760();

        for (RescueVisual visual : ACTIVE.values()) {
            class_1657 owner = minecraft.field_1687.method_18470(visual.ownerUuid());
            class_1657 target = minecraft.field_1687.method_18470(visual.targetUuid());
            // The entry is skipped, but not removed, while either player is not loaded or both
            // UUIDs resolve to the same player, so it can reappear before it expires.
            if (owner == null || target == null || owner == target) {
                continue;
            }

            class_243 ownerPosition = owner.method_30950(partialTick);
            class_243 forward = owner.method_5828(partialTick);
            class_243 side = forward.method_1036(new class_243(0.0, 1.0, 0.0));
            // If the facing vector is nearly vertical, its cross product with straight up is about
            // zero and cannot be normalized, so a fixed sideways axis is used instead.
            if (side.method_1027() < 0.00001) {
                side = new class_243(1.0, 0.0, 0.0);
            } else {
                side = side.method_1029();
            }

            // The wire starts 0.18 blocks to the owner's side and 0.82 blocks above the owner's
            // position.
            class_243 start = ownerPosition.method_1019(side.method_1021(0.18)).method_1031(0.0, 0.82, 0.0);
            // The hook tip sits at 58% of the target's height.
            class_243 hookTip = target.method_30950(partialTick).method_1031(0.0, target.method_17682() * 0.58, 0.0);
            class_243 towardOwner = start.method_1020(hookTip);
            // If start and tip coincide there is no direction to normalize, so nothing is drawn
            // for this entry.
            if (towardOwner.method_1027() < 0.00001) {
                continue;
            }
            towardOwner = towardOwner.method_1029();
            // The hook shaft runs 0.28 blocks from the tip back toward the owner. The wire ends at
            // the hook base, not at the tip.
            class_243 hookBase = hookTip.method_1019(towardOwner.method_1021(0.28));

            // Positions are made relative to the camera before they are handed to the vertex
            // consumer.
            renderWire(consumer, pose, start.method_1020(camera), hookBase.method_1020(camera));
            renderHook(consumer, pose, hookBase.method_1020(camera), hookTip.method_1020(camera), towardOwner);
        }

        buffers.method_22994(class_1921.field_21695);
    }

    private static void renderWire(class_4588 consumer, class_4587.class_4665 pose, class_243 start, class_243 end) {
        class_243 previous = start;
        double distance = start.method_1022(end);
        // The sag grows with length and is capped. At 10 blocks it is 0.12; from about 13.3 blocks
        // on it stays at 0.16.
        double bend = Math.min(0.16, distance * 0.012);
        for (int segment = 1; segment <= 8; segment++) {
            double progress = segment / 8.0;
            // The sag follows sin(pi * progress). It is zero at both ends, so the wire still meets
            // its endpoints, and deepest at segment 4 of 8, where progress is 0.5.
            class_243 next = start.method_35590(end, progress).method_1031(0.0, -Math.sin(Math.PI * progress) * bend, 0.0);
            addLine(consumer, pose, previous, next, 0.12F, 0.11F, 0.10F);
            previous = next;
        }
    }

    private static void renderHook(class_4588 consumer, class_4587.class_4665 pose, class_243 base, class_243 tip, class_243 towardOwner) {
        class_243 barbSide = towardOwner.method_1036(new class_243(0.0, 1.0, 0.0));
        if (barbSide.method_1027() < 0.00001) {
            barbSide = new class_243(1.0, 0.0, 0.0);
        } else {
            barbSide = barbSide.method_1029();
        }

        // The shaft is drawn first. The two barbs then go from the tip to points 0.18 back along
        // the shaft and 0.14 to either side, which forms a V.
        addLine(consumer, pose, base, tip, 0.58F, 0.60F, 0.62F);
        class_243 barbCenter = tip.method_1019(towardOwner.method_1021(0.18));
        addLine(consumer, pose, tip, barbCenter.method_1019(barbSide.method_1021(0.14)), 0.58F, 0.60F, 0.62F);
        addLine(consumer, pose, tip, barbCenter.method_1020(barbSide.method_1021(0.14)), 0.58F, 0.60F, 0.62F);
    }

    private static void addLine(class_4588 consumer, class_4587.class_4665 pose, class_243 start, class_243 end, float red, float green, float blue) {
        class_243 normal = end.method_1020(start);
        // Segments that are too short to normalize are skipped. Each vertex gets the segment's
        // direction as its normal, and both ends get the same colour.
        if (normal.method_1027() < 1.0E-8) {
            return;
        }
        normal = normal.method_1029();
        consumer.method_56824(pose, (float) start.field_1352, (float) start.field_1351, (float) start.field_1350).method_22915(red, green, blue, 1.0F).method_60831(pose, (float) normal.field_1352, (float) normal.field_1351, (float) normal.field_1350);
        consumer.method_56824(pose, (float) end.field_1352, (float) end.field_1351, (float) end.field_1350).method_22915(red, green, blue, 1.0F).method_60831(pose, (float) normal.field_1352, (float) normal.field_1351, (float) normal.field_1350);
    }

    private record RescueVisual(UUID ownerUuid, UUID targetUuid, long endTick) {
    }
}
