// Stand-in for Minecraft's PositionedSoundInstance (class_1109): a UI/ambient sound with volume and pitch.
package net.minecraft;

/**
 * Keeps no sound category or position.
 */
public record class_1109(class_3414 sound, float volume, float pitch) implements class_1113 {
	public static class_1109 method_4757(class_3414 sound, float pitch, float volume) { return new class_1109(sound, volume, pitch); }
	public static class_1109 method_24877(class_3414 sound, float volume, float pitch) { return new class_1109(sound, volume, pitch); }
}
