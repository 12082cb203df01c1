/*
 * Draws the titan through GeckoLib and, after each draw, reads the animated world positions of its
 * nape_hitbox and eye_hitbox bones. Those positions go to the client-side nape and eye entities
 * through setRendererPosition, and to the server in a FoundingTitanHitboxSyncPacket. A static map
 * keyed by entity id limits this to one sync per game tick per titan, because several frames can
 * fall in one tick. Titans more than 64 blocks from field_1724 are skipped.
 */
package net.galdelix.entity;

import daot.TitanBoneCache;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;
import net.galdelix.network.FoundingTitanHitboxSyncPacket;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * Renders the titan and, once per game tick, syncs the world positions of the
 * nape_hitbox and eye_hitbox bones to their companion hitbox entities and the server.
 */
@Environment(EnvType.CLIENT)
public class Warhammer2TitanRenderer extends GeoEntityRenderer<Warhammer2TitanEntity> {

    /**
     * Holds the game tick of the last sync attempt for each titan id. The tick is stored before
     * the distance and bone checks, so a skipped attempt still counts for that tick.
     */
    private static final Map<Integer, Long> lastSendTick = new HashMap<>();

    public Warhammer2TitanRenderer(class_5617.class_5618 renderManager) {
        super(renderManager, new Warhammer2TitanModel());
        // field_4673 is the field the arrow renderer sets to zero for no shadow; here it is 2.0.
        field_4673 = 2.0F;
    }

    @Override
    public void method_3936(Warhammer2TitanEntity entity,
                       float entityYaw,
                       float partialTick,
                       class_4587 poseStack,
                       class_4597 bufferSource,
                       int packedLight) {
        super.method_3936(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        // Runs after the base draw has animated the model, so the bones read below carry this
        // frame's pose.
        syncHitboxBones(getGeoModel(), entity, partialTick);
    }

    static void syncHitboxBones(GeoModel<?> model, Warhammer2TitanEntity entity, float partialTick) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null || mc.field_1687 == null) return;

        // simple deduplication - only once per game tick per entity
        long currentTick = entity.method_37908().method_8510();
        Long lastTick = lastSendTick.get(entity.method_5628());
        if (lastTick != null && lastTick == currentTick) return;
        lastSendTick.put(entity.method_5628(), currentTick);

        double distSq = mc.field_1724.method_5858(entity);
        // Compares squared distances: a titan 70 blocks away gives 4900, which is above 4096, so
        // nothing is synced or sent.
        if (distSq > 64.0 * 64.0) return;

        // nape_hitbox & eye_hitbox
        GeoBone napeBone = model.getAnimationProcessor().getBone("nape_hitbox");
        GeoBone eyeBone = model.getAnimationProcessor().getBone("eye_hitbox");
        if (napeBone == null && eyeBone == null) return;

        class_243 entityPos = entity.method_30950(partialTick);
        float yBodyRot = class_3532.method_17821(partialTick, entity.field_6220, entity.field_6283);
        // A missing bone leaves its coordinates at zero, and those zeros still go into the packet.
        double napeX = 0, napeY = 0, napeZ = 0;
        double eyeX = 0, eyeY = 0, eyeZ = 0;

        if (napeBone != null) {
            class_243 pos = TitanBoneCache.getAnimatedBoneWorldPos(napeBone, entityPos, yBodyRot);
            napeX = pos.field_1352; napeY = pos.field_1351; napeZ = pos.field_1350;
        }
        if (eyeBone != null) {
            class_243 pos = TitanBoneCache.getAnimatedBoneWorldPos(eyeBone, entityPos, yBodyRot);
            eyeX = pos.field_1352; eyeY = pos.field_1351; eyeZ = pos.field_1350;
        }

        // nape hitbox entity
        Warhammer2TitanNapeEntity napeEntity = Warhammer2TitanNapeEntity.getClientInstance(entity.method_5628());
        // getClientInstance returns null when no entity is registered for this id, and that hitbox
        // is then left alone.
        if (napeEntity != null && napeBone != null) {
            napeEntity.setRendererPosition(napeX, napeY, napeZ);
        }

        // eye hitbox entity
        Warhammer2TitanEyeEntity eyeEntity = Warhammer2TitanEyeEntity.getClientInstance(entity.method_5628());
        if (eyeEntity != null && eyeBone != null) {
            eyeEntity.setRendererPosition(eyeX, eyeY, eyeZ);
        }

        ClientPlayNetworking.send(new FoundingTitanHitboxSyncPacket(
                entity.method_5628(), napeX, napeY, napeZ, eyeX, eyeY, eyeZ));
    }
}
