/*
 * Tracks the running server through Fabric lifecycle events: the server is stored on
 * SERVER_STARTED and cleared on SERVER_STOPPED.
 */
package net.galdelix.util;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.server.MinecraftServer;

public class ServerStorage
{
	private static MinecraftServer currentServer = null;

	static
	{
		ServerLifecycleEvents.SERVER_STARTED.register(server -> {
			currentServer = server;
		});

		ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
			currentServer = null;
		});
	}

	public static MinecraftServer getServer()
	{
		return currentServer;
	}
	/**
	 * The body is empty. Calling it loads the class, which runs the static block and registers the
	 * listeners, so it must run before a server starts or getServer stays null.
	 */
	public static void init()
	{

	}
}
