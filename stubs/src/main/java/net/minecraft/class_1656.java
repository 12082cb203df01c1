// Stand-in for Minecraft's PlayerAbilities (class_1656): creative / flying / invulnerable flags of a player.
package net.minecraft;

public class class_1656 {
    public boolean field_7477, field_7479, invulnerable, allowFlying;
}
