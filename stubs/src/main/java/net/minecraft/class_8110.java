// Stand-in for Minecraft's DamageType (class_8110): a damage type id and its death-message id.
package net.minecraft;

public record class_8110(String id, String msgId) {}
