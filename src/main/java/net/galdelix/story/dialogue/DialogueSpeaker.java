/*
 * Immutable presentation record for a participant; every reference field is required, and the
 * accent color keeps only its low 24 bits.
 */
package net.galdelix.story.dialogue;

import java.util.Objects;

import net.minecraft.class_2561;
import net.minecraft.class_2960;

/** Presentation data for a conversation participant. */
public record DialogueSpeaker(
        String id,
        class_2561 displayName,
        class_2561 subtitle,
        class_2960 skinTexture,
        int accentColor,
        String sigil
) {
    public DialogueSpeaker {
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(displayName, "displayName");
        Objects.requireNonNull(subtitle, "subtitle");
        Objects.requireNonNull(skinTexture, "skinTexture");
        Objects.requireNonNull(sigil, "sigil");
        // The mask drops the top byte, so 0xFF3366CC becomes 0x3366CC.
        accentColor &= 0x00FFFFFF;
    }
}
