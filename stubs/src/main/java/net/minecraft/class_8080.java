// Stand-in for Minecraft's LimbAnimator (class_8080): limb swing speed of a living entity.
package net.minecraft;

public class class_8080 {
    private float speed;

    public float method_48566() { return speed; }

    public void setSpeed(float speed) { this.speed = speed; }
}
