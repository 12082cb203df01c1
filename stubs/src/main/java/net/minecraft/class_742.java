// Stand-in for Minecraft's AbstractClientPlayerEntity (class_742): a player on the client, with its skin textures
// (the default wide skin; a mixin target).
package net.minecraft;

import com.mojang.authlib.GameProfile;

public abstract class class_742 extends class_1657 {
	private static final class_8685 DEFAULT_SKIN = new class_8685(class_2960.method_60656("textures/entity/player/wide/steve.png"),
			null, null, null, class_8685.class_7920.field_41123, true);

	protected class_742(class_638 world, GameProfile profile) {
		super(world, class_2338.field_10980, 0.0F, profile);
	}

	public class_8685 method_52814() {
		return DEFAULT_SKIN;
	}
}
