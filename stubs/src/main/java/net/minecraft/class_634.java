// Stand-in for Minecraft's ClientPlayNetworkHandler (class_634): the client's link to its server player. Chat typed on
// the client goes straight to the server: "/..." runs through Fabric's ClientCommandManager (a client command, else the
// server command as the player); a chat message is broadcast to every player as "<name> message".
package net.minecraft;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;

public class class_634 {
	public final class_310 client;

	public class_634(class_310 client) { this.client = client; }

	public void sendChatCommand(String command) {
		ClientCommandManager.runChatCommand(client, command);
	}

	public void sendChatMessage(String message) {
		class_3222 player = client.serverPlayer();
		player.method_5682().method_3760().method_43514(
				class_2561.method_43470("<" + player.method_5477().getString() + "> " + message), false);
	}
}
