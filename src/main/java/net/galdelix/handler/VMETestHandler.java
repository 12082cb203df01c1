/*
 * Runs a timed key-press balance challenge for players on the server. startTest or
 * startDefectiveHookTest builds a VMETestSession, initializes it and stores it in activeTests
 * under the player's UUID. After that, the end-of-tick callback from register advances every
 * session, and handleKeyInput forwards each key code to the player's session. A session drives an
 * armorStand whose sideways position follows balanceOffset, pins the player to it, shows the
 * current key each tick and syncs state to the client with VMETestChallengePacket. Completion,
 * failure and stopTest all run cleanup and drop the entry from activeTests, and startTest's
 * containsKey check keeps at most one session per UUID.
 */
package net.galdelix.handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1304;
import net.minecraft.class_1531;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5904;
import net.minecraft.class_5905;
import net.galdelix.GaldeLixMod;
import net.galdelix.entity.VMEMarkerEntity;
import net.galdelix.network.VMEHookSyncPacket;
import net.galdelix.network.VMETestChallengePacket;

public class VMETestHandler {

    /**
     * Sessions keyed by player UUID. An entry is added only after initialize succeeds, and it is
     * removed by stopTest or by the session itself when it completes or fails.
     */
    private static final Map<UUID, VMETestSession> activeTests = new HashMap<>();
    /**
     * Shared by all sessions to pick the next key in generateNewKey.
     */
    private static final Random random = new Random();

    public static void register() {
        // Every session advances once per server tick, whichever level its player is in.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // copy, since a session removes itself when it ends during its tick
            for (VMETestSession session : new ArrayList<>(activeTests.values())) {
                session.tick();
            }
        });
    }

    /**
     * keyPressed uses the session numbering 0=W, 1=A, 2=S, 3=D. Input from a player without a
     * running session is dropped.
     */
    public static void handleKeyInput(class_3222 player, int keyPressed) {
        VMETestSession session = activeTests.get(player.method_5667());
        if (session == null) {
            return;
        }
        session.handleKeyPress(keyPressed);
    }

    /**
     * Returns false with no message if the player already has a session, and with a message if the
     * marker is not ready. The session is stored only after initialize returns true, and
     * initialize fails only before spawning or equipping anything, so a failed start leaves
     * nothing behind.
     */
    public static boolean startTest(class_3222 player, VMEMarkerEntity marker) {
        if (activeTests.containsKey(player.method_5667())) {
            return false;
        }
        if (!marker.isReady()) {
            player.method_43502(class_2561.method_43471("message.galdelix.vme_test.marker_not_ready"), true);
            return false;
        }
        VMETestSession session = new VMETestSession(player, marker);
        if (session.initialize()) {
            activeTests.put(player.method_5667(), session);
            player.method_43502(class_2561.method_43471("message.galdelix.vme_test.started"), false);
            return true;
        }
        return false;
    }

    /**
     * Makes the same checks in the same order as startTest, but reports each step through
     * method_43496 chat messages. The session is built with the defective flag, so none of its key
     * presses count as correct.
     */
    public static boolean startDefectiveHookTest(class_3222 player, VMEMarkerEntity marker) {
        player.method_43496(class_2561.method_43470("§7[DEBUG] startDefectiveHookTest called"));
        if (activeTests.containsKey(player.method_5667())) {
            player.method_43496(class_2561.method_43470("§c[DEBUG] Already in test!"));
            return false;
        }
        if (!marker.isReady()) {
            player.method_43496(class_2561.method_43470("§c[DEBUG] Marker not ready!"));
            player.method_43496(class_2561.method_43471("message.galdelix.vme_test.marker_not_ready"));
            return false;
        }
        player.method_43496(class_2561.method_43470("§7[DEBUG] Creating session..."));
        VMETestSession session = new VMETestSession(player, marker, true); // defective = true
        player.method_43496(class_2561.method_43470("§7[DEBUG] Initializing..."));
        if (session.initialize()) {
            player.method_43496(class_2561.method_43470("§7[DEBUG] Session initialized, adding to active tests..."));
            activeTests.put(player.method_5667(), session);
            player.method_43496(class_2561.method_43470("§c§lWARNING: Defective Hook Detected!"));
            player.method_43496(class_2561.method_43471("message.galdelix.vme_test.defective_started"));
            return true;
        }
        player.method_43496(class_2561.method_43470("§c[DEBUG] Session initialization failed!"));
        return false;
    }

    public static boolean stopTest(class_3222 player) {
        // The entry is removed before cleanup, so the next server tick no longer visits this
        // session. Returns false when the player had no session.
        VMETestSession session = activeTests.remove(player.method_5667());
        if (session != null) {
            session.cleanup();
            player.method_43502(class_2561.method_43471("message.galdelix.vme_test.stopped"), false);
            return true;
        }
        return false;
    }

    public static boolean isInTest(class_3222 player) {
        return activeTests.containsKey(player.method_5667());
    }

    /**
     * Per-player state for one test run. Once completed or failed is set, the session ignores
     * further ticks and key presses.
     */
    public static class VMETestSession {

        private final class_3222 player;
        private final VMEMarkerEntity marker;
        /**
         * Spawned in initialize and moved every tick by updatePhysics, and the player is placed on
         * it. If it becomes null or method_5805 reports it dead, tick returns early from then on.
         */
        private class_1531 armorStand;

        /**
         * Fixed in initialize and only sent to clients through sendHookSync.
         */
        private class_243 leftHookPos;
        private class_243 rightHookPos;
        /**
         * Marker position raised by 0.8. updatePhysics offsets this point sideways by balance and
         * vertically by verticalOffset.
         */
        private class_243 targetPos;

        /**
         * Whatever the player had in slot field_6174 before the test; cleanup puts it back.
         */
        private class_1799 oldChestplate = class_1799.field_8037;
        /**
         * Set by sendHookSync, so removeDannyHooks sends the removal packet only after the hooks
         * were announced.
         */
        private boolean hooksInjected = false;
        private boolean completed = false;
        private boolean failed = false;

        // key game
        private int currentKey = -1; // -1 = none, 0=W, 1=A, 2=S, 3=D
        /**
         * Ticks since the current key appeared. It is reset by generateNewKey and compared against
         * keyTimeLimit in tick.
         */
        private int keyDisplayTicks = 0;
        private int keyTimeLimit = 40; // 2 seconds to press
        /**
         * Ranges from -100 to 100 and is scaled to at most 3.5 blocks sideways in updatePhysics.
         * W/A push it negative and S/D push it positive.
         */
        private int balanceOffset = 0;
        /**
         * Each wrong key or timeout in handleWrongKey costs one, and at zero the test fails, so a
         * second mistake ends a normal test.
         */
        private int lives = 2;
        private int progress = 0; // 0-100, complete at 100
        private int ticksSinceStart = 0;
        private int keysPressed = 0;
        /**
         * Correct keys since the last mistake. It raises both the progress gain and the balance
         * shift.
         */
        private int consecutiveCorrect = 0;
        /**
         * Key code of the previous wrong key. Repeating the same wrong key shifts balance harder;
         * a correct key resets this to -1.
         */
        private int lastWrongDirection = -1;

        // defective hook test (elevates at the 4th key, drops at the 5th)
        private boolean isDefectiveHook = false;
        /**
         * Key presses seen by a defective session. The 4th starts the elevation and the 5th starts
         * the drop.
         */
        private int keysShown = 0;
        private boolean isElevated = false;
        /**
         * Blocks above targetPos, eased toward verticalTarget by 8% of the gap per tick in
         * updatePhysics.
         */
        private double verticalOffset = 0.0;
        private double verticalTarget = 0.0;
        private int defectivePhase = 0; // 0=normal, 1=elevating, 2=dropping, 3=dropped
        /**
         * Ticks since the current defectivePhase began. In phase 2 it caps the drop at 60 ticks.
         */
        private int defectivePhaseTicks = 0;

        public VMETestSession(class_3222 player, VMEMarkerEntity marker) {
            this.player = player;
            this.marker = marker;
        }

        public VMETestSession(class_3222 player, VMEMarkerEntity marker, boolean defective) {
            this.player = player;
            this.marker = marker;
            this.isDefectiveHook = defective;
        }

        /**
         * Returns false only when either hook position is missing, before any entity or item
         * change. Otherwise it spawns the armorStand, swaps the chest item, applies the effect,
         * announces the hooks and picks the first key. No challenge packet is sent here, so the
         * client first gets the state at tick 10 unless a key is handled sooner.
         */
        public boolean initialize() {
            player.method_43496(class_2561.method_43470("§7[DEBUG] Session.initialize() called"));
            class_3218 level = player.method_51469();

            class_2338 leftBlock = this.marker.getLeftHookPos();
            class_2338 rightBlock = this.marker.getRightHookPos();

            player.method_43496(class_2561.method_43470("§7[DEBUG] Left: " + leftBlock + ", Right: " + rightBlock));

            if (leftBlock == null || rightBlock == null) {
                player.method_43496(class_2561.method_43470("§c[DEBUG] Hooks are null!"));
                player.method_43496(class_2561.method_43471("message.galdelix.vme_test.no_hooks"));
                return false;
            }

            // Centre of the hook block horizontally and half a block below it: block (10, 64, -3)
            // gives (10.5, 63.5, -2.5).
            this.leftHookPos = new class_243(leftBlock.method_10263() + 0.5, leftBlock.method_10264() - 0.5, leftBlock.method_10260() + 0.5);
            this.rightHookPos = new class_243(rightBlock.method_10263() + 0.5, rightBlock.method_10264() - 0.5, rightBlock.method_10260() + 0.5);

            class_243 markerPos = this.marker.getMarkerPosition();
            this.targetPos = markerPos.method_1031(0, 0.8, 0);

            // spawn invisible armour stand that will be controlled
            player.method_43496(class_2561.method_43470("§7[DEBUG] Spawning armor stand..."));
            float playerYRot = player.method_36454();
            // Created at targetPos and facing the player's yaw at start.
            this.armorStand = new class_1531(level, targetPos.field_1352, targetPos.field_1351, targetPos.field_1350);
            this.armorStand.method_5875(true);
            this.armorStand.method_5648(true);
            this.armorStand.method_5803(true);
            this.armorStand.method_5684(true);
            this.armorStand.method_6907(true);
            this.armorStand.method_6913(true);
            this.armorStand.method_36456(playerYRot);
            level.method_8649(this.armorStand);
            player.method_43496(class_2561.method_43470("§7[DEBUG] Armor stand spawned, isDefective=" + isDefectiveHook));

            // Read before the slot is replaced, so cleanup can restore it.
            this.oldChestplate = player.method_6118(class_1304.field_6174);
            player.method_5673(class_1304.field_6174, new class_1799(GaldeLixMod.VME_CHESTPLATE));
            // The effect lasts 999999 ticks at amplifier 0, and cleanup removes it explicitly.
            player.method_6092(new class_1293(class_1294.field_5902, 999999, 0, false, false, false));
            // The hook positions must already be set here, because sendHookSync reads them.
            injectDannyHooks();

            // start first key
            generateNewKey();

            player.method_43496(class_2561.method_43470("§a[DEBUG] Initialize complete!"));
            return true;
        }

        private void generateNewKey() {
            this.currentKey = random.nextInt(4); // 0=W, 1=A, 2=S, 3=D
            this.keyDisplayTicks = 0;

            // Shortens the window as progress grows: progress 0 gives 40 ticks and 60 gives 20.
            // Anything from 75 up hits the 15-tick floor (40 - 75/3 = 15).
            this.keyTimeLimit = Math.max(15, 40 - (this.progress / 3));
        }

        /**
         * Ignored once the test has ended or while no key is shown (currentKey -1, as after the
         * 5th defective key). In a defective session every key goes to handleDefectiveKey,
         * whatever it is.
         */
        public void handleKeyPress(int keyPressed) {
            if (this.completed || this.failed || this.currentKey == -1) {
                return;
            }

            if (isDefectiveHook) {
                // defective Hook
                handleDefectiveKey();
            } else {
                // normal hook
                if (keyPressed == this.currentKey) {
                    // Correct!
                    handleCorrectKey();
                } else {
                    // Wrong key pressed
                    handleWrongKey(keyPressed);
                }
            }
        }

        private void handleCorrectKey() {
            if (isDefectiveHook) {
                handleDefectiveKey();
                return;
            }

            // correct key pressed
            int progressGain = 8 + Math.min(4, this.consecutiveCorrect / 3);
            // The gain uses the streak before this key: 8 for the first three keys, 9 for the next
            // three, then 10, up to a cap of 12 from a streak of 12. A clean run reaches 100 on
            // the 11th key, going from 92 to 103, which is clamped to 100.
            this.progress = Math.min(100, this.progress + progressGain);
            this.consecutiveCorrect++;
            this.keysPressed++;

            // balance shift
            int shiftAmount = 15 + Math.min(10, this.consecutiveCorrect / 2);

            // shiftAmount uses the streak after the increment: 15 for the first key and at most 25
            // from a streak of 20. W and S move half as far, and the compound assignment truncates
            // to int, so W with shift 15 moves 0 to -7 (from -7.5).
            switch (this.currentKey) {
                case 0 -> this.balanceOffset -= shiftAmount * 0.5;
                case 1 -> this.balanceOffset -= shiftAmount;
                case 2 -> this.balanceOffset += shiftAmount * 0.5;
                case 3 -> this.balanceOffset += shiftAmount;
            }

            // Only the clamp applies here. The check that fails the test at ±100 is in
            // handleWrongKey.
            this.balanceOffset = Math.max(-100, Math.min(100, this.balanceOffset));
            this.lastWrongDirection = -1;

            // next key
            if (this.progress >= 100) {
                // Completion returns before a new key is generated, so no sync follows; cleanup in
                // completeTest sends the clearing packet instead.
                completeTest();
                return;
            }
            generateNewKey();
            syncChallengeState();
        }

        /**
         * Any key counts as wrong here, but unlike handleWrongKey it costs no lives and moves no
         * balance; only keysShown decides the outcome. A timeout in a defective session still goes
         * through handleWrongKey.
         */
        private void handleDefectiveKey() {
            // None of the keys matter, Hook will fail at some point
            this.keysShown++;
            this.consecutiveCorrect = 0;

            player.method_43502(class_2561.method_43470("§c§lWRONG KEY! §7(Hook malfunctioning...)"), true);

            // At keysShown 4 the climb toward verticalTarget 9 begins.
            if (this.keysShown == 4) {
                player.method_43502(class_2561.method_43470("§e§lHook elevating!"), true);
                elevatePlayer();
            }

            if (this.keysShown >= 5) {
                // hook failed fully
                dropAndDamagePlayer();
                this.currentKey = -1; // tick finishes the drop and fails the test
                return;
            }

            // next key
            generateNewKey();
            syncChallengeState();
        }

        /**
         * Phase 1 has no end condition of its own. It lasts until the 5th key press switches to
         * phase 2.
         */
        private void elevatePlayer() {
            this.isElevated = true;
            this.defectivePhase = 1;
            this.defectivePhaseTicks = 0;
            this.verticalTarget = 9.0;
            player.method_43502(class_2561.method_43470("§e§lHook pulling UP!"), true);
        }

        /**
         * Only starts the drop. The damage and failure come in tick, once verticalOffset is back
         * under 0.3 or 60 ticks have passed.
         */
        private void dropAndDamagePlayer() {
            this.defectivePhase = 2;
            this.defectivePhaseTicks = 0;
            this.verticalTarget = 0.0;
            player.method_43502(class_2561.method_43470("§c§lHook DROPPING!"), true);
        }

        /**
         * Sets failed first so any later tick returns at once, then sends the messages, runs
         * cleanup and removes the entry from activeTests.
         */
        private void failDefectiveTest() {
            this.failed = true;
            clearTitle();

            player.method_43502(class_2561.method_43470("§c§lDEFECTIVE HOOK! VME TEST FAILED!"), false);
            player.method_43502(class_2561.method_43471("message.galdelix.vme_test.defective_failed"), false);
            broadcastToNearby(class_2561.method_43470("§cO jogador §f" + player.method_5477().getString() + "§c não passou no teste de DMT, vergonhosamente"));

            cleanup();
            activeTests.remove(player.method_5667());
        }

        /**
         * Each wrong key costs a life and resets the streak. The shift is 80, or 120 when the same
         * wrong key repeats, and W and S take 70% of it: a wrong D from 0 gives +80, and a second
         * wrong D adds 120 and clamps at 100. Timeouts arrive here with the shown key as wrongKey,
         * so they push balance toward that key's side.
         */
        private void handleWrongKey(int wrongKey) {
            this.consecutiveCorrect = 0;
            this.lives--;

            int shiftAmount = (this.lastWrongDirection == wrongKey) ? 120 : 80;
            this.lastWrongDirection = wrongKey;

            switch (wrongKey) {
                case 0 -> this.balanceOffset -= shiftAmount * 0.7; // Up
                case 1 -> this.balanceOffset -= shiftAmount; // Left
                case 2 -> this.balanceOffset += shiftAmount * 0.7; // Down
                case 3 -> this.balanceOffset += shiftAmount; // Right
            }

            this.balanceOffset = Math.max(-100, Math.min(100, this.balanceOffset));

            // The warning shows only while lives remain; the failure path sends its own messages.
            if (lives > 0) {
                player.method_43502(class_2561.method_43470("§c§lWRONG KEY! §7(" + lives + " life remaining)"), true);
            }

            // Either check fails the test. A balance already at 30 fails on a single wrong D (30 +
            // 80 = 110, clamped to 100).
            if (this.lives <= 0 || Math.abs(this.balanceOffset) >= 100) {
                failTest();
                return;
            }

            generateNewKey();
            syncChallengeState();
        }

        /**
         * Sends the current key, balance, lives and progress to this player only. It is called
         * after each handled key and every 10 ticks from tick.
         */
        private void syncChallengeState() {
            VMETestChallengePacket packet = new VMETestChallengePacket(
                    player.method_5667(),
                    this.currentKey,
                    this.balanceOffset,
                    this.lives,
                    this.progress
            );
            ServerPlayNetworking.send(player, packet);
        }

        /**
         * Sends the timing packet before the text packet on the player's field_13987 connection.
         */
        private void sendTitle(String text, int fadeIn, int stay, int fadeOut) {
            player.field_13987.method_14364(new class_5905(fadeIn, stay, fadeOut));
            player.field_13987.method_14364(new class_5904(class_2561.method_43470(text)));
        }

        private void clearTitle() {
            // Sends empty text through the same packet type that sendTitle uses for its text.
            player.field_13987.method_14364(new class_5904(class_2561.method_43473()));
        }

        /**
         * Sends to the player first, then to each other player in the same level within 50 by
         * method_5739.
         */
        private void broadcastToNearby(class_2561 message) {
            player.method_43502(message, false);
            for (class_3222 p : player.method_51469().method_18456()) {
                if (!p.method_5667().equals(player.method_5667()) && p.method_5739(player) <= 50.0F) {
                    p.method_43502(message, false);
                }
            }
        }

        /**
         * Each tick pins the player to the armorStand, moves the stand and resolves a defective
         * drop. It then redraws the key, checks the timeout and syncs every 10 ticks.
         */
        public void tick() {
            if (this.completed || this.failed) {
                return;
            }
            if (this.armorStand == null || !this.armorStand.method_5805()) {
                return;
            }

            ticksSinceStart++;
            class_3218 level = player.method_51469();

            // The player is placed 0.5 below the stand every tick unless method_7325 reports true.
            if (!player.method_7325()) {
                class_243 armorStandPos = this.armorStand.method_19538();
                player.method_5859(armorStandPos.field_1352, armorStandPos.field_1351 - 0.5, armorStandPos.field_1350);
            }
            updatePhysics();
            if (isDefectiveHook && defectivePhase > 0) {
                defectivePhaseTicks++;

                if (defectivePhase == 2) {
                    // Phase 2 ends at whichever comes first: the offset coming within 0.3 of the
                    // ground target, or 60 ticks. From an offset of 9, the 8% easing needs about
                    // 41 ticks (9 * 0.92^41 ≈ 0.29).
                    if (Math.abs(verticalOffset) < 0.3 || defectivePhaseTicks > 60) {
                        // damage on drop
                        defectivePhase = 3;
                        // The 10.0 damage, with the source from method_48923().method_48827(), is
                        // dealt before the failure. The return then skips the rest of the tick.
                        player.method_5643(player.method_48923().method_48827(), 10.0f);
                        failDefectiveTest();
                        return;
                    }
                }
            }
            updateHookStartPositions();
            // Incremented before use, so the first shown tick reads timeRemaining as keyTimeLimit
            // - 1.
            keyDisplayTicks++;
            if (currentKey != -1) {
                String keyName = getKeyDisplayName(currentKey);
                int timeRemaining = keyTimeLimit - keyDisplayTicks;
                // With a 40-tick limit the key shows in §a for ticks 1-19, in §e for 20-29, and in
                // bold §c from 30.
                String color = timeRemaining > 20 ? "§a" : timeRemaining > 10 ? "§e" : "§c§l";
                // Stay of 5 ticks with no fades. It is resent every tick, so it stays up while a
                // key is active.
                sendTitle(color + keyName, 0, 5, 0);
            }

            // Time's up!
            if (currentKey != -1 && keyDisplayTicks >= keyTimeLimit) {
                // handleWrongKey picks a new key and resets keyDisplayTicks, unless the timeout
                // failed the test.
                handleWrongKey(currentKey); // Treat timeout as wrong
            }

            // Sync state to client periodically
            if (ticksSinceStart % 10 == 0) {
                // Runs on every 10th tick counted from session start, even when a key was already
                // synced this tick.
                syncChallengeState();
            }
        }

        /**
         * The labels match the numbering used by currentKey and handleKeyInput; any other value
         * shows ?.
         */
        private String getKeyDisplayName(int key) {
            return switch (key) {
                case 0 -> "W";
                case 1 -> "A";
                case 2 -> "S";
                case 3 -> "D";
                default -> "?";
            };
        }

        /**
         * Moves the stand toward targetPos plus a sideways offset of balanceOffset / 100 * 3.5
         * blocks along (sin yaw, -cos yaw), using the player's current yaw. Yaw 90 with balance 50
         * gives a point 1.75 blocks along +X.
         */
        private void updatePhysics() {
            class_243 currentPos = this.armorStand.method_19538();

            float playerYaw = player.method_36454();
            float yRotRad = (float) Math.toRadians(playerYaw);

            double rightX = Math.sin(yRotRad);
            double rightZ = -Math.cos(yRotRad);

            // convert balance offset to world space offset
            double maxOffset = 3.5;
            double offsetScale = (double) balanceOffset / 100.0 * maxOffset;

            double offsetX = rightX * offsetScale;
            double offsetZ = rightZ * offsetScale;

            // Only defective sessions change verticalOffset; with target 9 from 0, the first tick
            // gives 0.72.
            if (isDefectiveHook) {
                // Apply vertical movement for elevation/drop
                this.verticalOffset += (this.verticalTarget - this.verticalOffset) * 0.08;
            }

            class_243 targetWithBalance = this.targetPos.method_1031(offsetX, this.verticalOffset, offsetZ);

            double moveSpeed = 0.15; // lazy follow
            // X and Z close 15% of the remaining gap per tick, so the stand trails behind balance
            // changes.
            double newX = currentPos.field_1352 + (targetWithBalance.field_1352 - currentPos.field_1352) * moveSpeed;
            // Y is set directly rather than eased, with a bob of ±0.05 blocks over a period of
            // about 63 ticks (2π / 0.1).
            double newY = this.targetPos.field_1351 + this.verticalOffset + Math.sin(ticksSinceStart * 0.1) * 0.05;
            double newZ = currentPos.field_1350 + (targetWithBalance.field_1350 - currentPos.field_1350) * moveSpeed;

            this.armorStand.method_5814(newX, newY, newZ);
            // Each tick the stand takes the player's yaw and a pitch of zero.
            this.armorStand.method_36456(player.method_36454());
            this.armorStand.method_36457(0.0F);
        }

        /**
         * Sets failed first so any later tick or key press returns early, then sends the messages,
         * runs cleanup and removes the entry from activeTests.
         */
        private void failTest() {
            this.failed = true;
            clearTitle();
            player.method_43502(class_2561.method_43470("§c§lVME TEST FAILED!"), false);
            player.method_43502(class_2561.method_43471("message.galdelix.vme_test.failed"), false);
            broadcastToNearby(class_2561.method_43470("§cO jogador §f" + player.method_5477().getString() + "§c não passou no teste de DMT"));
            cleanup();
            activeTests.remove(player.method_5667());
        }

        /**
         * Same teardown order as failTest, with the success messages.
         */
        private void completeTest() {
            this.completed = true;
            clearTitle();
            player.method_43502(class_2561.method_43470("§a§lVME TEST COMPLETED!"), false);
            player.method_43502(class_2561.method_43471("message.galdelix.vme_test.mastered"), false);
            broadcastToNearby(class_2561.method_43470("§aO jogador §f" + player.method_5477().getString() + "§a passou no teste de DMT"));
            cleanup();
            activeTests.remove(player.method_5667());
        }

        /**
         * Sends one packet with both hook positions and the active flag, to this player and to
         * each other player in the same level within 80. It then records the flag in
         * hooksInjected.
         */
        private void sendHookSync(boolean active) {
            VMEHookSyncPacket packet = new VMEHookSyncPacket(
                    player.method_5667(),
                    active,
                    leftHookPos.field_1352, leftHookPos.field_1351, leftHookPos.field_1350,
                    rightHookPos.field_1352, rightHookPos.field_1351, rightHookPos.field_1350
            );
            ServerPlayNetworking.send(player, packet);

            for (class_3222 otherPlayer : player.method_51469().method_18456()) {
                if (!otherPlayer.method_5667().equals(player.method_5667()) && otherPlayer.method_5739(player) <= 80.0F) {
                    ServerPlayNetworking.send(otherPlayer, packet);
                }
            }

            hooksInjected = active;
        }

        private void injectDannyHooks() {
            sendHookSync(true);
        }

        private void removeDannyHooks() {
            if (!hooksInjected) {
                return;
            }
            sendHookSync(false);
        }

        private void updateHookStartPositions() {
        }

        /**
         * Undoes initialize: removes the stand with method_31472 if it is still alive, removes the
         * effect, restores oldChestplate and withdraws the hooks. It then sends a challenge packet
         * with key -1 and zero balance, lives and progress. It leaves activeTests alone, so
         * callers remove the entry.
         */
        public void cleanup() {
            clearTitle();
            if (this.armorStand != null && this.armorStand.method_5805()) {
                this.armorStand.method_31472();
            }
            player.method_6016(class_1294.field_5902);
            player.method_5673(class_1304.field_6174, this.oldChestplate);
            removeDannyHooks();
            VMETestChallengePacket cleanPacket = new VMETestChallengePacket(player.method_5667(), -1, 0, 0, 0);
            ServerPlayNetworking.send(player, cleanPacket);
        }
    }
}
