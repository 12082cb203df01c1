/*
 * Renders the jaw titan through GeckoLib, then feeds its animated bone positions to other systems.
 * For a local player riding it as shifter passenger in first-person view, the head bones are
 * hidden only for the length of the base render call. Once the model is posed, the head bone's
 * world position becomes this entity's camera anchor. The nape and eye hitbox bones are then moved
 * onto their client-side hitbox entities and sent to the server, at most once per world tick per
 * entity.
 */
package net.galdelix.entity;

import daot.AttackTitanEyeEntity;
import daot.AttackTitanNapeEntity;
import daot.TestShifterCameraAnchor;
import daot.TitanBoneCache;
import daot.network.HitboxBoneSyncPayload;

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
import net.minecraft.class_5498;
import net.minecraft.class_5617;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

@Environment(EnvType.CLIENT)
public class FalcoJawTitanRenderer extends GeoEntityRenderer<FalcoJawTitanEntity> {
   /**
    * World time of the last hitbox sync, keyed by entity id; a stored value equal to the current
    * tick means this entity already synced in this tick, so further frames in that tick skip the
    * work.
    */
   private static final Map<Integer, Long> LAST_SEND_TICK = new HashMap();
   private static final String[] FIRST_PERSON_HIDDEN_BONES = new String[]{"head", "head2"};

   public FalcoJawTitanRenderer(class_5617.class_5618 context) {
      super(context, new FalcoJawTitanModel());
      // Sets the shadow radius to 1.5 blocks.
      this.field_4673 = 1.5F;
   }

   public void method_3936(FalcoJawTitanEntity entity, float entityYaw, float partialTick, class_4587 poseStack, class_4597 bufferSource, int packedLight) {
      GeoBone[] hiddenBones = null;
      if (isLocalRiderFirstPerson(entity)) {
         // The array keeps the same indices as the bone names and holds null for any bone the
         // model lacks, so the restore loop can skip those entries.
         hiddenBones = new GeoBone[FIRST_PERSON_HIDDEN_BONES.length];

         for(int i = 0; i < FIRST_PERSON_HIDDEN_BONES.length; ++i) {
            GeoBone bone = this.getGeoModel().getAnimationProcessor().getBone(FIRST_PERSON_HIDDEN_BONES[i]);
            if (bone != null) {
               bone.setHidden(true);
            }

            hiddenBones[i] = bone;
         }
      }

      // Bones stay hidden only across this call, so later frames that aren't first person draw
      // them again.
      super.method_3936(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
      if (hiddenBones != null) {
         for(GeoBone bone : hiddenBones) {
            if (bone != null) {
               bone.setHidden(false);
            }
         }
      }

      // Runs after the base render so the bone lookups below read the pose just animated for this
      // frame.
      this.captureCameraAnchor(entity, partialTick);
      this.syncHitboxBones(entity, partialTick);
   }

   private static boolean isLocalRiderFirstPerson(FalcoJawTitanEntity entity) {
      class_310 minecraft = class_310.method_1551();
      // True only when a local player exists, is riding this entity, counts as its shifter
      // passenger, and the camera is in first-person view.
      return minecraft.field_1724 != null && minecraft.field_1724.method_5854() == entity && entity.isShifterPassenger(minecraft.field_1724) && minecraft.field_1690.method_31044() == class_5498.field_26664;
   }

   private void captureCameraAnchor(FalcoJawTitanEntity entity, float partialTick) {
      GeoBone headBone = this.getGeoModel().getAnimationProcessor().getBone("head");
      // Without a head bone, any anchor stored for this entity id is cleared rather than left at
      // an old spot.
      if (headBone == null) {
         TestShifterCameraAnchor.clear(entity.method_5628());
      } else {
         class_243 entityPos = entity.method_30950(partialTick);
         // Body yaw is interpolated by partialTick between the previous and current tick values,
         // matching the interpolated position above.
         float bodyYaw = class_3532.method_17821(partialTick, entity.field_6220, entity.field_6283);
         TestShifterCameraAnchor.set(entity.method_5628(), TitanBoneCache.getAnimatedBoneWorldPos(headBone, entityPos, bodyYaw));
      }
   }

   private void syncHitboxBones(FalcoJawTitanEntity entity, float partialTick) {
      class_310 minecraft = class_310.method_1551();
      if (minecraft.field_1724 != null) {
         if (minecraft.field_1687 != null) {
            long currentTick = entity.method_37908().method_8510();
            Long lastTick = (Long)LAST_SEND_TICK.get(entity.method_5628());
            // The tick is stored before the distance check, so an out-of-range entity is also
            // skipped for the rest of this tick.
            if (lastTick == null || lastTick != currentTick) {
               LAST_SEND_TICK.put(entity.method_5628(), currentTick);
               // Only sync when the local player is within 64 blocks
               if (minecraft.field_1724.method_5858(entity) > 4096.0) {
                  return;
               }

               GeoBone napeBone = this.getGeoModel().getAnimationProcessor().getBone("nape_hitbox");
               GeoBone eyeBone = this.getGeoModel().getAnimationProcessor().getBone("eye_hitbox");
               // If neither hitbox bone exists nothing is sent; if only one is missing, its
               // position is sent as the zero vector alongside the other.
               if (napeBone != null || eyeBone != null) {
                  class_243 entityPos = entity.method_30950(partialTick);
                  float bodyYaw = class_3532.method_17821(partialTick, entity.field_6220, entity.field_6283);
                  class_243 napePos = napeBone == null ? class_243.field_1353 : TitanBoneCache.getAnimatedBoneWorldPos(napeBone, entityPos, bodyYaw);
                  class_243 eyePos = eyeBone == null ? class_243.field_1353 : TitanBoneCache.getAnimatedBoneWorldPos(eyeBone, entityPos, bodyYaw);
                  // Client-side hitbox entities are looked up by this titan's id and moved only
                  // when their bone exists.
                  AttackTitanNapeEntity nape = AttackTitanNapeEntity.getClientInstance(entity.method_5628());
                  if (nape != null && napeBone != null) {
                     nape.setRendererPosition(napePos.field_1352, napePos.field_1351, napePos.field_1350);
                  }

                  AttackTitanEyeEntity eye = AttackTitanEyeEntity.getClientInstance(entity.method_5628());
                  if (eye != null && eyeBone != null) {
                     eye.setRendererPosition(eyePos.field_1352, eyePos.field_1351, eyePos.field_1350);
                  }

                  ClientPlayNetworking.send(new HitboxBoneSyncPayload(entity.method_5628(), napePos.field_1352, napePos.field_1351, napePos.field_1350, eyePos.field_1352, eyePos.field_1351, eyePos.field_1350));
               }
            }
         }
      }
   }

   /**
    * Returning zero gives this entity no death rotation.
    */
   protected float getDeathMaxRotation(FalcoJawTitanEntity animatable) {
      return 0.0F;
   }
}
