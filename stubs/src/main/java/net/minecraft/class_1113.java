// Stand-in for Minecraft's SoundInstance (class_1113): a sound to play (kept by the client's SoundManager).
package net.minecraft;

public interface class_1113 {
	class_3414 sound();
	float volume();
	float pitch();
}
