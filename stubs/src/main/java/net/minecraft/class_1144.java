// Stand-in for Minecraft's SoundManager (class_1144): keeps every sound played so the host can read them back.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1144 {
	final List<class_1113> played = new ArrayList<>();

	/**
	 * Only records the sound; the real manager plays it.
	 */
	public void method_4873(class_1113 sound) { played.add(sound); }
}
