/*
 * Client-to-server aim update for a warhammer titan's bow: a ray origin, a direction, and held and
 * cancel flags. handle acts only when the sender's mount is a WarhammerTitanEntity whose shifter
 * UUID is the sender's, the feature is enabled in that world, the ray passes validRay, and the
 * current weapon is the bow. It then resolves the target point on the server by casting up to 128
 * blocks along the ray against blocks and then against entity boxes, keeping the nearest hit, and
 * hands that point and the flags to the titan's weapon state.
 */
package net.galdelix.network;

import daot.WarhammerTitanEntity;
import daot.WarhammerTitanEyeEntity;
import daot.WarhammerTitanNapeEntity;

import java.util.Optional;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3959;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.galdelix.data.WarhammerWeapon;
import net.galdelix.entity.WarhammerWeaponState;
import net.galdelix.handler.WarhammerWeapons;

public record WarhammerAimPacket(class_243 origin,
                                 class_243 direction,
                                 boolean held,
                                 boolean cancel) implements class_8710 {
    public static final class_8710.class_9154<WarhammerAimPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("galdelix", "warhammer_aim"));
    /**
     * Each vector goes over the wire as three raw doubles and is rebuilt as a new vector on
     * decode; nothing is checked here, since validation happens in handle through validRay.
     */
    public static final class_9139<class_9129, WarhammerAimPacket> CODEC = class_9139.method_56437(
            (buf, p) -> {
                buf.method_52940(p.origin.field_1352);
                buf.method_52940(p.origin.field_1351);
                buf.method_52940(p.origin.field_1350);
                buf.method_52940(p.direction.field_1352);
                buf.method_52940(p.direction.field_1351);
                buf.method_52940(p.direction.field_1350);
                buf.method_52964(p.held);
                buf.method_52964(p.cancel);
            },
            buf -> new WarhammerAimPacket(
                    new class_243(buf.readDouble(), buf.readDouble(), buf.readDouble()),
                    new class_243(buf.readDouble(), buf.readDouble(), buf.readDouble()),
                    buf.readBoolean(),
                    buf.readBoolean()
            )
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    // Requires finite values, an origin within 64 blocks of the titan and a unit-length direction.
    public static boolean validRay(class_243 origin, class_243 direction, class_243 titanPosition) {
        // Compares squared values. The origin passes at 60 blocks from the titan (3600 ≤ 4096) and
        // fails at 65 (4225). A direction of (0.6, 0.8, 0) has squared length 1.0 and passes,
        // while (1, 1, 0) gives 2 and fails. Non-finite components are rejected before any
        // comparison.
        return Double.isFinite(origin.field_1352) && Double.isFinite(origin.field_1351) && Double.isFinite(origin.field_1350)
                && Double.isFinite(direction.field_1352) && Double.isFinite(direction.field_1351) && Double.isFinite(direction.field_1350)
                && origin.method_1025(titanPosition) <= 64.0 * 64.0
                && direction.method_1027() > 0.99 && direction.method_1027() < 1.01;
    }

    public static void handle(WarhammerAimPacket packet, ServerPlayNetworking.Context context) {
        context.server().execute(() -> {
            var player = context.player();
            // Each failed check returns silently, with no reply to the client.
            if (!(player.method_5854() instanceof WarhammerTitanEntity titan)
                    || !player.method_5667().equals(titan.getShifterUUID())
                    || !WarhammerWeapons.enabled(titan.method_37908())
                    || !validRay(packet.origin, packet.direction, titan.method_19538())) {
                return;
            }

            // The titan is cast directly to WarhammerWeaponState, so it must implement that
            // interface; the stored weapon is compared by the bow's ordinal.
            var state = (WarhammerWeaponState) titan;
            if (state.galdelix$getWeapon() != WarhammerWeapon.BOW.ordinal()) {
                return;
            }
            // Because validRay keeps the direction near unit length, the end point lies about 128
            // blocks out. The block raycast is made with the titan as its entity, and its hit
            // position becomes the provisional target.
            class_243 end = packet.origin.method_1019(packet.direction.method_1021(128.0));
            class_243 target = titan.method_37908().method_17742(new class_3959(
                    packet.origin, end, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, titan)
            ).method_17784();
            // Holds a squared distance and is compared only with other squared distances.
            double distance = packet.origin.method_1025(target);
            // Candidates are entities inside the box spanning origin to target, grown by 1 block.
            // The predicate drops the player, and drops any entity for which method_5794(titan) is
            // true.
            for (class_1297 entity : titan.method_37908().method_8333(titan,
                    new class_238(packet.origin, target).method_1014(1.0),
                    e -> e.method_5863() && e.method_5805() && e != player && !e.method_5794(titan))) {
                // Skips the nape and eye entities that belong to this same titan, so the bow never
                // aims at its own parts.
                if (entity instanceof WarhammerTitanNapeEntity nape && nape.getParentTitan() == titan
                        || entity instanceof WarhammerTitanEyeEntity eye && eye.getParentTitan() == titan) continue;
                // Each box is grown by the entity's own margin before the segment test. A hit
                // closer than the current target replaces it, so after the loop the target is the
                // nearest of the block hit and all entity hits. For example, a block hit at 50
                // blocks (2500) and an entity hit at 30 (900) leave the target on the entity.
                class_238 box = entity.method_5829().method_1014(entity.method_5871());
                Optional<class_243> hit = box.method_992(packet.origin, target);
                if (hit.isPresent() && packet.origin.method_1025(hit.get()) < distance) {
                    target = hit.get();
                    distance = packet.origin.method_1025(target);
                }
            }
            // The aim target is stored before useBow runs, so the bow call sees the point resolved
            // from this packet.
            state.galdelix$setAimTarget(target);
            state.galdelix$useBow(packet.held, packet.cancel);
        });
    }
}
