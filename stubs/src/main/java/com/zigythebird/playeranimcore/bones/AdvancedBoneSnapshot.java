// Stand-in for PlayerAnimationLib's AdvancedBoneSnapshot: a copy of a bone's transform at one moment.
package com.zigythebird.playeranimcore.bones;

public class AdvancedBoneSnapshot {
    public final String name;
    public final float posX, posY, posZ, rotX, rotY, rotZ, scaleX, scaleY, scaleZ;

    public AdvancedBoneSnapshot(AdvancedPlayerAnimBone bone) {
        name = bone.name;
        posX = bone.posX; posY = bone.posY; posZ = bone.posZ;
        rotX = bone.rotX; rotY = bone.rotY; rotZ = bone.rotZ;
        scaleX = bone.scaleX; scaleY = bone.scaleY; scaleZ = bone.scaleZ;
    }
}
