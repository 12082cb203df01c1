// Stand-in for PlayerAnimationLib's AdvancedPlayerAnimBone: a player body part's animated transform.
package com.zigythebird.playeranimcore.bones;

public class AdvancedPlayerAnimBone {
    public final String name;
    public float posX, posY, posZ, rotX, rotY, rotZ, scaleX = 1, scaleY = 1, scaleZ = 1;

    public AdvancedPlayerAnimBone(String name) { this.name = name; }
}
