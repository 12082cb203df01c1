package net.galdelix.util;

import daot.DannysAot;

import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1297;
import net.minecraft.class_1657;

/**
 * Decides whether an entity may use hyper-level abilities. Only class_1657 players can pass,
 * through this class's UUID set, through DannysAot.HYPER_AUTHORIZED_UUIDS, or as a development
 * player. A development player is one whose profile name matches "Player" plus digits, ignoring
 * case, while the Fabric loader reports a development environment. Each such check also adds that
 * UUID to every DannysAot set listed in authorizeDevelopmentPlayer.
 */
public final class HyperAuthorization
{

	public static final Set<UUID> HYPER_AUTHORIZED_UUIDS = Set.of(
		UUID.fromString("6d502e52-9f7d-4cfe-a44f-6df038b8d915"),
		UUID.fromString("5bc99a82-55ac-4a3e-ba85-d84b7fcba404")
	);

	/**
	 * Anchored and case-insensitive, so "player7" and "Player42" match, but "Player" alone or
	 * "Player7x" don't.
	 */
	private static final Pattern DEVELOPMENT_PLAYER_NAME = Pattern.compile("^Player\\d+$", Pattern.CASE_INSENSITIVE);

	private HyperAuthorization() {}

	public static boolean isAuthorized(class_1297 entity)
	{
		// Non-player entities, including null, are rejected here because the instanceof test
		// fails.
		if (!(entity instanceof class_1657 player)) return false;
		UUID uuid = player.method_5667();
		if (isDevelopmentPlayer(player))
		{
			// As a side effect, grants the development player each listed DannysAot authorization
			// before returning true.
			authorizeDevelopmentPlayer(uuid);
			return true;
		}
		return DannysAot.HYPER_AUTHORIZED_UUIDS.contains(uuid)
			|| HYPER_AUTHORIZED_UUIDS.contains(uuid);
	}

	private static void authorizeDevelopmentPlayer(UUID uuid)
	{
		DannysAot.TDXM_AUTHORIZED_UUIDS.add(uuid);
		DannysAot.TITAN_AUTHORIZED_UUIDS.add(uuid);
		DannysAot.BERSERK_AUTHORIZED_UUIDS.add(uuid);
		DannysAot.KIRITO_AUTHORIZED_UUIDS.add(uuid);
		DannysAot.NEEDLE_AUTHORIZED_UUIDS.add(uuid);
		DannysAot.AARON_AUTHORIZED_UUIDS.add(uuid);
		DannysAot.HYPER_AUTHORIZED_UUIDS.add(uuid);
		DannysAot.ROYALTY_AUTHORIZED_UUIDS.add(uuid);
	}

	private static boolean isDevelopmentPlayer(class_1657 player)
	{
		return FabricLoader.getInstance().isDevelopmentEnvironment()
			&& DEVELOPMENT_PLAYER_NAME.matcher(player.method_7334().getName()).matches();
	}
}
