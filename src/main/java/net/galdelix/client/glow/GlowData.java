/*
 * Immutable pair of a glow color and the world tick at which GlowManager.tick drops the entry.
 */
package net.galdelix.client.glow;

import net.minecraft.class_124;

public record GlowData(class_124 color, long expirationTick) {
}
