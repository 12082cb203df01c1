/*
 * Draws beige dust around villagers carrying "galdelix_cart_powered_villager". Load and unload
 * events keep a set of their UUIDs, which is cleared when the server stops. At the end of each
 * server tick, every world looks up each UUID and spawns an aura for any living villager that
 * still has the tag.
 */
package net.galdelix.handler;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1646;
import net.minecraft.class_2390;
import net.minecraft.class_3218;

import org.joml.Vector3f;

public final class PoweredVillagerParticleHandler {
	private static final class_2390 BEIGE = new class_2390(new Vector3f(0.76F, 0.66F, 0.49F), 1.0F);
	/**
	 * One set is shared by all worlds and holds UUIDs rather than entity references.
	 */
	private static final Set<UUID> CART_VILLAGERS = new HashSet<>();
	private static boolean registered;

	private PoweredVillagerParticleHandler() {
	}

	public static void register() {
		if (registered) {
			return;
		}

		registered = true;
		ServerEntityEvents.ENTITY_LOAD.register((entity, level) -> {
			if (entity instanceof class_1646 villager && villager.method_5752().contains("galdelix_cart_powered_villager")) {
				CART_VILLAGERS.add(villager.method_5667());
			}
		});
		ServerEntityEvents.ENTITY_UNLOAD.register((entity, level) -> CART_VILLAGERS.remove(entity.method_5667()));
		ServerLifecycleEvents.SERVER_STOPPED.register(server -> CART_VILLAGERS.clear());
		ServerTickEvents.END_SERVER_TICK.register(server -> {
			for (class_3218 level : server.method_3738()) {
				tickLevel(level);
			}
		});
	}

	private static void tickLevel(class_3218 level) {
		// Iterates a snapshot of the set. A UUID whose entity is not in this world finds nothing
		// and is skipped.
		for (UUID uuid : Set.copyOf(CART_VILLAGERS)) {
			class_1297 entity = level.method_14190(uuid);
			if (entity instanceof class_1646 villager
					&& villager.method_5805()
					&& villager.method_5752().contains("galdelix_cart_powered_villager")) {
				spawnAura(level, villager);
			}
		}
	}

	private static void spawnAura(class_3218 level, class_1646 villager) {
		// Particles center at half the villager's height above its base.
		double y = villager.method_23318() + villager.method_17682() * 0.5D;
		level.method_14199(BEIGE, villager.method_23317(), y, villager.method_23321(), 4, 0.4D, 0.6D, 0.4D, 0.02D);
	}
}
