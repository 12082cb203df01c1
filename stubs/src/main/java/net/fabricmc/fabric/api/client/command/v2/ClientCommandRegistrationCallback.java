// Stand-in for Fabric API's ClientCommandRegistrationCallback: fired once when the client command dispatcher is made.
package net.fabricmc.fabric.api.client.command.v2;

import com.mojang.brigadier.CommandDispatcher;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_7157;

@FunctionalInterface
public interface ClientCommandRegistrationCallback {
    /**
     * Fires only once here, when the dispatcher is first made; Fabric fires it on each server
     * command tree.
     */
    Event<ClientCommandRegistrationCallback> EVENT = EventFactory.createArrayBacked(ClientCommandRegistrationCallback.class,
            ls -> (dispatcher, registryAccess) -> { for (ClientCommandRegistrationCallback l : ls) l.register(dispatcher, registryAccess); });

    void register(CommandDispatcher<FabricClientCommandSource> dispatcher, class_7157 registryAccess);
}
