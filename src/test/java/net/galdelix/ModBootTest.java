/*
 * Checks the mod's startup through the test loader and the player's saved data. The first test
 * requires that no entry point is missing, that the applied mixins match the listed set, that five
 * root commands exist, and that one payload type is registered in each direction. The second test
 * sets a family, writes the player to NBT and reads it into a different player, so the family must
 * survive that round trip.
 */
package net.galdelix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.loader.impl.StandInLoader;
import net.galdelix.data.PlayerFamilyData;
import net.galdelix.family.FamilyType;
import net.galdelix.network.SyncFamilyPacket;
import net.galdelix.network.TitanTransformPacket;
import net.minecraft.class_2487;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;

class ModBootTest {

    private final TestGame game = new TestGame();

    @Test
    void entryPointsRegisterCommandsPayloadTypesAndEveryMixin() {
        StandInLoader loader = StandInLoader.INSTANCE;
        assertTrue(loader.missingEntryPoints.isEmpty(), loader.missingEntryPoints::toString);
        // applyAllMixins must return exactly the listed mixins; comparing sets ignores their
        // order.
        assertEquals(Set.copyOf(loader.mixins), loader.applyAllMixins());

        var root = game.server.method_3734().method_9235().getRoot();
        for (String command : List.of("galdelix", "checkstamina", "startstorymode", "medicalpassword", "daot")) {
            // The command name labels whichever root child is missing.
            assertNotNull(root.getChild(command), command);
        }
        assertTrue(PayloadTypeRegistry.playC2S().isRegistered(TitanTransformPacket.TYPE));
        assertTrue(PayloadTypeRegistry.playS2C().isRegistered(SyncFamilyPacket.TYPE));
    }

    @Test
    void playerMixinAddsTheModsDataToThePlayerAndItsNbt() {
        class_3222 alice = game.join("Alice");
        PlayerFamilyData.get(alice).setFamily(FamilyType.ACKERMAN);

        class_2487 saved = new class_2487();
        alice.writeNbt(saved);
        class_3222 reloaded = game.join("Bob");
        // Reading into a different joined player shows that the family comes from the NBT alone.
        reloaded.readNbt(saved);

        assertEquals(FamilyType.ACKERMAN, PlayerFamilyData.get(reloaded).getFamily());
    }
}
