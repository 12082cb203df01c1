/*
 * Runs a scripted, per-player story on the server inside the PARADIS dimension. A start call
 * resets the player's stored PlayerStoryData, creates an in-memory RuntimeSession and places the
 * player. After that, tickServer advances every active player once per server tick through a
 * StoryStage switch; its handlers spawn, hold and remove tagged actors and send numbered client
 * events. Dialogue packets from the client move the stage forward through handleDialogueAction,
 * and transition sets the stage and zeroes the stage timer that the handlers count from. Actors
 * carry per-player tag strings, so lookups after a lost session and the cleanup sweeps can find
 * them. Chunks holding story Titans get tickets, which are released later, one chunk per tick,
 * from a static queue.
 */
package net.galdelix.story;

import daot.ArmoredTitanEntity;
import daot.ColossalTitanEntity;
import daot.DannysAot;
import daot.MCACompat;
import daot.ModSounds;
import daot.TitanPowerData;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1498;
import net.minecraft.class_1531;
import net.minecraft.class_1646;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3230;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3481;
import net.minecraft.class_3532;
import net.minecraft.class_3730;
import net.minecraft.class_3852;
import net.minecraft.class_4050;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;
import net.galdelix.GaldeLixMod;
import net.galdelix.entity.GaldeLixEntities;
import net.galdelix.entity.StoryChildEntity;
import net.galdelix.entity.StorySoldierEntity;
import net.galdelix.handler.AIShifterHandler;
import net.galdelix.mixin.dannys.ArmoredTitanEntityAccessor;
import net.galdelix.network.StoryClientEventPacket;
import net.galdelix.network.StoryDialogueActionPacket;
import net.galdelix.story.npc.StoryNpcMood;
import net.galdelix.story.npc.StoryNpcSocialEngine;

public final class StoryModeManager {
    /**
     * Registry key built from the namespace "dannys-aot" and the path "paradis". Every start path
     * looks the level up by this key and refuses to run when the server has no such level.
     */
    public static final class_5321<class_1937> PARADIS = class_5321.method_29179(
            class_7924.field_41223,
            class_2960.method_60655("dannys-aot", "paradis")
    );
    /**
     * Authored scene anchors. Many of them pass through resolveFloor before use, so their Y is
     * only the height the floor search starts from, not the final standing height.
     */
    public static final class_2338 PLAYER_START = new class_2338(-34, 76, 13323);
    public static final class_2338 FRIENDS = new class_2338(0, 73, 13402);
    public static final class_2338 AFTERNOON_START = new class_2338(23, 64, 13486);
    public static final class_2338 EREN_HOUSE = new class_2338(-21, 60, 13500);
    public static final class_2338 COLOSSAL_SPAWN = new class_2338(0, 64, 13615);
    public static final class_2338 INVASION_ESCAPE = new class_2338(50, 65, 13095);
    public static final class_2338 PURE_TITAN_ENTRY = new class_2338(-3, 67, 13575);
    public static final class_2338 ARMORED_SPAWN = new class_2338(0, 67, 13334);
    public static final class_2338 ARMORED_DESTINATION = new class_2338(2, 62, 12963);
    /** Where the player finds the trapped civilians. */
    public static final class_2338 RESCUE_SCENE = new class_2338(42, 65, 13112);
    /** Where the rescue Titan stands over its victim. */
    public static final class_2338 RESCUE_TITAN = new class_2338(39, 65, 13118);
    /** Where the rescued civilians are led to. */
    public static final class_2338 RESCUE_SAFE = new class_2338(-26, 70, 13302);
    public static final class_2338 POST_RESCUE_START = new class_2338(-106, 66, 13342);
    public static final class_2338 ARMIN_REUNION = new class_2338(-91, 66, 13424);
    public static final class_2338 YEAGER_COLLAPSE = new class_2338(-26, 66, 13502);
    private static final class_2338 HANNES_ENTRY = new class_2338(-46, 66, 13484);
    private static final class_2338 HANNES_STOP = new class_2338(-31, 66, 13497);

    /**
     * Point the Colossal cutscene camera aims at; pointCamera recomputes yaw and pitch toward it
     * after every camera move.
     */
    private static final class_243 COLOSSAL_CAMERA_TARGET = new class_243(0.0, 116.0, 13607.0);
    // Camera path for the Armored Titan wall cinematic.
    private static final class_243 ARMORED_WALL_CAMERA_START = new class_243(58.0, 116.0, 12946.0);
    private static final class_243 ARMORED_WALL_CAMERA_END = new class_243(34.0, 104.0, 12966.0);
    private static final class_243 ARMORED_WALL_CAMERA_TARGET = new class_243(0.0, 88.0, 13004.0);
    // Camera path for the Yeager home cinematic.
    private static final class_243 YEAGER_CAMERA_START = new class_243(-15.0, 74.0, 13488.0);
    private static final class_243 YEAGER_CAMERA_END = new class_243(-22.0, 71.0, 13492.0);
    private static final class_243 YEAGER_CAMERA_TARGET = new class_243(-26.0, 67.0, 13502.0);
    /**
     * Yaw used as north throughout. With the atan2(-dx, dz) form in pointCamera, 180 faces toward
     * negative Z, which is the direction the Armored Titan and the civilians are driven.
     */
    private static final float NORTH_YAW = 180f;

    /**
     * Quest titles are sent with event 1 when a quest starts, and alone with event 2 when it
     * completes. RESCUE_QUEST is started twice, the second time with a new objective and a new
     * target.
     */
    private static final String MEET_QUEST = "Meet Eren and friends";
    private static final String HOUSE_QUEST = "Find Eren's house";
    private static final String RUN_QUEST = "RUN";
    private static final String RESCUE_QUEST = "HELP THE CIVILIANS";
    private static final String WHERE_QUEST = "Where are they?";
    private static final String FIND_EREN_MIKASA_QUEST = "FIND EREN AND MIKASA";
    /**
     * Cap on Titans spawnNextTitan adds in one session, counting the five from beginInvasion; only
     * spawns the level accepts count toward it.
     */
    private static final int INVASION_TITAN_LIMIT = 30;
    /**
     * Living tagged Titan count that spawnCityTitanWave tops up to after the wall cutscene. It
     * equals the number of CITY_TITAN_SPAWNS points, so each point is used at most once per wave.
     */
    private static final int CITY_TITAN_POPULATION = 18;
    /**
     * Wait between the Armored villager spawning and the wall cutscene: 20 * 20 = 400 stage ticks,
     * measured from armoredSpawnStageTick.
     */
    private static final int ARMORED_CUTSCENE_DELAY_TICKS = 20 * 20;
    /**
     * Radius sent with every story Titan chunk ticket. The release delay below is the 200 game
     * ticks releaseStoryTitanTickets waits before removing the first one.
     */
    private static final int STORY_TITAN_TICKET_RADIUS = 3;
    private static final int STORY_TITAN_TICKET_RELEASE_DELAY = 10 * 20;
    /**
     * Ticket type keyed by UUID and ordered with UUID::compareTo. Each session uses its own random
     * ticketKey with it, so removing one session's tickets needs that session's key.
     */
    private static final class_3230<UUID> STORY_TITAN_TICKET =
            class_3230.method_14291("galdelix_story_titan", UUID::compareTo);

    /**
     * Fifty-six civilian start points, built once when the class loads.
     */
    private static final List<class_2338> CIVILIAN_SPAWNS = createCivilianSpawns();

    // Soldier posts; heights are corrected by resolveFloor when they spawn.
    private static final List<class_2338> SOLDIER_SPAWNS = List.of(
            new class_2338(-54, 70, 13472), new class_2338(-29, 72, 13458),
            new class_2338(-3, 74, 13449), new class_2338(24, 72, 13457),
            new class_2338(50, 70, 13473), new class_2338(-48, 69, 13422),
            new class_2338(-23, 72, 13408), new class_2338(2, 73, 13402),
            new class_2338(28, 71, 13410), new class_2338(53, 69, 13427)
    );

    /**
     * Eighteen city Titan points, in pairs on either side of x = 0 and in increasing Z.
     * spawnCityTitanWave walks them in order and stops once enough Titans exist.
     */
    private static final List<class_2338> CITY_TITAN_SPAWNS = List.of(
            new class_2338(-70, 64, 13008), new class_2338(68, 64, 13015),
            new class_2338(-46, 64, 13048), new class_2338(49, 64, 13057),
            new class_2338(-24, 64, 13091), new class_2338(28, 64, 13102),
            new class_2338(-65, 64, 13132), new class_2338(70, 64, 13142),
            new class_2338(-36, 64, 13174), new class_2338(39, 64, 13186),
            new class_2338(-82, 64, 13216), new class_2338(84, 64, 13228),
            new class_2338(-51, 64, 13258), new class_2338(54, 64, 13269),
            new class_2338(-18, 64, 13302), new class_2338(22, 64, 13313),
            new class_2338(-72, 64, 13343), new class_2338(74, 64, 13352)
    );

    /**
     * Live sessions keyed by player UUID, held only in memory. For a player whose stored stage is
     * active, a missing entry is rebuilt by resume on the next tick. cleanupPrevious, onDisconnect
     * and tickFinalFade remove entries.
     */
    private static final Map<UUID, RuntimeSession> SESSIONS = new HashMap<>();
    /**
     * Ticket releases waiting to run. All sessions share this queue, and tickPendingTicketReleases
     * drains it at the start of every server tick.
     */
    private static final List<PendingTicketRelease> PENDING_TICKET_RELEASES = new ArrayList<>();
    /**
     * Guard so a second register call does not add the event listeners twice.
     */
    private static boolean registered;

    private StoryModeManager() {
    }

    /**
     * Builds a 7 by 8 grid. Columns are 11 blocks apart, and odd rows shift 4 blocks toward
     * positive X. Rows step 31 blocks toward lower Z, and each column is pulled back 0, 4 or 8
     * blocks by column % 3. Example: row 1, column 2 gives x = -38 + 22 + 4 = -12, y = 64, z =
     * 13556 - 31 - 8 = 13517. Only row 0 starts at y 65.
     */
    private static List<class_2338> createCivilianSpawns() {
        List<class_2338> positions = new ArrayList<>(56);
        for (int row = 0; row < 7; row++) {
            for (int column = 0; column < 8; column++) {
                int x = -38 + column * 11 + (row % 2 * 4);
                int y = row == 0 ? 65 : 64;
                int z = 13556 - row * 31 - (column % 3 * 4);
                positions.add(new class_2338(x, y, z));
            }
        }
        return List.copyOf(positions);
    }

    /**
     * Box used by every invasion-wide tag query and sweep; an entity outside it is not found by
     * them.
     */
    private static class_238 invasionArea() {
        return new class_238(-210, 0, 12840, 210, 240, 13720);
    }

    /**
     * Slightly wider box than invasionArea, used only by cleanupChapterActors.
     */
    private static class_238 chapterArea() {
        return new class_238(-240, 0, 12820, 220, 240, 13740);
    }

    /**
     * Finds the first standable floor at or above the requested height that has the given head
     * clearance. Positions in unloaded chunks are returned unchanged.
     */
    private static class_2338 resolveFloor(class_3218 level, class_2338 requested) {
        // Default clearance of two blocks; Titan spawns call the overload with 12 or 16 instead.
        return resolveFloor(level, requested, 2);
    }

    /**
     * Scans upward for a height where the block below has a collision shape and is not in tag
     * field_15503, and where the clearance blocks above pass the checks further down. The start is
     * the requested Y clamped between method_31607 + 1 and method_31600 - clearance - 1. The scan
     * ends before the heightmap surface + 2. Example: requested y 60, surface 70 and clearance 2
     * try heights 60 to 71.
     */
    private static class_2338 resolveFloor(class_3218 level, class_2338 requested, int clearance) {
        int chunkX = requested.method_10263() >> 4;
        int chunkZ = requested.method_10260() >> 4;
        if (!level.method_8393(chunkX, chunkZ)) {
            return requested;
        }
        int startY = class_3532.method_15340(requested.method_10264(),
                level.method_31607() + 1, level.method_31600() - clearance - 1);
        int surfaceY = level.method_8624(class_2902.class_2903.field_13203,
                requested.method_10263(), requested.method_10260());
        // endY is capped so the clearance blocks of the highest candidate stay below method_31600.
        // It is raised to at least startY + 1, so the loop tries at least one height even when the
        // surface lies below the start.
        int endY = Math.min(level.method_31600() - clearance,
                Math.max(startY + 1, surfaceY + 2));
        class_2338.class_2339 cursor = new class_2338.class_2339();

        for (int y = startY; y < endY; y++) {
            cursor.method_10103(requested.method_10263(), y, requested.method_10260());
            class_2338 below = cursor.method_10074();
            class_2680 floorState = level.method_8320(below);
            // A floor block with an empty collision shape, or one in tag field_15503, cannot hold
            // the entity, so this height is skipped.
            if (floorState.method_26220(level, below).method_1110() || floorState.method_26164(class_3481.field_15503)) {
                continue;
            }

            boolean clear = true;
            for (int offset = 0; offset < clearance; offset++) {
                class_2338 space = cursor.method_10086(offset);
                // Each of the clearance blocks, from the candidate height upward, must pass both
                // tests: an empty collision shape, and the method_15769 test on its method_8316
                // state. The first failure rejects the height.
                if (!level.method_8320(space).method_26220(level, space).method_1110()
                        || !level.method_8316(space).method_15769()) {
                    clear = false;
                    break;
                }
            }
            if (clear) {
                return cursor.method_10062();
            }
        }

        // No clear floor found; fall back to the clamped start height.
        return new class_2338(requested.method_10263(), startY, requested.method_10260());
    }

    /**
     * Hooks the manager into the server. END_SERVER_TICK drives every session, SERVER_STOPPED
     * empties the static release queue, COPY_FROM carries story data onto a replacement player
     * object, and DISCONNECT tears down the leaving player's session.
     */
    public static void register() {
        if (registered) {
            return;
        }
        registered = true;
        ServerTickEvents.END_SERVER_TICK.register(StoryModeManager::tickServer);
        // The queue is static, so clearing it on stop keeps a later server in the same process
        // from working through releases queued by this one.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> PENDING_TICKET_RELEASES.clear());
        // COPY_FROM fires when the server builds a new player object for the same player, as on
        // respawn. Copying keeps the story data on the new object.
        ServerPlayerEvents.COPY_FROM.register((oldPlayer, newPlayer, alive) ->
                PlayerStoryData.get(newPlayer).copyFrom(PlayerStoryData.get(oldPlayer)));
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                onDisconnect(handler.method_32311(), server));
    }

    /**
     * Begins the story from the first scene. cleanupPrevious runs first, while the old session's
     * actor UUIDs are still known. The data is then reset to FIND_FRIENDS, and only then is the
     * fresh session stored and the player moved to the resolved PLAYER_START floor, centred with
     * +0.5.
     */
    public static boolean start(class_3222 player) {
        class_3218 level = player.method_5682().method_3847(PARADIS);
        if (level == null) {
            player.method_43496(class_2561.method_43470(
                    "Story Mode requires Danny's AOT dimension 'dannys-aot:paradis'."
            ));
            return false;
        }
        cleanupPrevious(player, level);
        PlayerStoryData data = PlayerStoryData.get(player);
        data.reset();
        data.setStage(StoryStage.FIND_FRIENDS);
        RuntimeSession session = new RuntimeSession(player.method_5667());
        SESSIONS.put(player.method_5667(), session);
        class_2338 playerStart = resolveFloor(level, PLAYER_START);
        player.method_5848();
        player.method_48105(
                level,
                playerStart.method_10263() + 0.5,
                playerStart.method_10264(),
                playerStart.method_10260() + 0.5,
                Set.of(),
                0f, 0f
        );
        player.method_18799(class_243.field_1353);
        player.field_6017 = 0f;
        send(player, 0);
        ensureChildren(player, level, session);
        startQuest(player, MEET_QUEST, "Find Eren, Mikasa, and Armin", FRIENDS);
        return true;
    }

    /**
     * Starts the story directly at the invasion, beginning at Eren's house.
     */
    public static boolean startInvasionPreview(class_3222 player) {
        class_3218 level = player.method_5682().method_3847(PARADIS);
        if (level == null) {
            player.method_43496(class_2561.method_43470(
                    "Story Mode requires Danny's AOT dimension 'dannys-aot:paradis'."
            ));
            return false;
        }
        cleanupPrevious(player, level);
        PlayerStoryData data = PlayerStoryData.get(player);
        data.reset();
        data.setStage(StoryStage.INVASION_RUN);
        RuntimeSession session = new RuntimeSession(player.method_5667());
        SESSIONS.put(player.method_5667(), session);

        // Places the player one block above EREN_HOUSE, facing north. Unlike start, no children
        // are spawned, and beginInvasion runs at once on the fresh session, so every invasion
        // spawn happens from scratch.
        teleportWithinParadis(player, EREN_HOUSE.method_10069(0, 1, 0), NORTH_YAW, 0.0f);
        send(player, 0);
        beginInvasion(player, data, session, level);
        return true;
    }

    /**
     * Starts the story directly at the civilian rescue, using the player's profile name as the
     * chosen name.
     */
    public static boolean startRescuePreview(class_3222 player) {
        class_3218 level = player.method_5682().method_3847(PARADIS);
        if (level == null) {
            player.method_43496(class_2561.method_43470(
                    "Story Mode requires Danny's AOT dimension 'dannys-aot:paradis'."
            ));
            return false;
        }
        cleanupPrevious(player, level);
        PlayerStoryData data = PlayerStoryData.get(player);
        data.reset();
        // The naming dialogue is skipped here, so the profile name is stored as the chosen name
        // that openChapterDialogue sends. No stage is set before beginRescue, which moves straight
        // to RESCUE_APPROACH.
        data.setChosenName(player.method_7334().getName());
        RuntimeSession session = new RuntimeSession(player.method_5667());
        SESSIONS.put(player.method_5667(), session);
        teleportWithinParadis(player, INVASION_ESCAPE, NORTH_YAW, 0.0f);
        send(player, 0);
        beginRescue(player, data, session, level);
        return true;
    }

    /**
     * Applies a client dialogue packet. Without a session nothing happens, and outside DIALOGUE
     * the packet goes to handleChapterDialogueAction. In the first meeting: action 4 records a
     * friendship choice, and action 1 stores typed input by id. Action 3 returns to
     * DIALOGUE_PENDING, which reopens the dialogue after 30 ticks. Action 2 ends the meeting only
     * when a name and a dream are both stored.
     */
    public static void handleDialogueAction(class_3222 player, StoryDialogueActionPacket packet) {
        PlayerStoryData data = PlayerStoryData.get(player);
        RuntimeSession session = SESSIONS.get(player.method_5667());
        if (session == null) {
            return;
        }
        if (data.stage() != StoryStage.DIALOGUE) {
            handleChapterDialogueAction(player, data, session, packet);
            return;
        }

        if (packet.action() == 4) {
            StoryNpcSocialEngine.recordFriendshipChoice(data, packet.id(), packet.value());
            return;
        }
        if (packet.action() == 1) {
            switch (packet.id()) {
                case "player_name" -> {
                    // Names are cut to 32 code points, with whitespace other than plain spaces
                    // removed. A result that is blank after stripping leaves the earlier name in
                    // place and records nothing.
                    String chosenName = sanitize(packet.value(), 32, false);
                    if (!chosenName.isBlank()) {
                        data.setChosenName(chosenName);
                        StoryNpcSocialEngine.recordNameShared(data);
                    }
                }
                case "player_dream" -> {
                    // Dreams keep all whitespace and allow up to 120 code points.
                    String dream = sanitize(packet.value(), 120, true);
                    if (!dream.isBlank()) {
                        data.setDream(dream);
                        StoryNpcSocialEngine.recordDreamShared(data);
                    }
                }
                default -> {
                }
            }
            return;
        }

        if (packet.action() == 3) {
            transition(data, session, StoryStage.DIALOGUE_PENDING);
            return;
        }
        // An action 2 that arrives before both fields are set is ignored. The dialogue stays in
        // DIALOGUE, and tickDialogue keeps re-sending it every 100 ticks.
        if (packet.action() == 2
                && !data.chosenName().isBlank() && !data.dream().isBlank()) {
            StoryNpcSocialEngine.recordFirstMeetingFinished(data);
            beginFriendsDeparture(player, data, session);
        }
    }

    /**
     * Handles packets in the chapter stages. Action 3 clears dialogueOpened and zeroes the timer
     * of whatever stage is current; the next tick's handler then reopens its conversation, or in
     * stages without one simply counts from zero again. Action 2 carries a conversation id. Each
     * case first checks that the stored stage is the one that conversation belongs to, so a late
     * or repeated packet changes nothing.
     */
    private static void handleChapterDialogueAction(class_3222 player, PlayerStoryData data,
            RuntimeSession session, StoryDialogueActionPacket packet) {
        if (packet.action() == 3) {
            session.dialogueOpened = false;
            session.stageTicks = 0;
            return;
        }
        if (packet.action() != 2) {
            return;
        }
        switch (packet.id()) {
            case "shiganshina_rescue_plea" -> {
                if (data.stage() != StoryStage.RESCUE_PLEA) {
                    return;
                }
                session.dialogueOpened = false;
                // The Titan is held over its victim before the quest marker moves.
                // rescueMarkerMoved is set here so tickRescueEscort does not send the same quest
                // update again.
                holdRescueTitanTableau(player.method_51469(), session);
                session.rescueMarkerMoved = true;
                startQuest(player, RESCUE_QUEST,
                        "Lead the three civilians away while the Titan is distracted", RESCUE_SAFE);
                transition(data, session, StoryStage.RESCUE_ESCORT);
            }
            case "shiganshina_rescue_handoff" -> {
                if (data.stage() != StoryStage.RESCUE_HANDOFF) {
                    return;
                }
                session.dialogueOpened = false;
                completeQuest(player, RESCUE_QUEST);
                // Handing the civilians over completes the rescue quest and starts the few-minutes
                // time skip.
                transition(data, session, StoryStage.RESCUE_TIME_SKIP);
            }
            case "shiganshina_armin_reunion" -> {
                if (data.stage() != StoryStage.ARMIN_DIALOGUE) {
                    return;
                }
                session.dialogueOpened = false;
                StoryNpcSocialEngine.recordArminReunion(data);
                completeQuest(player, WHERE_QUEST);
                startQuest(player, FIND_EREN_MIKASA_QUEST, "Reach Eren's home", YEAGER_COLLAPSE);
                transition(data, session, StoryStage.FIND_EREN_MIKASA);
            }
            case "shiganshina_carla_farewell" -> {
                if (data.stage() != StoryStage.CARLA_DIALOGUE) {
                    return;
                }
                session.dialogueOpened = false;
                transition(data, session, StoryStage.HANNES_ARRIVAL);
            }
            case "shiganshina_hannes_arrival" -> {
                if (data.stage() != StoryStage.HANNES_DIALOGUE) {
                    return;
                }
                session.dialogueOpened = false;
                StoryNpcSocialEngine.recordCarlaFarewell(data);
                // Event 7 is sent with "1800" as the last conversation closes; FINAL_FADE then
                // runs its own 45-tick timeline.
                send(player, 7, "1800");
                transition(data, session, StoryStage.FINAL_FADE);
            }
            default -> {
            }
        }
    }

    /**
     * Runs once per server tick, after the levels have ticked. Ticket releases are handled first.
     * Then each online player whose story data is active is advanced; a player without a session
     * gets one from resume, which may rewrite the stored stage before tickPlayer reads it.
     */
    private static void tickServer(MinecraftServer server) {
        tickPendingTicketReleases(server);
        for (class_3222 player : server.method_3760().method_14571()) {
            PlayerStoryData data = PlayerStoryData.get(player);
            if (!data.isActive()) {
                continue;
            }
            // resume runs inside computeIfAbsent, so nothing it calls may add or remove SESSIONS
            // entries; HashMap rejects such changes made from the mapping function.
            RuntimeSession session = SESSIONS.computeIfAbsent(player.method_5667(), ignored -> resume(player, data));
            tickPlayer(player, data, session);
        }
    }

    /**
     * Rebuilds a session for an active player whose in-memory session is gone. Stages that depend
     * on lost actors, cameras or timers are rewound to a point that can restart: meeting stages to
     * FIND_FRIENDS, the afternoon and the Colossal cutscene to FIND_HOUSE, rescue stages to a
     * fresh rescue, and the Yeager scenes to FIND_EREN_MIKASA. FINAL_FADE counts as finished. Any
     * other stage, RESCUE_TIME_SKIP among them, keeps its stage and starts over with the timer at
     * zero.
     */
    private static RuntimeSession resume(class_3222 player, PlayerStoryData data) {
        RuntimeSession session = new RuntimeSession(player.method_5667());
        switch (data.stage()) {
            case FIND_FRIENDS -> startQuest(player, MEET_QUEST, "Find Eren, Mikasa, and Armin", FRIENDS);
            case DIALOGUE_PENDING, DIALOGUE -> {
                data.setStage(StoryStage.FIND_FRIENDS);
                startQuest(player, MEET_QUEST, "Find Eren, Mikasa, and Armin", FRIENDS);
            }
            case FRIENDS_LEAVING, TIME_SKIP -> {
                data.setStage(StoryStage.FIND_HOUSE);
                // Places the player back at the afternoon start, as when the time skip ends.
                teleportWithinParadis(player, AFTERNOON_START, 0f, 0f);
                startQuest(player, HOUSE_QUEST, "Go to Eren's house", EREN_HOUSE);
            }
            case CUTSCENE_PENDING, CUTSCENE -> {
                class_3218 level = player.method_5682().method_3847(PARADIS);
                if (level != null) {
                    // The leftover camera, Colossal villager and Colossal from the interrupted
                    // cutscene are removed; reaching the house again replays the cutscene.
                    cleanupTaggedActors(player.method_5667(), level, true);
                }
                data.setStage(StoryStage.FIND_HOUSE);
                startQuest(player, HOUSE_QUEST, "Go to Eren's house", EREN_HOUSE);
            }
            case FIND_HOUSE -> startQuest(player, HOUSE_QUEST, "Go to Eren's house", EREN_HOUSE);
            case INVASION_RUN -> {
                class_3218 level = player.method_5682().method_3847(PARADIS);
                if (level != null) {
                    // Old invasion actors are swept first. The new session has invasionStarted
                    // false, spawnedTitans zero and every Armored flag false, so beginInvasion
                    // spawns the full set again and the wall cutscene will replay.
                    cleanupInvasionActors(player.method_5667(), level);
                    beginInvasion(player, data, session, level);
                }
            }
            // All chapter-tagged actors are removed, and the rescue restarts at RESCUE_APPROACH
            // whichever rescue stage was stored. When the level is missing, the stored stage is
            // left as it was.
            case RESCUE_APPROACH, RESCUE_PLEA, RESCUE_ESCORT, RESCUE_HANDOFF -> {
                class_3218 level = player.method_5682().method_3847(PARADIS);
                if (level != null) {
                    cleanupChapterActors(player.method_5667(), level);
                    beginRescue(player, data, session, level);
                }
            }
            case FIND_ARMIN, ARMIN_DIALOGUE -> {
                class_3218 level = player.method_5682().method_3847(PARADIS);
                if (level != null) {
                    cleanupChapterActors(player.method_5667(), level);
                    spawnArminReunion(player, level, session);
                }
                // The stage is set even when the level is missing. tickFindArmin calls
                // spawnArminReunion on its first tick anyway.
                data.setStage(StoryStage.FIND_ARMIN);
                startQuest(player, WHERE_QUEST, "Find Armin", ARMIN_REUNION);
            }
            case FIND_EREN_MIKASA, YEAGER_CINEMATIC, CARLA_DIALOGUE, HANNES_ARRIVAL, HANNES_DIALOGUE -> {
                class_3218 level = player.method_5682().method_3847(PARADIS);
                if (level != null) {
                    cleanupChapterActors(player.method_5667(), level);
                }
                data.setStage(StoryStage.FIND_EREN_MIKASA);
                startQuest(player, FIND_EREN_MIKASA_QUEST, "Reach Eren's home", YEAGER_COLLAPSE);
            }
            // A session resumed in FINAL_FADE skips the rest of the fade and is marked COMPLETE.
            case FINAL_FADE -> data.setStage(StoryStage.COMPLETE);
            default -> { }
        }
        return session;
    }

    /**
     * Raises the stage timer before dispatch, so the first tick after a transition sees 1. That is
     * why handlers use stageTicks == 1 for one-time work and % 100 == 0 for repeats. The level is
     * the player's current one, which need not be PARADIS; some handlers check the dimension and
     * wait, others do not.
     */
    private static void tickPlayer(class_3222 player, PlayerStoryData data, RuntimeSession session) {
        session.stageTicks++;
        class_3218 level = player.method_51469();
        switch (data.stage()) {
            case FIND_FRIENDS -> tickFindFriends(player, data, session, level);
            case DIALOGUE_PENDING -> tickDialoguePending(player, data, session, level);
            case DIALOGUE -> tickDialogue(player, session, level);
            case FRIENDS_LEAVING -> tickFriendsLeaving(player, data, session, level);
            case TIME_SKIP -> tickTimeSkip(player, data, session);
            case CUTSCENE_PENDING -> tickCutscenePending(player, data, session);
            case CUTSCENE -> tickCutscene(player, data, session, level);
            case FIND_HOUSE -> tickFindHouse(player, data, session);
            case INVASION_RUN -> tickInvasion(player, data, session, level);
            case RESCUE_APPROACH -> tickRescueApproach(player, data, session, level);
            case RESCUE_PLEA -> tickRescuePlea(player, session, level);
            case RESCUE_ESCORT -> tickRescueEscort(player, data, session, level);
            case RESCUE_HANDOFF -> tickRescueHandoff(player, session, level);
            case RESCUE_TIME_SKIP -> tickRescueTimeSkip(player, data, session, level);
            case FIND_ARMIN -> tickFindArmin(player, data, session, level);
            case ARMIN_DIALOGUE -> tickArminDialogue(player, session, level);
            case FIND_EREN_MIKASA -> tickFindErenAndMikasa(player, data, session, level);
            case YEAGER_CINEMATIC -> tickYeagerCinematic(player, data, session, level);
            case CARLA_DIALOGUE -> tickCarlaDialogue(player, session, level);
            case HANNES_ARRIVAL -> tickHannesArrival(player, data, session, level);
            case HANNES_DIALOGUE -> tickHannesDialogue(player, session, level);
            case FINAL_FADE -> tickFinalFade(player, data, session, level);
            default -> { }
        }
    }

    private static void tickFindFriends(class_3222 player, PlayerStoryData data, RuntimeSession session, class_3218 level) {
        if (!level.method_27983().equals(PARADIS)) {
            return;
        }
        // Children are ensured on the first tick and every 100 ticks after that, which re-adopts
        // or respawns any that were unloaded or removed.
        if (session.stageTicks == 1 || session.stageTicks % 100 == 0) {
            ensureChildren(player, level, session);
        }
        class_2338 friendsFloor = resolveFloor(level, FRIENDS);
        // Reaching within 9 blocks (81, the square of 9) of the resolved FRIENDS floor completes
        // the quest. The children are frozen on the same tick, before the dialogue opens.
        if (player.method_5707(class_243.method_24953(friendsFloor)) <= 81.0) {
            completeQuest(player, MEET_QUEST);
            freezeChildren(level, session, player);
            transition(data, session, StoryStage.DIALOGUE_PENDING);
        }
    }

    private static void tickDialoguePending(class_3222 player, PlayerStoryData data, RuntimeSession session, class_3218 level) {
        freezeChildren(level, session, player);
        // The dialogue opens 30 ticks after arrival, with the children held meanwhile. A close
        // packet sends the player back here and gets the same 30-tick delay.
        if (session.stageTicks >= 30) {
            openMeetingDialogue(player);
            transition(data, session, StoryStage.DIALOGUE);
        }
    }

    private static void tickDialogue(class_3222 player, RuntimeSession session, class_3218 level) {
        freezeChildren(level, session, player);
        if (session.stageTicks > 0 && session.stageTicks % 100 == 0) {
            // Periodically re-send the meeting dialogue with the current relationship snapshots.
            openMeetingDialogue(player);
        }
    }

    /**
     * Called from the packet handler once the meeting ends. Every resolved child gets
     * beginDeparture before the stage changes.
     */
    private static void beginFriendsDeparture(class_3222 player, PlayerStoryData data, RuntimeSession session) {
        for (StoryChildEntity child : children(player.method_51469(), session)) {
            child.beginDeparture();
        }
        transition(data, session, StoryStage.FRIENDS_LEAVING);
    }

    private static void tickFriendsLeaving(class_3222 player, PlayerStoryData data,
            RuntimeSession session, class_3218 level) {
        List<StoryChildEntity> children = children(level, session);
        // Navigation targets are reissued every 10 ticks, at ticks 1, 11, 21 and so on, spreading
        // the children 2 blocks apart in X and 1 in Z. Example: index 2 heads for (16, 73, 13430).
        if (session.stageTicks % 10 == 1) {
            for (int index = 0; index < children.size(); index++) {
                StoryChildEntity child = children.get(index);
                child.method_5942().method_6337(12.0 + index * 2.0, 73.0, 13428.0 + index, 1.05);
            }
        }
        // After 110 ticks the children are removed wherever they got to, and their UUIDs are
        // forgotten, so the map is empty when later chapters store new children.
        if (session.stageTicks < 110) {
            return;
        }
        children.forEach(class_1297::method_31472);
        session.children.clear();
        transition(data, session, StoryStage.TIME_SKIP);
    }

    /**
     * Runs a fixed timeline. Tick 1 sends event 4 with the caption and "4400". Tick 20 moves the
     * player to AFTERNOON_START, and ticks 21 to 91 hold them on that floor. From tick 92 the
     * house quest starts. The hold only applies while the player is in PARADIS.
     */
    private static void tickTimeSkip(class_3222 player, PlayerStoryData data, RuntimeSession session) {
        if (session.stageTicks == 1) {
            send(player, 4, "A few hours later", "4400");
        } else if (session.stageTicks == 20) {
            teleportWithinParadis(player, AFTERNOON_START, 0f, 0f);
        } else if (session.stageTicks > 20 && session.stageTicks < 92
                && player.method_37908().method_27983().equals(PARADIS)) {
            class_2338 afternoonFloor = resolveFloor(player.method_51469(), AFTERNOON_START);
            player.method_5859(afternoonFloor.method_10263() + 0.5, afternoonFloor.method_10264(),
                    afternoonFloor.method_10260() + 0.5);
            player.method_18799(class_243.field_1353);
        }
        if (session.stageTicks >= 92) {
            startQuest(player, HOUSE_QUEST, "Go to Eren's house", EREN_HOUSE);
            transition(data, session, StoryStage.FIND_HOUSE);
        }
    }

    private static void tickFindHouse(class_3222 player, PlayerStoryData data, RuntimeSession session) {
        if (!player.method_37908().method_27983().equals(PARADIS)) {
            return;
        }
        class_2338 houseFloor = resolveFloor(player.method_51469(), EREN_HOUSE);
        // Within 11 blocks (121, the square of 11) of the resolved house floor.
        if (player.method_5707(class_243.method_24953(houseFloor)) <= 121.0) {
            completeQuest(player, HOUSE_QUEST);
            transition(data, session, StoryStage.CUTSCENE_PENDING);
        }
    }

    /**
     * For 28 ticks the player is held each tick before the cutscene starts. Their position is
     * pinned only once startCutscene stores it.
     */
    private static void tickCutscenePending(class_3222 player, PlayerStoryData data, RuntimeSession session) {
        player.method_18799(class_243.field_1353);
        if (session.stageTicks >= 28) {
            startCutscene(player, data, session);
        }
    }

    /**
     * Sets up the Colossal cutscene. The player's pose is stored so tickCutscene can pin it every
     * tick. A camera entity gets a shared tag and a per-player tag that cleanupTaggedActors
     * searches for, and is aimed at COLOSSAL_CAMERA_TARGET; its integer id goes to the client with
     * event 5. The powered villager then starts transforming, followed by event 8, a sound and a
     * particle burst. If PARADIS is missing, the player goes back to FIND_HOUSE.
     */
    private static void startCutscene(class_3222 player, PlayerStoryData data, RuntimeSession session) {
        class_3218 level = player.method_5682().method_3847(PARADIS);
        if (level == null) {
            transition(data, session, StoryStage.FIND_HOUSE);
            return;
        }
        session.frozenPlayerPosition = player.method_19538();
        session.frozenPlayerYaw = player.method_36454();
        session.frozenPlayerPitch = player.method_36455();

        // This start point equals the first point in updateCameraPath, so the path begins where
        // the camera was spawned.
        class_243 cameraStart = new class_243(31.0, 104.0, 13520.0);
        class_1531 camera = new class_1531(level, cameraStart.field_1352, cameraStart.field_1351, cameraStart.field_1350);
        camera.method_5648(true);
        camera.method_5875(true);
        camera.method_5684(true);
        camera.method_5780("galdelix_story_camera");
        camera.method_5780(cameraTag(player.method_5667()));
        pointCamera(camera, COLOSSAL_CAMERA_TARGET);
        level.method_8649(camera);
        session.cameraUuid = camera.method_5667();
        send(player, 5, Integer.toString(camera.method_5628()));
        beginPoweredVillagerTransformation(level, player, session);
        send(player, 8);
        level.method_8396(null, COLOSSAL_SPAWN, class_3417.field_15152.comp_349(),
                class_3419.field_15251, 3.5f, 0.55f);
        transformationBurst(level);
        transition(data, session, StoryStage.CUTSCENE);
    }

    /**
     * Runs the 600-tick Colossal cutscene. Every tick the player is pinned to the stored pose, and
     * the camera follows updateCameraPath by stage tick. Timeline: transformation retries every 20
     * ticks up to 140, steam every 4 ticks up to 120, the kick from tick 145, event 7 with "1600"
     * at 560, event 6 and camera removal at 576, and beginInvasion from 600.
     */
    private static void tickCutscene(class_3222 player, PlayerStoryData data, RuntimeSession session, class_3218 level) {
        if (session.frozenPlayerPosition != null) {
            class_243 position = session.frozenPlayerPosition;
            player.method_5859(position.field_1352, position.field_1351, position.field_1350);
            player.method_36456(session.frozenPlayerYaw);
            player.method_36457(session.frozenPlayerPitch);
            player.method_18799(class_243.field_1353);
        }

        class_1531 camera = session.cameraUuid == null ? null
                : entity(level, session.cameraUuid, class_1531.class);
        if (camera != null) {
            updateCameraPath(camera, session.stageTicks);
        }

        ColossalTitanEntity colossal = session.colossalUuid == null ? null
                : entity(level, session.colossalUuid, ColossalTitanEntity.class);
        // When no Colossal is recorded, one with this player's Colossal tag is searched for near
        // COLOSSAL_SPAWN. Once found, the villager UUID is cleared, so the retry check below
        // depends on the Colossal alone.
        if (colossal == null) {
            colossal = findStoryColossal(level, player.method_5667());
            if (colossal != null) {
                session.colossalUuid = colossal.method_5667();
                session.villagerUuid = null;
            }
        }
        class_1646 transformingVillager = session.villagerUuid == null ? null
                : entity(level, session.villagerUuid, class_1646.class);
        // Retries can fall only on ticks 20, 40 and so on up to 140, so there are at most seven
        // extra attempts.
        if (colossal == null && transformingVillager == null && session.stageTicks <= 140
                && session.stageTicks % 20 == 0) {
            // Neither the villager nor the Colossal exists: retry the transformation.
            beginPoweredVillagerTransformation(level, player, session);
        }
        if (session.stageTicks <= 120 && session.stageTicks % 4 == 0) {
            emitTransformationSteam(level, session.stageTicks);
        }

        if (colossal != null) {
            colossal.method_18799(class_243.field_1353);
            colossal.method_5875(true);
            lockNorth(colossal);
            // The kick is triggered once tick 145 has passed and the Colossal is not transforming.
            // kickTriggered is taken from isKicking, so if the trigger did not start a kick it is
            // tried again on the next tick.
            if (session.stageTicks >= 145 && !session.kickTriggered && !colossal.isTransforming()) {
                colossal.triggerKickAbility();
                session.kickTriggered = colossal.isKicking();
            }
        }
        if (session.stageTicks == 560) {
            send(player, 7, "1600");
        }
        if (session.stageTicks == 576) {
            send(player, 6);
            if (camera != null) {
                camera.method_31472();
            }
            session.cameraUuid = null;
        }
        if (session.stageTicks >= 600) {
            beginInvasion(player, data, session, level);
        }
    }

    /**
     * Starts the invasion once per session; a repeated call only resets the stage and the timer.
     * It removes the cutscene's Colossal and villager, dropping the villager's Titan power first,
     * and holds a ticket at the Titan entry chunk. It then spawns the civilian grid, the soldier
     * posts and up to five Titans before the RUN quest starts.
     */
    private static void beginInvasion(class_3222 player, PlayerStoryData data, RuntimeSession session, class_3218 level) {
        if (session.invasionStarted) {
            transition(data, session, StoryStage.INVASION_RUN);
            return;
        }
        session.invasionStarted = true;
        session.frozenPlayerPosition = null;
        session.cameraUuid = null;
        ColossalTitanEntity colossal = session.colossalUuid == null
                ? findStoryColossal(level, player.method_5667())
                : entity(level, session.colossalUuid, ColossalTitanEntity.class);
        if (colossal != null) {
            colossal.method_31472();
        }
        class_1646 transformingVillager = session.villagerUuid == null ? null
                : entity(level, session.villagerUuid, class_1646.class);
        if (transformingVillager != null) {
            TitanPowerData.get(level).removePower(transformingVillager.method_5667());
            transformingVillager.method_31472();
        }
        session.colossalUuid = null;
        session.villagerUuid = null;
        holdPureTitanEntryTicket(level, session);
        breachSteam(level);
        spawnCivilians(level, player.method_5667());
        spawnSoldiers(level, player.method_5667());
        for (int index = 0; index < 5; index++) {
            spawnNextTitan(level, player.method_5667(), session);
        }
        // The escape target is resolved here and again inside startQuest. Searching from an
        // already resolved floor lands on that same height while the spot is still open.
        startQuest(player, RUN_QUEST, "Escape the outer district", resolveFloor(level, INVASION_ESCAPE));
        transition(data, session, StoryStage.INVASION_RUN);
    }

    /**
     * Schedules by stage tick: tickets every 5, a new Titan every 10 from tick 30 until the cap,
     * civilian steering every 10, Titan targeting every 20, distant Titan removal every 20 from
     * tick 300, the Armored Titan from tick 600, and ambience every 12. A stomp sounds at 30, 180,
     * 330 and so on, another sound at 50, 270, 490. Example: with five Titans from beginInvasion
     * and every spawn succeeding, the other 25 come at ticks 30 to 270.
     */
    private static void tickInvasion(class_3222 player, PlayerStoryData data, RuntimeSession session, class_3218 level) {
        if (!level.method_27983().equals(PARADIS)) {
            return;
        }
        if (!session.invasionStarted) {
            beginInvasion(player, data, session, level);
            return;
        }
        // Tickets follow the Titans as they move, so the chunks they walk into stay loaded; chunks
        // they leave stay held until release.
        if (session.stageTicks % 5 == 0) {
            holdActiveTitanChunks(level, player.method_5667(), session);
        }
        if (session.stageTicks >= 30 && session.spawnedTitans < INVASION_TITAN_LIMIT
                && (session.stageTicks - 30) % 10 == 0) {
            spawnNextTitan(level, player.method_5667(), session);
        }
        if (session.stageTicks % 10 == 0) {
            driveCiviliansInward(level, player.method_5667());
        }
        if (session.stageTicks % 20 == 0) {
            attractTitansToCrowd(level, player.method_5667());
        }
        if (session.stageTicks >= 300 && session.stageTicks % 20 == 0) {
            retireDistantPureTitans(level, player, session);
        }
        if (session.stageTicks >= 600) {
            tickStoryArmored(level, player.method_5667(), session);
        }
        tickArmoredWallCutscene(player, level, session);
        if (session.stageTicks % 12 == 0) {
            emitInvasionAtmosphere(level, session.stageTicks);
        }
        if (session.stageTicks % 150 == 30) {
            level.method_8396(null, COLOSSAL_SPAWN, ModSounds.TITAN_STOMP,
                    class_3419.field_15251, 2.3f, 0.72f);
        }
        if (session.stageTicks % 220 == 50) {
            level.method_8396(null, player.method_24515(), class_3417.field_17265,
                    class_3419.field_15256, 1.7f, 0.72f);
        }
        // Reaching within 14 blocks (196, the square of 14) of the escape completes RUN once; the
        // flag keeps the completion from being sent again.
        class_2338 escapeFloor = resolveFloor(level, INVASION_ESCAPE);
        if (!session.runQuestCompleted
                && player.method_5707(class_243.method_24953(escapeFloor)) <= 196.0) {
            completeQuest(player, RUN_QUEST);
            session.runQuestCompleted = true;
        }
        // The rescue waits for both the escape and the finished wall cutscene, in either order. At
        // that point the session's tickets are queued for release and its chunk set is emptied.
        if (session.runQuestCompleted && session.armoredWallCutsceneFinished) {
            releaseStoryTitanTickets(level, session);
            beginRescue(player, data, session, level);
        }
    }

    /**
     * Clears both rescue flags, spawns or re-adopts the rescue actors and points the quest at
     * RESCUE_SCENE. It is reached from the end of the invasion, from the rescue preview and from
     * resume.
     */
    private static void beginRescue(class_3222 player, PlayerStoryData data,
            RuntimeSession session, class_3218 level) {
        session.dialogueOpened = false;
        session.rescueMarkerMoved = false;
        spawnRescueActors(player, level, session);
        startQuest(player, RESCUE_QUEST, "Reach the trapped civilians", RESCUE_SCENE);
        transition(data, session, StoryStage.RESCUE_APPROACH);
    }

    private static void tickRescueApproach(class_3222 player, PlayerStoryData data,
            RuntimeSession session, class_3218 level) {
        if (!level.method_27983().equals(PARADIS)) {
            return;
        }
        if (session.stageTicks == 1 || session.stageTicks % 100 == 0) {
            spawnRescueActors(player, level, session);
        }
        holdRescueTableau(level, player, session);
        class_2338 scene = resolveFloor(level, RESCUE_SCENE);
        // Within 12 blocks (144, the square of 12) of the scene. The stage changes before the
        // dialogue opens, and dialogueOpened is set, so tickRescuePlea, counting from 1, does not
        // send it again until tick 100.
        if (player.method_5707(class_243.method_24953(scene)) <= 144.0) {
            freezeRescueCivilians(level, session, player);
            transition(data, session, StoryStage.RESCUE_PLEA);
            openChapterDialogue(player, "shiganshina_rescue_plea");
            session.dialogueOpened = true;
        }
    }

    private static void tickRescuePlea(class_3222 player, RuntimeSession session, class_3218 level) {
        holdRescueTableau(level, player, session);
        freezeRescueCivilians(level, session, player);
        // Reopens the plea after a close packet cleared dialogueOpened, and every 100 ticks
        // otherwise.
        if (!session.dialogueOpened || session.stageTicks % 100 == 0) {
            openChapterDialogue(player, "shiganshina_rescue_plea");
            session.dialogueOpened = true;
        }
    }

    /**
     * Keeps the Titan scene held while the three civilians follow the player. If any civilian is
     * missing, spawnRescueActors creates a replacement at the scene, and the 28-block rule in
     * followStoryPlayer then brings it next to the player.
     */
    private static void tickRescueEscort(class_3222 player, PlayerStoryData data,
            RuntimeSession session, class_3218 level) {
        holdRescueTitanTableau(level, session);
        if (!session.rescueMarkerMoved) {
            session.rescueMarkerMoved = true;
            startQuest(player, RESCUE_QUEST,
                    "Lead the three civilians away while the Titan is distracted", RESCUE_SAFE);
        }

        List<class_1646> survivors = rescueCivilians(level, session);
        if (survivors.size() < 3) {
            spawnRescueActors(player, level, session);
            survivors = rescueCivilians(level, session);
        }
        for (int index = 0; index < survivors.size(); index++) {
            followStoryPlayer(level, survivors.get(index), player, index);
        }

        class_2338 safe = resolveFloor(level, RESCUE_SAFE);
        // The player must be within 15 blocks (225) of the safe floor and all three civilians
        // within 18 blocks (324). With fewer than three resolved civilians the handoff cannot
        // start.
        boolean playerArrived = player.method_5707(class_243.method_24953(safe)) <= 225.0;
        boolean civiliansArrived = survivors.size() == 3
                && survivors.stream().allMatch(civilian ->
                        civilian.method_5707(class_243.method_24953(safe)) <= 324.0);
        if (playerArrived && civiliansArrived) {
            freezeRescueCivilians(level, session, player);
            transition(data, session, StoryStage.RESCUE_HANDOFF);
            openChapterDialogue(player, "shiganshina_rescue_handoff");
            session.dialogueOpened = true;
        }
    }

    /**
     * Keeps the civilians held and passes the player to the soldier's method_5951 while the
     * handoff dialogue is open. The entity helper returns null for a missing UUID, so no soldier
     * means no call.
     */
    private static void tickRescueHandoff(class_3222 player, RuntimeSession session, class_3218 level) {
        freezeRescueCivilians(level, session, player);
        StorySoldierEntity soldier = entity(level, session.mountedSoldierUuid,
                StorySoldierEntity.class);
        if (soldier != null) {
            soldier.method_5951(player, 360f, 360f);
        }
        if (!session.dialogueOpened || session.stageTicks % 100 == 0) {
            openChapterDialogue(player, "shiganshina_rescue_handoff");
            session.dialogueOpened = true;
        }
    }

    /**
     * Follows the same timeline as tickTimeSkip. The caption goes out at tick 1. At tick 20 every
     * chapter and invasion actor of this player is removed and the player moved to
     * POST_RESCUE_START. Ticks 21 to 91 hold the player there, and at tick 92 Armin is placed and
     * the quest starts. Unlike tickTimeSkip, there is no dimension check.
     */
    private static void tickRescueTimeSkip(class_3222 player, PlayerStoryData data,
            RuntimeSession session, class_3218 level) {
        if (session.stageTicks == 1) {
            send(player, 4, "A few minutes later", "4400");
        } else if (session.stageTicks == 20) {
            cleanupChapterActors(player.method_5667(), level);
            cleanupInvasionActors(player.method_5667(), level);
            teleportWithinParadis(player, POST_RESCUE_START, 0.0f, 0.0f);
        } else if (session.stageTicks > 20 && session.stageTicks < 92) {
            class_2338 start = resolveFloor(level, POST_RESCUE_START);
            player.method_5859(start.method_10263() + 0.5, start.method_10264(),
                    start.method_10260() + 0.5);
            player.method_18799(class_243.field_1353);
        }
        if (session.stageTicks >= 92) {
            spawnArminReunion(player, level, session);
            startQuest(player, WHERE_QUEST, "Find Armin", ARMIN_REUNION);
            transition(data, session, StoryStage.FIND_ARMIN);
        }
    }

    private static void tickFindArmin(class_3222 player, PlayerStoryData data,
            RuntimeSession session, class_3218 level) {
        // Armin is looked for or respawned at tick 1 and every 100 ticks; until he resolves, the
        // distance check is skipped.
        if (session.stageTicks == 1 || session.stageTicks % 100 == 0) {
            spawnArminReunion(player, level, session);
        }
        StoryChildEntity armin = child(level, session.children.get(StoryChildEntity.Character.ARMIN));
        if (armin == null) {
            return;
        }
        // Within 9 blocks (81) of Armin himself rather than of ARMIN_REUNION, so the trigger
        // follows him if he moves.
        if (player.method_5858(armin) <= 81.0) {
            freezeChild(armin, player);
            transition(data, session, StoryStage.ARMIN_DIALOGUE);
            openChapterDialogue(player, "shiganshina_armin_reunion");
            session.dialogueOpened = true;
        }
    }

    private static void tickArminDialogue(class_3222 player, RuntimeSession session, class_3218 level) {
        StoryChildEntity armin = child(level, session.children.get(StoryChildEntity.Character.ARMIN));
        if (armin != null) {
            freezeChild(armin, player);
        }
        if (!session.dialogueOpened || session.stageTicks % 100 == 0) {
            openChapterDialogue(player, "shiganshina_armin_reunion");
            session.dialogueOpened = true;
        }
    }

    private static void tickFindErenAndMikasa(class_3222 player, PlayerStoryData data,
            RuntimeSession session, class_3218 level) {
        // Within 12 blocks (144) of the resolved collapse floor, the quest completes and the
        // cinematic starts on the same tick.
        class_2338 scene = resolveFloor(level, YEAGER_COLLAPSE);
        if (player.method_5707(class_243.method_24953(scene)) <= 144.0) {
            completeQuest(player, FIND_EREN_MIKASA_QUEST);
            startYeagerCinematic(player, data, session, level);
        }
    }

    /**
     * Spawns Eren, Mikasa and Carla and stores the player's pose for freezeStoryPlayer. It sends
     * event 9 with the camera start, end and target coordinates as strings, plus "180". No camera
     * entity is created here; the server only pins the player and holds the actors.
     */
    private static void startYeagerCinematic(class_3222 player, PlayerStoryData data,
            RuntimeSession session, class_3218 level) {
        spawnYeagerFamily(player, level, session);
        session.frozenPlayerPosition = player.method_19538();
        session.frozenPlayerYaw = player.method_36454();
        session.frozenPlayerPitch = player.method_36455();
        session.dialogueOpened = false;
        send(player, 9,
                Double.toString(YEAGER_CAMERA_START.field_1352), Double.toString(YEAGER_CAMERA_START.field_1351),
                Double.toString(YEAGER_CAMERA_START.field_1350),
                Double.toString(YEAGER_CAMERA_END.field_1352), Double.toString(YEAGER_CAMERA_END.field_1351),
                Double.toString(YEAGER_CAMERA_END.field_1350),
                Double.toString(YEAGER_CAMERA_TARGET.field_1352), Double.toString(YEAGER_CAMERA_TARGET.field_1351),
                Double.toString(YEAGER_CAMERA_TARGET.field_1350), "180");
        transition(data, session, StoryStage.YEAGER_CINEMATIC);
    }

    private static void tickYeagerCinematic(class_3222 player, PlayerStoryData data,
            RuntimeSession session, class_3218 level) {
        freezeStoryPlayer(player, session);
        holdYeagerTableau(level, player, session);
        // After 28 ticks the Carla conversation opens. The player stays pinned through this and
        // every later stage until tickFinalFade clears the stored pose.
        if (session.stageTicks >= 28) {
            transition(data, session, StoryStage.CARLA_DIALOGUE);
            openChapterDialogue(player, "shiganshina_carla_farewell");
            session.dialogueOpened = true;
        }
    }

    private static void tickCarlaDialogue(class_3222 player, RuntimeSession session, class_3218 level) {
        freezeStoryPlayer(player, session);
        holdYeagerTableau(level, player, session);
        if (!session.dialogueOpened || session.stageTicks % 100 == 0) {
            openChapterDialogue(player, "shiganshina_carla_farewell");
            session.dialogueOpened = true;
        }
    }

    /**
     * Moves Hannes from HANNES_ENTRY to HANNES_STOP by setting his position each tick rather than
     * by navigation. Progress is smooth(stageTicks / 70), so he arrives at tick 70 and stays put
     * until tick 78, when the dialogue opens. Example: tick 14 gives smooth(0.2) = 0.04 * 2.6 =
     * 0.104 of the way, and tick 35 gives 0.5. If Hannes cannot be spawned, this tick does nothing
     * and the next one tries again.
     */
    private static void tickHannesArrival(class_3222 player, PlayerStoryData data,
            RuntimeSession session, class_3218 level) {
        freezeStoryPlayer(player, session);
        holdYeagerTableau(level, player, session);
        StorySoldierEntity hannes = spawnHannes(player, level, session);
        if (hannes == null) {
            return;
        }
        class_243 start = class_243.method_24955(resolveFloor(level, HANNES_ENTRY));
        class_243 end = class_243.method_24955(resolveFloor(level, HANNES_STOP));
        double progress = smooth(session.stageTicks / 70.0);
        class_243 position = start.method_35590(end, progress);
        // Yaw turns toward YEAGER_CAMERA_TARGET using the same atan2(-dx, dz) form as pointCamera,
        // and the same angle goes to all three yaw calls.
        class_243 facing = YEAGER_CAMERA_TARGET.method_1020(position);
        float yaw = (float) Math.toDegrees(Math.atan2(-facing.field_1352, facing.field_1350));
        hannes.method_5808(position.field_1352, position.field_1351, position.field_1350, yaw, 0.0f);
        hannes.method_5636(yaw);
        hannes.method_5847(yaw);
        hannes.method_18799(class_243.field_1353);
        if (session.stageTicks >= 78) {
            transition(data, session, StoryStage.HANNES_DIALOGUE);
            openChapterDialogue(player, "shiganshina_hannes_arrival");
            session.dialogueOpened = true;
        }
    }

    private static void tickHannesDialogue(class_3222 player, RuntimeSession session, class_3218 level) {
        freezeStoryPlayer(player, session);
        holdYeagerTableau(level, player, session);
        if (!session.dialogueOpened || session.stageTicks % 100 == 0) {
            openChapterDialogue(player, "shiganshina_hannes_arrival");
            session.dialogueOpened = true;
        }
    }

    private static void tickFinalFade(class_3222 player, PlayerStoryData data,
            RuntimeSession session, class_3218 level) {
        freezeStoryPlayer(player, session);
        holdYeagerTableau(level, player, session);
        // Event 6 goes out at tick 20. At tick 45 the actors are removed, the stage is set to
        // COMPLETE and the session is dropped.
        if (session.stageTicks == 20) {
            send(player, 6);
        }
        if (session.stageTicks >= 45) {
            // Remove the story actors once the fade is done and end the session.
            cleanupChapterActors(player.method_5667(), level);
            cleanupInvasionActors(player.method_5667(), level);
            session.frozenPlayerPosition = null;
            data.setStage(StoryStage.COMPLETE);
            SESSIONS.remove(player.method_5667());
        }
    }

    /**
     * Finds or creates the rescue cast: the Titan and its victim, three civilians and the mounted
     * soldier. The Titan and the victim are looked up by session UUID, then by their per-player
     * tag near the scene, and only then created. The civilians are tracked through the session
     * list alone. Calling this every 100 ticks therefore refills whatever is missing.
     */
    private static void spawnRescueActors(class_3222 player, class_3218 level, RuntimeSession session) {
        // Load both scene chunks before scanning for existing actors.
        level.method_8500(RESCUE_SCENE);
        level.method_8500(RESCUE_SAFE);

        UUID playerUuid = player.method_5667();
        class_1308 rescueTitan = entity(level, session.rescueTitanUuid, class_1308.class);
        if (rescueTitan == null) {
            // The tag search box is RESCUE_TITAN grown by 24 blocks; the victim search below uses
            // 16.
            rescueTitan = level.method_8390(class_1308.class,
                    new class_238(RESCUE_TITAN).method_1014(24.0),
                    mob -> mob.method_5752().contains(rescueTitanTag(playerUuid))).stream()
                    .findFirst()
                    .orElse(null);
        }
        class_1646 victim = entity(level, session.rescueVictimUuid, class_1646.class);
        if (victim == null) {
            victim = level.method_8390(class_1646.class,
                    new class_238(RESCUE_TITAN).method_1014(16.0),
                    villager -> villager.method_5752().contains(rescueVictimTag(playerUuid))).stream()
                    .findFirst()
                    .orElse(null);
        }
        if (victim == null) {
            // The victim goes 2 blocks toward lower Z from the Titan spot and gets its own tag for
            // later searches.
            class_2338 victimFloor = resolveFloor(level, RESCUE_TITAN.method_10069(0, 0, -2));
            victim = createStoryVillager(level, victimFloor, "Civilian", playerUuid);
            if (victim != null) {
                victim.method_5977(true);
                victim.method_18380(class_4050.field_18078);
                victim.method_5780(rescueVictimTag(playerUuid));
                session.rescueVictimUuid = victim.method_5667();
            }
        }
        if (rescueTitan == null) {
            // Titans use 12 blocks of clearance, so the floor search only accepts a height with 12
            // open blocks above it.
            class_2338 titanFloor = resolveFloor(level, RESCUE_TITAN, 12);
            rescueTitan = DannysAot.SMALL_TITAN.method_5883(level);
            if (rescueTitan != null) {
                rescueTitan.method_5808(titanFloor.method_10263() + 0.5, titanFloor.method_10264(),
                        titanFloor.method_10260() + 0.5, 180f, 0f);
                rescueTitan.method_5943(level, level.method_8404(titanFloor),
                        class_3730.field_16462, null);
                rescueTitan.method_5971();
                rescueTitan.method_5780(chapterTag(playerUuid));
                rescueTitan.method_5780(rescueTitanTag(playerUuid));
                // A rejected spawn leaves rescueTitan null, so the hold block below is skipped and
                // the next call tries again.
                if (level.method_8649(rescueTitan)) {
                    session.rescueTitanUuid = rescueTitan.method_5667();
                } else {
                    rescueTitan = null;
                }
            }
        }
        // Applied to found and new Titans alike. holdRescueTitanTableau repeats the same calls
        // every tick in the approach, plea and escort stages.
        if (rescueTitan != null) {
            session.rescueTitanUuid = rescueTitan.method_5667();
            rescueTitan.method_5977(true);
            rescueTitan.method_5684(true);
            rescueTitan.method_5942().method_6340();
            rescueTitan.method_18799(class_243.field_1353);
            if (victim != null) {
                rescueTitan.method_5980(victim);
                rescueTitan.method_5951(victim, 360f, 360f);
            }
        }

        // retainAll drops UUIDs that no longer resolve and keeps the survivors in order; new
        // civilians fill the free slots using the offset for their slot. Example: if the middle
        // civilian is gone, the other two become slots 0 and 1, and the newcomer takes slot 2,
        // offset {7, -3}.
        List<class_1646> livingCivilians = rescueCivilians(level, session);
        if (livingCivilians.size() < 3) {
            session.rescueCivilianUuids.retainAll(
                    livingCivilians.stream().map(class_1297::method_5667).toList());
            int[][] offsets = {{5, 0}, {7, 3}, {7, -3}};
            for (int index = session.rescueCivilianUuids.size(); index < 3; index++) {
                class_2338 position = resolveFloor(level,
                        RESCUE_SCENE.method_10069(offsets[index][0], 0, offsets[index][1]));
                class_1646 survivor = createStoryVillager(level, position, "Frightened Civilian", playerUuid);
                if (survivor != null) {
                    survivor.method_5977(true);
                    survivor.method_5780(rescueCivilianTag(playerUuid));
                    session.rescueCivilianUuids.add(survivor.method_5667());
                }
            }
        }
        spawnMountedSoldier(level, playerUuid, session);
    }

    /**
     * Shared builder for named chapter villagers. Each is placed at the block centre facing 180,
     * initialized, given the profession and the passed name, tagged with the chapter tag so
     * cleanupChapterActors removes it, and stripped of any Titan power entry for its UUID. Returns
     * null when MCACompat gives no villager or the level rejects it.
     */
    private static class_1646 createStoryVillager(class_3218 level, class_2338 position,
            String name, UUID playerUuid) {
        class_1646 villager = MCACompat.createVillager(level);
        if (villager == null) {
            return null;
        }
        villager.method_5808(position.method_10263() + 0.5, position.method_10264(),
                position.method_10260() + 0.5, 180f, 0f);
        villager.method_5943(level, level.method_8404(position), class_3730.field_16467, null);
        villager.method_7195(villager.method_7231().method_16921(class_3852.field_17051));
        villager.method_5665(class_2561.method_43470(name));
        villager.method_5880(true);
        villager.method_5971();
        villager.method_5684(true);
        villager.method_5780(chapterTag(playerUuid));
        TitanPowerData.get(level).removePower(villager.method_5667());
        return level.method_8649(villager) ? villager : null;
    }

    /**
     * Ensures one passive scripted soldier and a horse at RESCUE_SAFE. An existing soldier is
     * reused from the session UUID or found within 16 blocks by owner and isScriptedPassive. Its
     * horse UUID is taken from method_5854 when that returns a class_1498.
     */
    private static void spawnMountedSoldier(class_3218 level, UUID playerUuid, RuntimeSession session) {
        StorySoldierEntity existing = entity(level, session.mountedSoldierUuid, StorySoldierEntity.class);
        if (existing != null) {
            return;
        }
        class_2338 position = resolveFloor(level, RESCUE_SAFE);
        existing = level.method_8390(StorySoldierEntity.class, new class_238(position).method_1014(16.0),
                soldier -> playerUuid.equals(soldier.storyOwner()) && soldier.isScriptedPassive()).stream()
                .findFirst()
                .orElse(null);
        if (existing != null) {
            session.mountedSoldierUuid = existing.method_5667();
            if (existing.method_5854() instanceof class_1498 horse) {
                session.rescueHorseUuid = horse.method_5667();
            }
            return;
        }

        class_1498 horse = class_1299.field_6139.method_5883(level);
        if (horse == null) {
            return;
        }
        horse.method_5808(position.method_10263() + 0.5, position.method_10264(),
                position.method_10260() + 0.5, 90f, 0f);
        horse.method_6766(true);
        horse.method_5977(true);
        horse.method_5684(true);
        horse.method_5971();
        horse.method_5780(chapterTag(playerUuid));
        // A failed horse spawn ends the attempt, and a missing or rejected soldier removes the
        // horse again, so no lone story horse is left. The two are linked, and their UUIDs
        // recorded, only after both are in the level.
        if (!level.method_8649(horse)) {
            return;
        }

        StorySoldierEntity soldier = GaldeLixEntities.STORY_SOLDIER.method_5883(level);
        if (soldier == null) {
            horse.method_31472();
            return;
        }
        soldier.configureScripted(playerUuid, 2, "Garrison Soldier");
        soldier.method_5808(position.method_10263() + 0.5, position.method_10264(),
                position.method_10260() + 0.5, 90f, 0f);
        soldier.method_5780(chapterTag(playerUuid));
        if (!level.method_8649(soldier)) {
            horse.method_31472();
            return;
        }
        soldier.method_5873(horse, true);
        session.rescueHorseUuid = horse.method_5667();
        session.mountedSoldierUuid = soldier.method_5667();
    }

    /**
     * Per-tick hold for the approach and plea stages: the Titan scene plus the frozen civilians.
     */
    private static void holdRescueTableau(class_3218 level, class_3222 player, RuntimeSession session) {
        holdRescueTitanTableau(level, session);
        freezeRescueCivilians(level, session, player);
    }

    /**
     * Repeats the victim's pose and the Titan's hold on every call. Actors whose UUIDs do not
     * resolve are skipped.
     */
    private static void holdRescueTitanTableau(class_3218 level, RuntimeSession session) {
        class_1646 victim = entity(level, session.rescueVictimUuid, class_1646.class);
        if (victim != null) {
            victim.method_5977(true);
            victim.method_18380(class_4050.field_18078);
            victim.method_18799(class_243.field_1353);
        }
        class_1308 titan = entity(level, session.rescueTitanUuid, class_1308.class);
        if (titan != null) {
            titan.method_5977(true);
            titan.method_5684(true);
            titan.method_5942().method_6340();
            titan.method_18799(class_243.field_1353);
            if (victim != null) {
                titan.method_5980(victim);
                titan.method_5951(victim, 360f, 360f);
            }
        }
    }

    /**
     * Resolves the tracked UUIDs in list order and drops any that do not resolve, so an index here
     * matches a civilian's slot only while no civilian before it is missing.
     */
    private static List<class_1646> rescueCivilians(class_3218 level, RuntimeSession session) {
        return session.rescueCivilianUuids.stream()
                .map(uuid -> entity(level, uuid, class_1646.class))
                .filter(Objects::nonNull)
                .toList();
    }

    /**
     * Stops navigation, holds each civilian and passes the player to method_5951.
     * followStoryPlayer releases the hold again during the escort.
     */
    private static void freezeRescueCivilians(class_3218 level, RuntimeSession session,
            class_3222 player) {
        for (class_1646 civilian : rescueCivilians(level, session)) {
            civilian.method_5942().method_6340();
            civilian.method_5977(true);
            civilian.method_18799(class_243.field_1353);
            civilian.method_5951(player, 360f, 360f);
        }
    }

    /**
     * Three distance bands decide what each civilian does. Beyond 28 blocks it is placed next to
     * the player: slots 0, 1 and 2 at X offsets -2, 0 and +2, and 3 blocks toward positive Z.
     * Between 4.5 and 28 blocks it is steered to a point 3.5 blocks back along the look vector,
     * 1.7 blocks to the side for each slot away from the middle. Within 4.5 blocks its navigation
     * is stopped.
     */
    private static void followStoryPlayer(class_3218 level, class_1646 civilian,
            class_3222 player, int index) {
        civilian.method_5977(false);
        double distanceSqr = civilian.method_5858(player);
        if (distanceSqr > 28.0 * 28.0) {
            class_2338 catchUp = resolveFloor(level,
                    player.method_24515().method_10069((index - 1) * 2, 0, 3));
            civilian.method_5859(catchUp.method_10263() + 0.5, catchUp.method_10264(),
                    catchUp.method_10260() + 0.5);
            civilian.method_18799(class_243.field_1353);
            return;
        }
        if (distanceSqr > 4.5 * 4.5) {
            class_243 look = player.method_5720();
            // side is look turned a quarter turn in the horizontal plane: (x, z) becomes (-z, x).
            // Example: look (0, 0, 1) gives side (-1, 0, 0), so slot 0 is offset +1.7 in X, slot 2
            // is offset -1.7, and slot 1 stays straight behind.
            class_243 side = new class_243(-look.field_1350, 0.0, look.field_1352)
                    .method_1029().method_1021((index - 1) * 1.7);
            class_243 target = player.method_19538().method_1023(look.field_1352 * 3.5, 0.0,
                    look.field_1350 * 3.5).method_1019(side);
            civilian.method_5962().method_6239(target.field_1352, target.field_1351,
                    target.field_1350, 1.20);
            // Move control is set every tick, but a path is requested only every 12 ticks of the
            // civilian's field_6012, with slots phased 0, 3 and 6 ticks apart.
            if (civilian.field_6012 % 12 == Math.floorMod(index * 3, 12)) {
                civilian.method_5942().method_6337(target.field_1352, target.field_1351,
                        target.field_1350, 1.20);
            }
        } else {
            civilian.method_5942().method_6340();
        }
    }

    /**
     * Loads the reunion chunk, then reuses Armin from the session, or from a 24-block search by
     * owner and character. Otherwise it spawns him at ARMIN_REUNION with a worried mood and the
     * chapter tag. The UUID is recorded in the session in each case.
     */
    private static void spawnArminReunion(class_3222 player, class_3218 level, RuntimeSession session) {
        level.method_8500(ARMIN_REUNION);
        StoryChildEntity existing = child(level, session.children.get(StoryChildEntity.Character.ARMIN));
        if (existing != null) {
            return;
        }
        existing = level.method_8390(StoryChildEntity.class, new class_238(ARMIN_REUNION).method_1014(24.0),
                child -> player.method_5667().equals(child.storyOwner())
                        && child.character() == StoryChildEntity.Character.ARMIN).stream()
                .findFirst()
                .orElse(null);
        if (existing == null) {
            class_2338 position = resolveFloor(level, ARMIN_REUNION);
            existing = GaldeLixEntities.STORY_CHILD.method_5883(level);
            if (existing == null) {
                return;
            }
            existing.configure(StoryChildEntity.Character.ARMIN, player.method_5667(), position);
            existing.setMood(StoryNpcMood.WORRIED);
            existing.method_5808(position.method_10263() + 0.5, position.method_10264(),
                    position.method_10260() + 0.5, NORTH_YAW, 0f);
            existing.method_5780(chapterTag(player.method_5667()));
            level.method_8649(existing);
        }
        session.children.put(StoryChildEntity.Character.ARMIN, existing.method_5667());
    }

    /**
     * Replaces Eren and Mikasa each time it is called: any recorded copy is removed, and a new one
     * is placed 2 blocks to either side of the collapse point and 1 block toward lower Z, held and
     * chapter-tagged. Carla stands on the collapse floor with her own tag, and particles mark the
     * spot. Only startYeagerCinematic calls it.
     */
    private static void spawnYeagerFamily(class_3222 player, class_3218 level, RuntimeSession session) {
        class_2338 carlaPosition = resolveFloor(level, YEAGER_COLLAPSE);

        for (StoryChildEntity.Character character : List.of(
                StoryChildEntity.Character.EREN, StoryChildEntity.Character.MIKASA)) {
            StoryChildEntity existing = child(level, session.children.get(character));
            if (existing != null) {
                existing.method_31472();
            }
            class_2338 position = resolveFloor(level, character == StoryChildEntity.Character.EREN
                    ? YEAGER_COLLAPSE.method_10069(2, 0, -1)
                    : YEAGER_COLLAPSE.method_10069(-2, 0, -1));
            StoryChildEntity child = GaldeLixEntities.STORY_CHILD.method_5883(level);
            if (child == null) {
                continue;
            }
            child.configure(character, player.method_5667(), position);
            child.method_5808(position.method_10263() + 0.5, position.method_10264(),
                    position.method_10260() + 0.5, 0f, 0f);
            child.method_5977(true);
            child.method_5780(chapterTag(player.method_5667()));
            level.method_8649(child);
            session.children.put(character, child.method_5667());
        }

        class_1646 carla = createStoryVillager(level, carlaPosition, "Carla", player.method_5667());
        if (carla != null) {
            carla.method_5977(true);
            carla.method_18380(class_4050.field_18078);
            carla.method_5780(carlaTag(player.method_5667()));
            session.carlaUuid = carla.method_5667();
        }
        level.method_14199(class_2398.field_17430, carlaPosition.method_10263() + 0.5,
                carlaPosition.method_10264() + 1.0, carlaPosition.method_10260() + 0.5,
                24, 4.0, 1.5, 4.0, 0.025);
    }

    /**
     * Returns the recorded Hannes or creates one at HANNES_ENTRY with the chapter and Hannes tags.
     * When creation or the spawn fails it returns null and records nothing, so the caller tries
     * again next tick.
     */
    private static StorySoldierEntity spawnHannes(class_3222 player, class_3218 level,
            RuntimeSession session) {
        StorySoldierEntity hannes = entity(level, session.hannesUuid, StorySoldierEntity.class);
        if (hannes != null) {
            return hannes;
        }
        class_2338 position = resolveFloor(level, HANNES_ENTRY);
        hannes = GaldeLixEntities.STORY_SOLDIER.method_5883(level);
        if (hannes == null) {
            return null;
        }
        hannes.configureScripted(player.method_5667(), 0, "Hannes");
        hannes.method_5808(position.method_10263() + 0.5, position.method_10264(),
                position.method_10260() + 0.5, 0f, 0f);
        hannes.method_5780(chapterTag(player.method_5667()));
        hannes.method_5780(hannesTag(player.method_5667()));
        if (!level.method_8649(hannes)) {
            return null;
        }
        session.hannesUuid = hannes.method_5667();
        return hannes;
    }

    /**
     * Each tick holds Eren and Mikasa with Carla passed to freezeChild as the target, and holds
     * Carla in her pose. A Carla that does not resolve gives freezeChild null, which skips the
     * turn toward her.
     */
    private static void holdYeagerTableau(class_3218 level, class_3222 player, RuntimeSession session) {
        StoryChildEntity eren = child(level, session.children.get(StoryChildEntity.Character.EREN));
        StoryChildEntity mikasa = child(level, session.children.get(StoryChildEntity.Character.MIKASA));
        if (eren != null) {
            freezeChild(eren, entity(level, session.carlaUuid, class_1646.class));
        }
        if (mikasa != null) {
            freezeChild(mikasa, entity(level, session.carlaUuid, class_1646.class));
        }
        class_1646 carla = entity(level, session.carlaUuid, class_1646.class);
        if (carla != null) {
            carla.method_5977(true);
            carla.method_18380(class_4050.field_18078);
            carla.method_18799(class_243.field_1353);
        }
    }

    /**
     * With a null target the child is only stopped and held.
     */
    private static void freezeChild(StoryChildEntity child, class_1297 target) {
        child.method_5942().method_6340();
        child.method_5977(true);
        child.method_18799(class_243.field_1353);
        if (target != null) {
            child.method_5951(target, 360f, 360f);
        }
    }

    /**
     * Pins the player to the pose saved when a cutscene or cinematic started; with no saved pose
     * it does nothing.
     */
    private static void freezeStoryPlayer(class_3222 player, RuntimeSession session) {
        if (session.frozenPlayerPosition == null) {
            return;
        }
        class_243 position = session.frozenPlayerPosition;
        player.method_5859(position.field_1352, position.field_1351, position.field_1350);
        player.method_36456(session.frozenPlayerYaw);
        player.method_36457(session.frozenPlayerPitch);
        player.method_18799(class_243.field_1353);
    }

    /**
     * Creates one civilian per grid point. Each carries only the civilian tag, not the chapter
     * tag, so cleanupInvasionActors is the sweep that removes them. A point is skipped when
     * MCACompat returns no villager.
     */
    private static void spawnCivilians(class_3218 level, UUID playerUuid) {
        TitanPowerData powerData = TitanPowerData.get(level);
        for (int index = 0; index < CIVILIAN_SPAWNS.size(); index++) {
            class_2338 position = resolveFloor(level, CIVILIAN_SPAWNS.get(index));
            class_1646 civilian = MCACompat.createVillager(level);
            if (civilian == null) {
                continue;
            }
            civilian.method_5808(position.method_10263() + 0.5, position.method_10264(),
                    position.method_10260() + 0.5, NORTH_YAW, 0f);
            civilian.method_5943(level, level.method_8404(position), class_3730.field_16467, null);
            civilian.method_7195(civilian.method_7231().method_16921(class_3852.field_17051));
            civilian.method_5971();
            civilian.method_5780(civilianTag(playerUuid));
            // Any Titan power entry for the new UUID is dropped before the villager joins the
            // level.
            powerData.removePower(civilian.method_5667());
            if (level.method_8649(civilian)) {
                // Start fleeing toward the escape route right away.
                class_2338 destination = nextCivilianWaypoint(level, civilian, index);
                civilian.method_5942().method_6337(destination.method_10263() + 0.5,
                        destination.method_10264(), destination.method_10260() + 0.5, 1.28);
            }
        }
    }

    /**
     * One soldier per post, configured with the owner and its post index and tagged for the
     * invasion; a rejected spawn is not retried.
     */
    private static void spawnSoldiers(class_3218 level, UUID playerUuid) {
        for (int index = 0; index < SOLDIER_SPAWNS.size(); index++) {
            class_2338 position = resolveFloor(level, SOLDIER_SPAWNS.get(index));
            StorySoldierEntity soldier = GaldeLixEntities.STORY_SOLDIER.method_5883(level);
            if (soldier == null) {
                continue;
            }
            soldier.configure(playerUuid, index);
            soldier.method_5808(position.method_10263() + 0.5, position.method_10264(),
                    position.method_10260() + 0.5, NORTH_YAW, 0f);
            soldier.method_5780(invasionTag(playerUuid));
            level.method_8649(soldier);
        }
    }

    /**
     * Adds one invasion Titan. index is the count of successful spawns so far, and it picks both
     * the entry offset (15 entries) and the Titan type (6 types). A skipped or failed spawn leaves
     * the count unchanged, so the next attempt reuses the same offset and type. Example: index 17
     * uses offset {4, -3}, the spot (1, 67, 13572), and type 17 % 6 = 5, ABNORMAL_TITAN.
     */
    private static void spawnNextTitan(class_3218 level, UUID playerUuid, RuntimeSession session) {
        int index = session.spawnedTitans;
        if (index >= INVASION_TITAN_LIMIT) {
            return;
        }
        List<class_1299<? extends class_1308>> types = List.of(
                DannysAot.TITAN,
                DannysAot.SMALL_TITAN,
                DannysAot.SMALL_TITAN_2,
                DannysAot.SAD_TITAN,
                DannysAot.YELLOW_TITAN,
                DannysAot.ABNORMAL_TITAN
        );
        int[][] entryOffsets = {
                {0, 0}, {-4, -3}, {4, -3}, {-5, 4}, {5, 4}, {-2, 6},
                {2, 7}, {-7, 0}, {7, 0}, {0, -7}, {-6, -6}, {6, -6},
                {-8, 7}, {8, 7}, {0, 9}
        };
        int[] offset = entryOffsets[index % entryOffsets.length];
        class_2338 authoredPosition = PURE_TITAN_ENTRY.method_10069(offset[0], 0, offset[1]);
        if (!level.method_37118(authoredPosition)) {
            // Skip this spawn rather than loading the chunk synchronously.
            return;
        }

        if (!session.titanEntrySanitized) {
            // Once per session, clear this player's leftover tagged Titans around the entry.
            level.method_8390(class_1308.class, new class_238(PURE_TITAN_ENTRY).method_1014(72.0),
                    mob -> mob.method_5752().contains(titanTag(playerUuid))).forEach(class_1297::method_31472);
            // The flag is set only after the loaded check above passed, so the sweep runs on the
            // first attempt that gets this far.
            session.titanEntrySanitized = true;
        }

        class_2338 position = resolveFloor(level, authoredPosition, 12);
        class_1308 titan = types.get(index % types.size()).method_5883(level);
        if (titan == null) {
            return;
        }
        titan.method_5808(position.method_10263() + 0.5, position.method_10264(),
                position.method_10260() + 0.5, NORTH_YAW, 0f);
        titan.method_5943(level, level.method_8404(position), class_3730.field_16462, null);
        // A Titan already marked removed after initialization is logged and not added, and the
        // count is not raised.
        if (titan.method_31481()) {
            GaldeLixMod.LOGGER.warn("Danny's pure Titan was removed during scripted spawn at {}", position);
            return;
        }
        titan.method_5971();
        titan.method_5780(titanTag(playerUuid));
        titan.method_5780(invasionTag(playerUuid));
        // Only an accepted spawn raises the count, picks the nearest living story civilian as its
        // target and shows the particle puff.
        if (level.method_8649(titan)) {
            session.spawnedTitans++;
            class_1309 target = nearestCivilian(level, playerUuid, titan);
            if (target != null) {
                titan.method_5980(target);
                titan.method_5942().method_6335(target, 1.12);
            }
            level.method_14199(class_2398.field_17430, titan.method_23317(), titan.method_23318() + 2.0,
                    titan.method_23321(), 18, 1.8, 2.5, 1.8, 0.05);
        }
    }

    /**
     * Runs every invasion tick from tick 600. Until the scripted villager exists it retries
     * spawnArmoredPoweredVillager; after that it finds the Armored Titan by UUID or tag, tickets
     * its chunk and locks it north. While transforming, it is held. Afterwards it is driven toward
     * ARMORED_DESTINATION, sprinting and then charging. Within 9 blocks it is stopped, and
     * armoredReachedDestination lets the wall cutscene finish.
     */
    private static void tickStoryArmored(class_3218 level, UUID playerUuid, RuntimeSession session) {
        if (!session.armoredSpawnStarted) {
            spawnArmoredPoweredVillager(level, playerUuid, session);
        }
        ArmoredTitanEntity armored = session.armoredUuid == null ? null
                : entity(level, session.armoredUuid, ArmoredTitanEntity.class);
        if (armored == null) {
            armored = level.method_8390(ArmoredTitanEntity.class, invasionArea(),
                    candidate -> candidate.method_5752().contains(armoredTag(playerUuid)))
                    .stream().findFirst().orElse(null);
            if (armored != null) {
                session.armoredUuid = armored.method_5667();
                session.armoredVillagerUuid = null;
            }
        }
        if (armored == null) {
            return;
        }

        // Adds a ticket for the Titan's current chunk. Chunks from earlier in its run stay held,
        // since holdStoryTitanTicket only ever adds.
        moveArmoredTicket(level, session, new class_1923(armored.method_24515()));
        lockNorth(armored);
        if (armored.isTransforming()) {
            armored.method_18799(class_243.field_1353);
            return;
        }

        // Drive the Armored Titan north toward the wall destination.
        armored.method_5977(false);
        armored.method_5875(false);
        armored.method_5684(true);
        armored.method_5980(null);
        armored.method_19540(false);
        // The destination floor is searched with 16 blocks of clearance, as for the Armored spawn.
        class_2338 armoredDestination = resolveFloor(level, ARMORED_DESTINATION, 16);
        double destinationDistanceSqr = armored.method_5707(class_243.method_24953(armoredDestination));
        if (destinationDistanceSqr <= 9.0 * 9.0) {
            armored.method_5942().method_6340();
            armored.method_18799(class_243.field_1353);
            armored.setMoving(false);
            setArmoredStorySprinting(armored, false);
            armored.setBreaching(false);
            syncArmoredChargeTicks(armored, 0);
            armored.method_5977(true);
            session.armoredReachedDestination = true;
            return;
        }

        armored.setMoving(true);
        setArmoredStorySprinting(armored, true);
        session.armoredSprintTicks++;
        // Charge builds after 40 sprint ticks and is capped at 200. Example: sprint tick 140 gives
        // chargeTicks 100 and chargeProgress 0.5, so the target speed is 1.30 * 1.25 = 1.625 and
        // the nudge is 0.18 + 0.045 = 0.225.
        int chargeTicks = class_3532.method_15340(session.armoredSprintTicks - 40, 0, 200);

        // After 40 sprint ticks, switch into the breaching charge.
        if (session.armoredSprintTicks >= 40) {
            ArmoredTitanEntityAccessor accessor = (ArmoredTitanEntityAccessor) armored;
            // Charge recovery is cleared on every charging tick before the breach check. Ability 4
            // is tried first, and the breaching flag is written directly only if the ability left
            // it unset.
            accessor.galdelix$setInChargeRecovery(false);
            if (!armored.isBreaching()) {
                armored.triggerAbility(4);
            }
            if (!armored.isBreaching()) {
                // The ability did not start the breach; force the flag directly.
                armored.setBreaching(true);
            }
            session.armoredBreachTriggered = true;
        }
        syncArmoredChargeTicks(armored, chargeTicks);
        double chargeProgress = chargeTicks / 200.0;
        double targetNavigationSpeed = 1.30 * (1.0 + 0.5 * chargeProgress);
        // Speed eases toward the target by at most 0.09 per tick. From 0.76 it reaches the
        // uncharged target of 1.30 after six ticks (0.76 + 6 * 0.09 = 1.30).
        session.armoredNavigationSpeed += class_3532.method_15350(
                targetNavigationSpeed - session.armoredNavigationSpeed, -0.09, 0.09);
        class_2338 armoredWaypoint;
        if (destinationDistanceSqr <= 48.0 * 48.0) {
            // Close to the wall: head straight for the destination.
            armoredWaypoint = armoredDestination;
        } else {
            // Otherwise advance north in 32-block steps, drifting toward the destination's x.
            int xStep = class_3532.method_15340(
                    armoredDestination.method_10263() - armored.method_24515().method_10263(), -4, 4);
            // X moves at most 4 blocks per 32-block step, so a Titan 20 blocks off the
            // destination's X needs five steps to line up.
            armoredWaypoint = resolveFloor(level,
                    armored.method_24515().method_10069(xStep, 0, -32), 16);
        }
        armored.method_5962().method_6239(armoredWaypoint.method_10263() + 0.5,
                armoredWaypoint.method_10264(), armoredWaypoint.method_10260() + 0.5,
                session.armoredNavigationSpeed);
        // A full path is requested only every 20 of the Titan's field_6012 ticks; move control is
        // set on every tick in between.
        if (armored.field_6012 % 20 == 0) {
            armored.method_5942().method_6337(armoredWaypoint.method_10263() + 0.5,
                    armoredWaypoint.method_10264(), armoredWaypoint.method_10260() + 0.5,
                    session.armoredNavigationSpeed);
        }

        // Give a small horizontal push whenever the Titan has nearly stalled.
        class_243 route = class_243.method_24953(armoredWaypoint).method_1020(armored.method_19538());
        class_243 horizontal = new class_243(route.field_1352, 0.0, route.field_1350);
        // Pushes only when the horizontal route's method_1027 exceeds 0.01 and the velocity's
        // method_37268 is under 0.012. The push grows from 0.18 to 0.27 with charge, and its
        // vertical part is at least 0.02.
        if (horizontal.method_1027() > 0.01 && armored.method_18798().method_37268() < 0.012) {
            class_243 nudge = horizontal.method_1029().method_1021(0.18 + 0.09 * chargeProgress);
            armored.method_18800(nudge.field_1352,
                    Math.max(armored.method_18798().field_1351, 0.02), nudge.field_1350);
            armored.field_6007 = true;
        }
        armored.setMoving(true);
        setArmoredStorySprinting(armored, true);
        lockNorth(armored);
    }

    /**
     * Waits 400 stage ticks after the Armored villager spawned, then starts the client-driven
     * camera. While the cutscene runs, the player is pinned every tick. It finishes on the first
     * tick the Armored Titan has reached its destination, and from then on this method returns at
     * once.
     */
    private static void tickArmoredWallCutscene(class_3222 player, class_3218 level,
            RuntimeSession session) {
        if (!session.armoredSpawnStarted || session.armoredWallCutsceneFinished) {
            return;
        }

        // Example: a villager spawned at stage tick 600 puts the cutscene start at tick 1000, the
        // earliest possible, since tickStoryArmored first runs at 600.
        int ticksSinceSpawn = session.stageTicks - session.armoredSpawnStageTick;
        if (!session.armoredWallCutsceneStarted) {
            if (ticksSinceSpawn < ARMORED_CUTSCENE_DELAY_TICKS) {
                return;
            }
            startArmoredWallCutscene(player, level, session);
        }

        if (session.frozenPlayerPosition != null) {
            class_243 position = session.frozenPlayerPosition;
            player.method_5859(position.field_1352, position.field_1351, position.field_1350);
            player.method_36456(session.frozenPlayerYaw);
            player.method_36457(session.frozenPlayerPitch);
            player.method_18799(class_243.field_1353);
        }

        if (session.armoredReachedDestination) {
            finishArmoredWallCutscene(player, level, session);
        }
    }

    /**
     * Saves the player's pose for pinning, marks the cutscene started and sends event 9 with the
     * wall camera's start, end and target coordinates and the value "360".
     */
    private static void startArmoredWallCutscene(class_3222 player, class_3218 level,
            RuntimeSession session) {
        session.frozenPlayerPosition = player.method_19538();
        session.frozenPlayerYaw = player.method_36454();
        session.frozenPlayerPitch = player.method_36455();
        player.method_18799(class_243.field_1353);

        // The client drives this camera path itself; no camera entity is spawned.
        session.cameraUuid = null;
        session.armoredWallCutsceneStarted = true;
        session.armoredWallCutsceneStartTick = session.stageTicks;
        send(player, 9,
                Double.toString(ARMORED_WALL_CAMERA_START.field_1352),
                Double.toString(ARMORED_WALL_CAMERA_START.field_1351),
                Double.toString(ARMORED_WALL_CAMERA_START.field_1350),
                Double.toString(ARMORED_WALL_CAMERA_END.field_1352),
                Double.toString(ARMORED_WALL_CAMERA_END.field_1351),
                Double.toString(ARMORED_WALL_CAMERA_END.field_1350),
                Double.toString(ARMORED_WALL_CAMERA_TARGET.field_1352),
                Double.toString(ARMORED_WALL_CAMERA_TARGET.field_1351),
                Double.toString(ARMORED_WALL_CAMERA_TARGET.field_1350), "360");
    }

    /**
     * Ends the wall cutscene and resets the city. It restores the saved pose once and sends event
     * 6. It removes the Armored Titan, found by UUID or tag, and every villager with the Armored
     * tag, dropping its Titan power first. It sweeps leftover Colossal actors and refills the city
     * to CITY_TITAN_POPULATION. armoredWallCutsceneFinished is set last; together with the RUN
     * quest it lets tickInvasion start the rescue.
     */
    private static void finishArmoredWallCutscene(class_3222 player, class_3218 level,
            RuntimeSession session) {
        class_1531 camera = session.cameraUuid == null ? null
                : entity(level, session.cameraUuid, class_1531.class);
        if (camera != null) {
            camera.method_31472();
        }
        session.cameraUuid = null;

        if (session.frozenPlayerPosition != null) {
            class_243 returnPosition = session.frozenPlayerPosition;
            player.method_5859(returnPosition.field_1352, returnPosition.field_1351, returnPosition.field_1350);
            player.method_36456(session.frozenPlayerYaw);
            player.method_36457(session.frozenPlayerPitch);
            player.method_18799(class_243.field_1353);
        }
        session.frozenPlayerPosition = null;
        send(player, 6);

        ArmoredTitanEntity armored = session.armoredUuid == null ? null
                : entity(level, session.armoredUuid, ArmoredTitanEntity.class);
        if (armored == null) {
            armored = level.method_8390(ArmoredTitanEntity.class, invasionArea(),
                    candidate -> candidate.method_5752().contains(armoredTag(player.method_5667())))
                    .stream().findFirst().orElse(null);
        }
        if (armored != null) {
            armored.setMoving(false);
            setArmoredStorySprinting(armored, false);
            armored.setBreaching(false);
            armored.method_31472();
        }
        session.armoredUuid = null;

        for (class_1646 villager : level.method_8390(class_1646.class, invasionArea(),
                candidate -> candidate.method_5752().contains(armoredTag(player.method_5667())))) {
            TitanPowerData.get(level).removePower(villager.method_5667());
            villager.method_31472();
        }

        // Clear the leftover Colossal actors, then refill the city with Titans.
        cleanupTaggedActors(player.method_5667(), level, true);
        session.colossalUuid = null;
        session.villagerUuid = null;
        spawnCityTitanWave(level, player.method_5667(), session);
        session.armoredWallCutsceneFinished = true;
    }

    /**
     * Counts the living Titans with this player's Titan tag and spawns the difference up to 18,
     * walking CITY_TITAN_SPAWNS once in order. Every point visited gets a ticket and is loaded
     * before the floor search, whether or not its Titan succeeds. A failed point is skipped with
     * no second pass, so the wave can end short. Example: 12 living Titans leave 6 to add, at
     * points 0 to 5 if all succeed, with types starting at 12 % 6 = 0, TITAN.
     */
    private static void spawnCityTitanWave(class_3218 level, UUID playerUuid, RuntimeSession session) {
        int activeTitans = level.method_8390(class_1308.class, invasionArea(),
                mob -> mob.method_5805() && mob.method_5752().contains(titanTag(playerUuid))).size();
        if (activeTitans >= CITY_TITAN_POPULATION) {
            return;
        }
        List<class_1299<? extends class_1308>> types = List.of(
                DannysAot.TITAN,
                DannysAot.SMALL_TITAN,
                DannysAot.SMALL_TITAN_2,
                DannysAot.SAD_TITAN,
                DannysAot.YELLOW_TITAN,
                DannysAot.ABNORMAL_TITAN
        );

        // Top the living Titan count up to the city population using the city spawn points.
        int needed = CITY_TITAN_POPULATION - activeTitans;
        for (int index = 0; index < CITY_TITAN_SPAWNS.size() && needed > 0; index++) {
            class_2338 authoredPosition = CITY_TITAN_SPAWNS.get(index);
            holdStoryTitanTicket(level, session, new class_1923(authoredPosition));
            level.method_8500(authoredPosition);
            class_2338 position = resolveFloor(level, authoredPosition, 12);
            class_1308 titan = types.get((activeTitans + index) % types.size()).method_5883(level);
            if (titan == null) {
                continue;
            }
            titan.method_5808(position.method_10263() + 0.5, position.method_10264(),
                    position.method_10260() + 0.5, NORTH_YAW, 0f);
            titan.method_5943(level, level.method_8404(position), class_3730.field_16462, null);
            if (titan.method_31481()) {
                continue;
            }
            titan.method_5971();
            titan.method_5780(titanTag(playerUuid));
            titan.method_5780(invasionTag(playerUuid));
            if (!level.method_8649(titan)) {
                titan.method_31472();
                continue;
            }
            needed--;
            class_1309 target = nearestCivilian(level, playerUuid, titan);
            if (target != null) {
                titan.method_5980(target);
                titan.method_5942().method_6335(target, 1.12);
            }
            level.method_14199(class_2398.field_17430, titan.method_23317(), titan.method_23318() + 2.0,
                    titan.method_23321(), 22, 1.8, 2.8, 1.8, 0.06);
        }
    }

    /**
     * Writes the sprinting flag straight into the Titan's tracked data, using the key the accessor
     * mixin exposes.
     */
    private static void setArmoredStorySprinting(ArmoredTitanEntity armored, boolean sprinting) {
        armored.method_5841().method_12778(
                ArmoredTitanEntityAccessor.galdelix$getSprintingData(), sprinting);
    }

    // Sets the charge run ticks both on the entity field and in its tracked data.
    private static void syncArmoredChargeTicks(ArmoredTitanEntity armored, int ticks) {
        ArmoredTitanEntityAccessor accessor = (ArmoredTitanEntityAccessor) armored;
        accessor.galdelix$setChargeRunTicks(ticks);
        armored.method_5841().method_12778(
                ArmoredTitanEntityAccessor.galdelix$getChargeRunTicksData(), ticks);
    }

    /**
     * Creates the villager handed to AIShifterHandler's scripted Armored transformation. The spawn
     * floor uses 16 blocks of clearance, and its chunk gets a ticket first; if the chunk is not
     * loaded yet, the method returns and tickStoryArmored calls it again on the next tick. Any
     * failure, a refused transformation included, removes the villager and leaves
     * armoredSpawnStarted false, so the attempt repeats. On success the stage tick is recorded for
     * the cutscene delay.
     */
    private static void spawnArmoredPoweredVillager(class_3218 level, UUID playerUuid,
            RuntimeSession session) {
        class_2338 armoredSpawn = resolveFloor(level, ARMORED_SPAWN, 16);
        moveArmoredTicket(level, session, new class_1923(armoredSpawn));
        if (!level.method_37118(armoredSpawn)) {
            return;
        }
        class_1646 villager = MCACompat.createVillager(level);
        if (villager == null) {
            return;
        }
        villager.method_5808(armoredSpawn.method_10263() + 0.5, armoredSpawn.method_10264(),
                armoredSpawn.method_10260() + 0.5, NORTH_YAW, 0f);
        villager.method_5943(level, level.method_8404(armoredSpawn), class_3730.field_16467, null);
        villager.method_7195(villager.method_7231().method_16921(class_3852.field_17062));
        villager.method_5665(class_2561.method_43470("Armored Titan"));
        villager.method_5880(false);
        villager.method_5971();
        villager.method_5977(true);
        villager.method_5875(true);
        villager.method_5684(true);
        villager.method_5780(armoredTag(playerUuid));
        villager.method_5780(invasionTag(playerUuid));
        if (!level.method_8649(villager)) {
            villager.method_31472();
            return;
        }
        if (!AIShifterHandler.beginScriptedArmoredTransformation(villager, armoredTag(playerUuid))) {
            villager.method_31472();
            return;
        }
        session.armoredSpawnStarted = true;
        session.armoredSpawnStageTick = session.stageTicks;
        session.armoredVillagerUuid = villager.method_5667();
        level.method_14199(class_2398.field_11204, armoredSpawn.method_10263() + 0.5,
                armoredSpawn.method_10264() + 2.0, armoredSpawn.method_10260() + 0.5,
                45, 2.5, 4.0, 2.5, 0.08);
    }

    /**
     * Each call steers every story civilian toward its next waypoint at 1.38 and requests a path
     * when field_6012 + index is a multiple of 40; a stalled civilian is also nudged. index is the
     * civilian's place in this query's result, which can change between calls, so the spread slots
     * near the escape are not tied to one civilian.
     */
    private static void driveCiviliansInward(class_3218 level, UUID playerUuid) {
        List<class_1646> civilians = storyCivilians(level, playerUuid);
        for (int index = 0; index < civilians.size(); index++) {
            class_1646 civilian = civilians.get(index);
            class_2338 destination = nextCivilianWaypoint(level, civilian, index);
            civilian.method_5962().method_6239(destination.method_10263() + 0.5,
                    destination.method_10264(), destination.method_10260() + 0.5, 1.38);
            if ((civilian.field_6012 + index) % 40 == 0) {
                civilian.method_5942().method_6337(destination.method_10263() + 0.5,
                        destination.method_10264(), destination.method_10260() + 0.5, 1.38);
            }
            nudgeToward(civilian, class_243.method_24953(destination), 0.08);
        }
    }

    /**
     * Far from the escape, the waypoint is 32 blocks toward lower Z, with X moved up to 8 blocks
     * toward the escape's X. Within 42 blocks of the escape's Z, or past it, the waypoint is a
     * spread slot around the escape: X offset index % 9 - 4 (from -4 to 4) and Z offset -8 - 3 *
     * (index % 4) (from -8 to -17). Example: index 10 goes to escape + (-3, 0, -14).
     */
    private static class_2338 nextCivilianWaypoint(class_3218 level, class_1646 civilian, int index) {
        class_2338 escape = resolveFloor(level, INVASION_ESCAPE);
        if (civilian.method_23321() <= escape.method_10260() + 42.0) {
            // Near the escape: spread the crowd out instead of stacking on one block.
            return resolveFloor(level, escape.method_10069(index % 9 - 4, 0, -8 - (index % 4) * 3));
        }
        int xStep = class_3532.method_15340(
                escape.method_10263() - civilian.method_24515().method_10263(), -8, 8);
        class_2338 authored = civilian.method_24515().method_10069(xStep, 0, -32);
        return resolveFloor(level, authored);
    }

    /**
     * Fetches the civilian list once and sends each living tagged Titan after the nearest living
     * civilian. The Titan is steered at 1.28 and given a fresh path when that civilian changed,
     * when its navigation's method_6357 is true, or every 40 of its field_6012 ticks. With no
     * civilian left, Titans head for the escape floor at 1.18 instead. Both branches add the 0.12
     * nudge.
     */
    private static void attractTitansToCrowd(class_3218 level, UUID playerUuid) {
        List<class_1646> civilians = storyCivilians(level, playerUuid);
        for (class_1308 titan : level.method_8390(class_1308.class, invasionArea(),
                mob -> mob.method_5752().contains(titanTag(playerUuid)) && mob.method_5805())) {
            class_1309 target = nearestCivilian(civilians, titan);
            if (target != null) {
                boolean changedTarget = titan.method_5968() != target;
                titan.method_5980(target);
                titan.method_5962().method_6239(target.method_23317(), target.method_23318(),
                        target.method_23321(), 1.28);
                if (changedTarget || titan.method_5942().method_6357() || titan.field_6012 % 40 == 0) {
                    titan.method_5942().method_6335(target, 1.28);
                }
                nudgeToward(titan, target.method_19538(), 0.12);
            } else {
                class_2338 escapeFloor = resolveFloor(level, INVASION_ESCAPE);
                titan.method_5980(null);
                titan.method_5962().method_6239(escapeFloor.method_10263() + 0.5,
                        escapeFloor.method_10264(), escapeFloor.method_10260() + 0.5, 1.18);
                if (titan.method_5942().method_6357() || titan.field_6012 % 40 == 0) {
                    titan.method_5942().method_6337(escapeFloor.method_10263() + 0.5,
                            escapeFloor.method_10264(), escapeFloor.method_10260() + 0.5, 1.18);
                }
                nudgeToward(titan, class_243.method_24953(escapeFloor), 0.12);
            }
        }
    }

    /**
     * Removes this player's story Titans that are more than 144 blocks away from the player.
     */
    private static void retireDistantPureTitans(class_3218 level, class_3222 player,
            RuntimeSession session) {
        double retireDistanceSqr = 144.0 * 144.0;
        for (class_1308 titan : level.method_8390(class_1308.class, invasionArea(),
                mob -> mob.method_5752().contains(titanTag(player.method_5667())))) {
            // spawnedTitans counts successful spawns, not living Titans, so a removal here does
            // not free a slot for spawnNextTitan. Armored Titans carry a different tag and are not
            // matched.
            if (titan.method_5858(player) > retireDistanceSqr) {
                titan.method_31472();
            }
        }
    }

    /**
     * Gives a nearly stalled mob a small horizontal push toward its destination, unless the
     * next position lies in an unloaded chunk.
     */
    private static void nudgeToward(class_1308 mob, class_243 destination, double speed) {
        // The push is skipped unless the velocity's method_37268 is under 0.004, a stricter limit
        // than the Armored Titan's 0.012.
        if (mob.method_18798().method_37268() >= 0.004) {
            return;
        }
        class_243 delta = destination.method_1020(mob.method_19538());
        class_243 horizontal = new class_243(delta.field_1352, 0.0, delta.field_1350);
        if (horizontal.method_1027() < 0.01) {
            return;
        }
        class_243 nudge = horizontal.method_1029().method_1021(speed);
        if (mob.method_37908() instanceof class_3218 serverLevel
                && !serverLevel.method_37118(class_2338.method_49638(mob.method_19538().method_1019(nudge)))) {
            return;
        }
        mob.method_18800(nudge.field_1352, Math.max(mob.method_18798().field_1351, 0.015), nudge.field_1350);
        mob.field_6007 = true;
    }

    private static class_1309 nearestCivilian(class_3218 level, UUID playerUuid, class_1308 titan) {
        return nearestCivilian(storyCivilians(level, playerUuid), titan);
    }

    /**
     * Picks the living civilian with the smallest method_5858 from the Titan; null for an empty
     * list or when none is alive.
     */
    private static class_1309 nearestCivilian(List<class_1646> civilians, class_1308 titan) {
        return civilians.stream()
                .filter(class_1309::method_5805)
                .min(Comparator.comparingDouble(titan::method_5858))
                .orElse(null);
    }

    /**
     * All villagers with this player's civilian tag in the invasion box. Rescue civilians carry
     * other tags and are not included.
     */
    private static List<class_1646> storyCivilians(class_3218 level, UUID playerUuid) {
        return level.method_8390(class_1646.class, invasionArea(),
                villager -> villager.method_5752().contains(civilianTag(playerUuid)));
    }

    /**
     * One-off effects at the Colossal spawn when the invasion begins: two particle bursts stacked
     * above the spot and a sound.
     */
    private static void breachSteam(class_3218 level) {
        class_243 center = class_243.method_24955(COLOSSAL_SPAWN);
        level.method_14199(class_2398.field_11204, center.field_1352, center.field_1351 + 24.0,
                center.field_1350, 420, 15.0, 28.0, 15.0, 0.20);
        level.method_14199(class_2398.field_17430, center.field_1352, center.field_1351 + 7.0,
                center.field_1350, 170, 14.0, 8.0, 14.0, 0.08);
        level.method_8396(null, COLOSSAL_SPAWN, class_3417.field_15102,
                class_3419.field_15251, 3.0f, 0.55f);
    }

    /**
     * Moves a smoke point by tick. X swings 28 blocks to either side of the Colossal spawn's X,
     * and Z swings 42 blocks around 13555 at a slower rate. Example: tick 0 gives (0, 68, 13597).
     * Every 36 ticks a second particle type is added.
     */
    private static void emitInvasionAtmosphere(class_3218 level, int tick) {
        double phase = tick * 0.19;
        double x = COLOSSAL_SPAWN.method_10263() + Math.sin(phase) * 28.0;
        double z = 13555.0 + Math.cos(phase * 0.73) * 42.0;
        level.method_14199(class_2398.field_11237, x, 68.0, z, 5, 3.5, 6.0, 3.5, 0.04);
        if (tick % 36 == 0) {
            level.method_14199(class_2398.field_11240, x, 66.0, z, 7, 1.2, 2.3, 1.2, 0.03);
        }
    }

    /**
     * Moves the camera along three eased segments by stage tick: ticks 0 to 139 from the first
     * point to the second, 140 to 309 on to the third, then 250 ticks on to the fourth. It rests
     * at the fourth from tick 560 until its removal at 576, and is re-aimed after every move.
     * Example: tick 70 gives smooth(0.5) = 0.5, the midpoint (22, 113, 13534).
     */
    private static void updateCameraPath(class_1531 camera, int tick) {
        class_243 first = new class_243(31.0, 104.0, 13520.0);
        class_243 second = new class_243(13.0, 122.0, 13548.0);
        class_243 third = new class_243(-18.0, 134.0, 13558.0);
        class_243 fourth = new class_243(22.0, 118.0, 13522.0);
        class_243 position;
        if (tick < 140) {
            position = lerp(first, second, smooth(tick / 140.0));
        } else if (tick < 310) {
            position = lerp(second, third, smooth((tick - 140) / 170.0));
        } else {
            position = lerp(third, fourth, smooth((tick - 310) / 250.0));
        }
        camera.method_5808(position.field_1352, position.field_1351, position.field_1350,
                camera.method_36454(), camera.method_36455());
        pointCamera(camera, COLOSSAL_CAMERA_TARGET);
        camera.field_6007 = true;
    }

    /**
     * Spawns the Colossal cutscene villager at COLOSSAL_SPAWN with the Colossal tag and hands it
     * to AIShifterHandler. Every failure is logged, removes what was made and clears villagerUuid,
     * which lets tickCutscene retry while no Colossal exists.
     */
    private static boolean beginPoweredVillagerTransformation(class_3218 level,
            class_3222 player, RuntimeSession session) {
        // Make sure the Colossal spawn chunk is loaded.
        level.method_8500(COLOSSAL_SPAWN);
        class_1646 villager = MCACompat.createVillager(level);
        if (villager == null) {
            GaldeLixMod.LOGGER.error("Story mode could not create the Colossal-powered villager");
            session.villagerUuid = null;
            return false;
        }
        villager.method_5808(COLOSSAL_SPAWN.method_10263() + 0.5, COLOSSAL_SPAWN.method_10264(),
                COLOSSAL_SPAWN.method_10260() + 0.5, NORTH_YAW, 0f);
        villager.method_5943(level, level.method_8404(COLOSSAL_SPAWN), class_3730.field_16465, null);
        villager.method_7195(villager.method_7231().method_16921(class_3852.field_17062));
        villager.method_5665(class_2561.method_43470("Colossal Titan"));
        villager.method_5880(false);
        villager.method_5971();
        villager.method_5977(true);
        villager.method_5875(true);
        villager.method_5684(true);
        villager.method_5780(colossalTag(player.method_5667()));
        if (!level.method_8649(villager)) {
            villager.method_31472();
            session.villagerUuid = null;
            GaldeLixMod.LOGGER.error("Story mode could not add the Colossal-powered villager");
            return false;
        }
        session.villagerUuid = villager.method_5667();
        if (!AIShifterHandler.beginScriptedColossalTransformation(
                villager, colossalTag(player.method_5667()))) {
            villager.method_31472();
            session.villagerUuid = null;
            GaldeLixMod.LOGGER.error("Story mode could not begin the powered-villager transformation");
            return false;
        }
        GaldeLixMod.LOGGER.info("Story mode started powered-villager Colossal transformation");
        return true;
    }

    /**
     * Searches a box reaching 96 blocks around COLOSSAL_SPAWN for a Colossal with this player's
     * tag; the first match wins.
     */
    private static ColossalTitanEntity findStoryColossal(class_3218 level, UUID playerUuid) {
        return level.method_8390(ColossalTitanEntity.class, new class_238(COLOSSAL_SPAWN).method_1014(96.0),
                colossal -> colossal.method_5752().contains(colossalTag(playerUuid)))
                .stream().findFirst().orElse(null);
    }

    /**
     * Writes NORTH_YAW through three setters and into three fields, so the same 180 lands in each
     * of them.
     */
    private static void lockNorth(class_1308 titan) {
        titan.method_36456(NORTH_YAW);
        titan.field_5982 = NORTH_YAW;
        titan.method_5636(NORTH_YAW);
        titan.field_6220 = NORTH_YAW;
        titan.method_5847(NORTH_YAW);
        titan.field_6259 = NORTH_YAW;
    }

    /**
     * Aims from the camera position raised by method_5751. Yaw is atan2(-dx, dz) and pitch is
     * -atan2(dy, horizontal), both in degrees, so a target above gives a negative pitch. Example:
     * from the first path point toward COLOSSAL_CAMERA_TARGET, dx = -31 and dz = 87, which gives a
     * yaw near 19.6.
     */
    private static void pointCamera(class_1531 camera, class_243 target) {
        class_243 delta = target.method_1020(camera.method_19538().method_1031(0.0, camera.method_5751(), 0.0));
        double horizontal = Math.sqrt(delta.field_1352 * delta.field_1352 + delta.field_1350 * delta.field_1350);
        float yaw = (float) Math.toDegrees(Math.atan2(-delta.field_1352, delta.field_1350));
        float pitch = (float) -Math.toDegrees(Math.atan2(delta.field_1351, horizontal));
        camera.method_36456(yaw);
        camera.method_5636(yaw);
        camera.method_5847(yaw);
        camera.method_36457(pitch);
    }

    private static void transformationBurst(class_3218 level) {
        class_243 center = class_243.method_24955(COLOSSAL_SPAWN);
        level.method_14199(class_2398.field_11236, center.field_1352, center.field_1351 + 4.0,
                center.field_1350, 18, 8.0, 9.0, 8.0, 0.10);
        level.method_14199(class_2398.field_11204, center.field_1352, center.field_1351 + 24.0,
                center.field_1350, 280, 13.0, 28.0, 13.0, 0.18);
        level.method_14199(class_2398.field_11240, center.field_1352, center.field_1351 + 15.0,
                center.field_1350, 110, 9.0, 18.0, 9.0, 0.08);
    }

    /**
     * The steam rises with the tick, to 6 + 0.34 * tick blocks above the spawn: 46.8 at tick 120,
     * the last tick it is called for. A second layer at 65 percent of that height is added on
     * ticks divisible by 12.
     */
    private static void emitTransformationSteam(class_3218 level, int tick) {
        class_243 center = class_243.method_24955(COLOSSAL_SPAWN);
        double rise = 6.0 + tick * 0.34;
        level.method_14199(class_2398.field_11204, center.field_1352, center.field_1351 + rise,
                center.field_1350, 28, 10.0, 9.0, 10.0, 0.11);
        if (tick % 12 == 0) {
            level.method_14199(class_2398.field_11240, center.field_1352,
                    center.field_1351 + rise * 0.65, center.field_1350, 12, 7.0, 7.0, 7.0, 0.04);
        }
    }

    /**
     * For each character, reuses the child recorded in the session, or else adopts one owned by
     * this player within 32 blocks of FRIENDS, or else spawns a new one at its childPosition.
     * Every path sets the child's mood from the player's stored relationship, so the 100-tick
     * calls keep moods current.
     */
    private static void ensureChildren(class_3222 player, class_3218 level, RuntimeSession session) {
        level.method_8500(FRIENDS);
        for (StoryChildEntity.Character character : StoryChildEntity.Character.values()) {
            StoryChildEntity existing = child(level, session.children.get(character));
            if (existing != null) {
                existing.setMood(PlayerStoryData.get(player)
                        .npcRelationship(character.npcId()).mood());
                continue;
            }
            existing = level.method_8390(StoryChildEntity.class, new class_238(FRIENDS).method_1014(32.0),
                    child -> player.method_5667().equals(child.storyOwner()) && child.character() == character)
                    .stream().findFirst().orElse(null);
            if (existing != null) {
                existing.setMood(PlayerStoryData.get(player)
                        .npcRelationship(character.npcId()).mood());
                session.children.put(character, existing.method_5667());
                continue;
            }
            StoryChildEntity child = GaldeLixEntities.STORY_CHILD.method_5883(level);
            if (child != null) {
                class_2338 position = childPosition(level, character);
                child.configure(character, player.method_5667(), position);
                child.setMood(PlayerStoryData.get(player).npcRelationship(character.npcId()).mood());
                child.method_5808(position.method_10263() + 0.5, position.method_10264(),
                        position.method_10260() + 0.5, NORTH_YAW, 0f);
                level.method_8649(child);
                session.children.put(character, child.method_5667());
            }
        }
    }

    /**
     * The switch covers the three characters with no default, so a new character will not compile
     * until it gets a position here.
     */
    private static class_2338 childPosition(class_3218 level, StoryChildEntity.Character character) {
        class_2338 base = switch (character) {
            case EREN -> FRIENDS;
            case MIKASA -> FRIENDS.method_10069(-2, 0, 1);
            case ARMIN -> FRIENDS.method_10069(2, 0, 1);
        };
        return resolveFloor(level, base);
    }

    /**
     * Called every tick of the meeting stages. Each child's mood is refreshed, its navigation
     * stopped and the child held, and the player is passed to method_5951.
     */
    private static void freezeChildren(class_3218 level, RuntimeSession session, class_3222 player) {
        for (StoryChildEntity child : children(level, session)) {
            child.setMood(PlayerStoryData.get(player).npcRelationship(child.character().npcId()).mood());
            child.method_5942().method_6340();
            child.method_5977(true);
            child.method_18799(class_243.field_1353);
            child.method_5951(player, 360f, 360f);
        }
    }

    /**
     * Resolves the recorded children in EnumMap order, that is by character ordinal, dropping any
     * that do not resolve.
     */
    private static List<StoryChildEntity> children(class_3218 level, RuntimeSession session) {
        return session.children.values().stream()
                .map(uuid -> child(level, uuid))
                .filter(Objects::nonNull)
                .toList();
    }

    private static StoryChildEntity child(class_3218 level, UUID uuid) {
        return uuid == null ? null : entity(level, uuid, StoryChildEntity.class);
    }

    /**
     * Looks the UUID up in the given level and returns the entity only when it is an instance of
     * type. A null UUID, a missing entity and a wrong type all give null.
     */
    private static <T extends class_1297> T entity(class_3218 level, UUID uuid, Class<T> type) {
        if (uuid == null) {
            return null;
        }
        class_1297 entity = level.method_14190(uuid);
        return type.isInstance(entity) ? type.cast(entity) : null;
    }

    /**
     * Sends event 1 with the title, the objective and the target's integer coordinates. The target
     * is floor-resolved only when the player is already in PARADIS; otherwise the authored
     * coordinates are sent.
     */
    private static void startQuest(class_3222 player, String title, String objective, class_2338 target) {
        class_2338 resolvedTarget = player.method_37908().method_27983().equals(PARADIS)
                ? resolveFloor(player.method_51469(), target)
                : target;
        send(player, 1, title, objective,
                Integer.toString(resolvedTarget.method_10263()),
                Integer.toString(resolvedTarget.method_10264()),
                Integer.toString(resolvedTarget.method_10260()));
    }

    private static void completeQuest(class_3222 player, String title) {
        send(player, 2, title);
    }

    /**
     * Sends event 3 directly with the first-meeting id followed by the player's NPC dialogue
     * snapshots, where openChapterDialogue sends a player name instead.
     */
    private static void openMeetingDialogue(class_3222 player) {
        List<String> payload = new ArrayList<>();
        payload.add("shiganshina_first_meeting");
        payload.addAll(PlayerStoryData.get(player).npcDialogueSnapshots());
        ServerPlayNetworking.send(player,
                new StoryClientEventPacket(3, payload));
    }

    private static void openChapterDialogue(class_3222 player, String conversationId) {
        String playerName = PlayerStoryData.get(player).chosenName();
        if (playerName.isBlank()) {
            playerName = player.method_7334().getName();
        }
        send(player, 3, conversationId, playerName);
    }

    /**
     * Wraps the event number and its string arguments into one StoryClientEventPacket. List.of
     * rejects null elements, so every argument must be non-null.
     */
    private static void send(class_3222 player, int event, String... data) {
        ServerPlayNetworking.send(player, new StoryClientEventPacket(event, List.of(data)));
    }

    /**
     * Sets the stage and restarts the stage timer at zero; tickPlayer raises it to 1 before the
     * new stage's handler first runs.
     */
    private static void transition(PlayerStoryData data, RuntimeSession session, StoryStage stage) {
        data.setStage(stage);
        session.stageTicks = 0;
    }

    /**
     * Moves the player onto the resolved floor in PARADIS, centred with +0.5; does nothing when
     * that level is missing.
     */
    private static void teleportWithinParadis(class_3222 player, class_2338 position, float yaw, float pitch) {
        class_3218 level = player.method_5682().method_3847(PARADIS);
        if (level == null) {
            return;
        }
        class_2338 resolvedPosition = resolveFloor(level, position);
        player.method_48105(level,
                resolvedPosition.method_10263() + 0.5, resolvedPosition.method_10264(),
                resolvedPosition.method_10260() + 0.5, Set.of(), yaw, pitch);
        player.method_18799(class_243.field_1353);
        player.field_6017 = 0f;
    }

    /**
     * Clears what an earlier run left for this player before a new start. The old session's
     * children, camera, Colossal and villager are removed by UUID. Tag and owner sweeps then catch
     * actors the session no longer knew about: children within 160 blocks of FRIENDS, cutscene
     * actors, invasion actors and chapter actors. The old session's tickets are queued for release
     * last.
     */
    private static void cleanupPrevious(class_3222 player, class_3218 level) {
        RuntimeSession old = SESSIONS.remove(player.method_5667());
        if (old != null) {
            children(level, old).forEach(class_1297::method_31472);
            if (old.cameraUuid != null) {
                class_1297 camera = level.method_14190(old.cameraUuid);
                if (camera != null) {
                    camera.method_31472();
                }
            }
            if (old.colossalUuid != null) {
                class_1297 colossal = level.method_14190(old.colossalUuid);
                if (colossal != null) {
                    colossal.method_31472();
                }
            }
            if (old.villagerUuid != null) {
                class_1297 villager = level.method_14190(old.villagerUuid);
                if (villager != null) {
                    villager.method_31472();
                }
            }
        }
        level.method_8390(StoryChildEntity.class, new class_238(FRIENDS).method_1014(160.0),
                child -> player.method_5667().equals(child.storyOwner()))
                .forEach(class_1297::method_31472);
        cleanupTaggedActors(player.method_5667(), level, true);
        cleanupInvasionActors(player.method_5667(), level);
        cleanupChapterActors(player.method_5667(), level);
        if (old != null) {
            releaseStoryTitanTickets(level, old);
        }
    }

    /**
     * Drops the session and, when PARADIS exists, removes this player's actors and queues the
     * session's tickets. A player who leaves during the Colossal cutscene is set back to
     * FIND_HOUSE, even without the level, so rejoining replays the cutscene from the house. Other
     * stages are kept for resume.
     */
    private static void onDisconnect(class_3222 player, MinecraftServer server) {
        RuntimeSession session = SESSIONS.remove(player.method_5667());
        if (session == null) {
            return;
        }
        class_3218 level = server.method_3847(PARADIS);
        if (level != null) {
            children(level, session).forEach(class_1297::method_31472);
            if (session.cameraUuid != null) {
                class_1297 camera = level.method_14190(session.cameraUuid);
                if (camera != null) {
                    camera.method_31472();
                }
            }
            if (PlayerStoryData.get(player).stage() == StoryStage.CUTSCENE
                    || PlayerStoryData.get(player).stage() == StoryStage.CUTSCENE_PENDING) {
                cleanupTaggedActors(player.method_5667(), level, true);
            }
            cleanupInvasionActors(player.method_5667(), level);
            cleanupChapterActors(player.method_5667(), level);
            releaseStoryTitanTickets(level, session);
        }
        PlayerStoryData data = PlayerStoryData.get(player);
        if (data.stage() == StoryStage.CUTSCENE || data.stage() == StoryStage.CUTSCENE_PENDING) {
            data.setStage(StoryStage.FIND_HOUSE);
        }
    }

    /**
     * Removes this player's Colossal cutscene actors within 320 blocks of EREN_HOUSE: armor stands
     * with the camera tag, villagers with the Colossal tag and, when includeColossal is set, the
     * Colossal itself. Every caller passes true.
     */
    private static void cleanupTaggedActors(UUID playerUuid, class_3218 level, boolean includeColossal) {
        class_238 storyArea = new class_238(EREN_HOUSE).method_1014(320.0);
        level.method_8390(class_1531.class, storyArea,
                armorStand -> armorStand.method_5752().contains(cameraTag(playerUuid)))
                .forEach(class_1297::method_31472);
        level.method_8390(class_1646.class, storyArea,
                villager -> villager.method_5752().contains(colossalTag(playerUuid)))
                .forEach(class_1297::method_31472);
        if (includeColossal) {
            level.method_8390(ColossalTitanEntity.class, storyArea,
                            colossal -> colossal.method_5752().contains(colossalTag(playerUuid)))
                    .forEach(class_1297::method_31472);
        }
    }

    /**
     * Sweeps the invasion box for soldiers owned by this player or carrying the invasion tag,
     * villagers with the civilian or Armored tag, and mobs with the Titan or Armored tag.
     */
    private static void cleanupInvasionActors(UUID playerUuid, class_3218 level) {
        level.method_8390(StorySoldierEntity.class, invasionArea(),
                soldier -> playerUuid.equals(soldier.storyOwner())
                        || soldier.method_5752().contains(invasionTag(playerUuid)))
                .forEach(class_1297::method_31472);
        level.method_8390(class_1646.class, invasionArea(),
                villager -> villager.method_5752().contains(civilianTag(playerUuid))
                        || villager.method_5752().contains(armoredTag(playerUuid)))
                .forEach(class_1297::method_31472);
        level.method_8390(class_1308.class, invasionArea(),
                mob -> mob.method_5752().contains(titanTag(playerUuid))
                        || mob.method_5752().contains(armoredTag(playerUuid)))
                .forEach(class_1297::method_31472);
    }

    /**
     * Removes every entity in the chapter area carrying this player's chapter tag.
     */
    private static void cleanupChapterActors(UUID playerUuid, class_3218 level) {
        level.method_8390(class_1297.class, chapterArea(),
                entity -> entity.method_5752().contains(chapterTag(playerUuid)))
                .forEach(class_1297::method_31472);
    }

    private static void holdPureTitanEntryTicket(class_3218 level, RuntimeSession session) {
        holdStoryTitanTicket(level, session, new class_1923(PURE_TITAN_ENTRY));
    }

    /**
     * Adds a ticket at nextChunk; earlier chunks keep theirs until releaseStoryTitanTickets.
     */
    private static void moveArmoredTicket(class_3218 level, RuntimeSession session, class_1923 nextChunk) {
        holdStoryTitanTicket(level, session, nextChunk);
    }

    /**
     * Places a chunk ticket on every chunk that holds one of this player's story Titans.
     */
    private static void holdActiveTitanChunks(class_3218 level, UUID playerUuid, RuntimeSession session) {
        // Called every 5 ticks; chunks already in the session set cost only a failed set add in
        // holdStoryTitanTicket.
        for (class_1308 titan : level.method_8390(class_1308.class, invasionArea(),
                mob -> mob.method_5752().contains(titanTag(playerUuid))
                        || mob.method_5752().contains(armoredTag(playerUuid)))) {
            holdStoryTitanTicket(level, session, new class_1923(titan.method_24515()));
        }
    }

    /**
     * The session set makes each chunk ticketed once per session: add returns false for a chunk
     * already held, and then nothing reaches the chunk manager. Every ticket uses the session's
     * ticketKey, and removal must pass the same key.
     */
    private static void holdStoryTitanTicket(class_3218 level, RuntimeSession session, class_1923 chunk) {
        if (!session.titanTicketChunks.add(chunk)) {
            return;
        }
        level.method_14178().method_17297(STORY_TITAN_TICKET, chunk,
                STORY_TITAN_TICKET_RADIUS, session.ticketKey);
    }

    /**
     * Hands the held chunks to a pending release that begins 200 game ticks from now. The set is
     * emptied, so chunks held again later get fresh tickets.
     */
    private static void releaseStoryTitanTickets(class_3218 level, RuntimeSession session) {
        if (session.titanTicketChunks.isEmpty()) {
            return;
        }
        // Release the held chunks after a delay, one chunk per tick.
        PENDING_TICKET_RELEASES.add(new PendingTicketRelease(
                level.method_27983(), session.ticketKey, new ArrayDeque<>(session.titanTicketChunks),
                level.method_8510() + STORY_TITAN_TICKET_RELEASE_DELAY));
        session.titanTicketChunks.clear();
    }

    /**
     * For each pending release whose time has come, removes one chunk's ticket and schedules the
     * next for the following game tick. Example: 12 chunks queued at game time T are released at T
     * + 200 through T + 211, and the entry is dropped at T + 212, when its deque is empty. An
     * entry whose level no longer exists is dropped at once.
     */
    private static void tickPendingTicketReleases(MinecraftServer server) {
        Iterator<PendingTicketRelease> iterator = PENDING_TICKET_RELEASES.iterator();
        while (iterator.hasNext()) {
            PendingTicketRelease pending = iterator.next();
            class_3218 level = server.method_3847(pending.dimension);
            if (level == null) {
                iterator.remove();
                continue;
            }
            if (level.method_8510() < pending.nextAttemptGameTime) {
                continue;
            }
            class_1923 chunk = pending.chunks.pollFirst();
            if (chunk == null) {
                iterator.remove();
                continue;
            }
            level.method_14178().method_17300(STORY_TITAN_TICKET, chunk,
                    STORY_TITAN_TICKET_RADIUS, pending.ticketKey);
            pending.nextAttemptGameTime = level.method_8510() + 1L;
        }
    }

    /**
     * Per-player tag strings. Each ends with the player's UUID, and each helper has its own
     * prefix, so the exact tag matches used here never pick up another player's actors or another
     * kind of actor.
     */
    private static String cameraTag(UUID playerUuid) {
        return "galdelix_story_camera_" + playerUuid;
    }

    private static String colossalTag(UUID playerUuid) {
        return "galdelix_story_colossal_" + playerUuid;
    }

    private static String invasionTag(UUID playerUuid) {
        return "galdelix_story_invasion_" + playerUuid;
    }

    private static String civilianTag(UUID playerUuid) {
        return "galdelix_story_civilian_" + playerUuid;
    }

    private static String titanTag(UUID playerUuid) {
        return "galdelix_story_pure_titan_" + playerUuid;
    }

    private static String armoredTag(UUID playerUuid) {
        return "galdelix_story_armored_" + playerUuid;
    }

    private static String chapterTag(UUID playerUuid) {
        return "galdelix_story_chapter_" + playerUuid;
    }

    private static String rescueTitanTag(UUID playerUuid) {
        return "galdelix_story_rescue_titan_" + playerUuid;
    }

    private static String rescueVictimTag(UUID playerUuid) {
        return "galdelix_story_rescue_victim_" + playerUuid;
    }

    private static String rescueCivilianTag(UUID playerUuid) {
        return "galdelix_story_rescue_civilian_" + playerUuid;
    }

    private static String carlaTag(UUID playerUuid) {
        return "galdelix_story_carla_" + playerUuid;
    }

    private static String hannesTag(UUID playerUuid) {
        return "galdelix_story_hannes_" + playerUuid;
    }

    /**
     * Drops ISO control characters and '§', then keeps at most maxCodePoints of what is left. The
     * limit is counted before whitespace handling, so dropped whitespace still uses up the budget.
     * With allowSpaces false, plain spaces are kept and any other whitespace is dropped. The
     * result is stripped. Example: two spaces, "Mi", an em space, "kasa" and a space, with a limit
     * of 32, give "Mikasa".
     */
    private static String sanitize(String input, int maxCodePoints, boolean allowSpaces) {
        StringBuilder clean = new StringBuilder();
        input.codePoints()
                .filter(codePoint -> !Character.isISOControl(codePoint) && codePoint != '§')
                .limit(maxCodePoints)
                .forEach(codePoint -> {
                    if (allowSpaces || !Character.isWhitespace(codePoint)) {
                        clean.appendCodePoint(codePoint);
                    } else if (codePoint == ' ') {
                        clean.append(' ');
                    }
                });
        return clean.toString().strip();
    }

    /**
     * Clamps progress to 0..1 before interpolating, so ticks past a segment's end stay on its end
     * point.
     */
    private static class_243 lerp(class_243 from, class_243 to, double progress) {
        return from.method_35590(to, class_3532.method_15350(progress, 0.0, 1.0));
    }

    /**
     * Smoothstep v * v * (3 - 2v) after clamping v to 0..1, slow at both ends. Example: 0.25 gives
     * 0.0625 * 2.5 = 0.15625.
     */
    private static double smooth(double value) {
        value = class_3532.method_15350(value, 0.0, 1.0);
        return value * value * (3.0 - 2.0 * value);
    }

    /**
     * Mutable per-player run state that exists only in memory: the stage timer, UUIDs of live
     * actors, one-time flags and the frozen pose. A new session starts with every flag false and
     * every UUID null, and resume builds on that.
     */
    private static final class RuntimeSession {
        private final UUID ownerUuid;
        /**
         * Random per session, so each session's chunk tickets carry their own key.
         */
        private final UUID ticketKey = UUID.randomUUID();
        /**
         * Chunks this session has ticketed and not yet queued for release.
         */
        private final Set<class_1923> titanTicketChunks = new HashSet<>();
        private final EnumMap<StoryChildEntity.Character, UUID> children =
                new EnumMap<>(StoryChildEntity.Character.class);
        /**
         * Ticks since the last transition; zeroed by transition and by a chapter close packet.
         */
        private int stageTicks;
        private UUID cameraUuid;
        private UUID villagerUuid;
        private UUID colossalUuid;
        private boolean kickTriggered;
        private boolean invasionStarted;
        /**
         * Successful Titan spawns from spawnNextTitan; removals never lower it.
         */
        private int spawnedTitans;
        private boolean titanEntrySanitized;
        private boolean runQuestCompleted;
        private boolean armoredSpawnStarted;
        /**
         * Stage tick at which the Armored villager spawned; the wall cutscene delay counts from
         * here.
         */
        private int armoredSpawnStageTick;
        private UUID armoredVillagerUuid;
        private UUID armoredUuid;
        private int armoredSprintTicks;
        // Starting navigation speed; eased toward the charge speed each tick.
        private double armoredNavigationSpeed = 0.76;
        private boolean armoredBreachTriggered;
        private boolean armoredReachedDestination;
        private boolean armoredWallCutsceneStarted;
        private int armoredWallCutsceneStartTick;
        private boolean armoredWallCutsceneFinished;
        /**
         * Whether the current chapter conversation has been sent. A close packet clears it so the
         * tick handler sends the conversation again.
         */
        private boolean dialogueOpened;
        private UUID rescueTitanUuid;
        private UUID rescueVictimUuid;
        /**
         * Rescue civilians in slot order; the slot picks the spawn offset and the follow position.
         */
        private final List<UUID> rescueCivilianUuids = new ArrayList<>();
        private UUID rescueHorseUuid;
        private UUID mountedSoldierUuid;
        private boolean rescueMarkerMoved;
        private UUID carlaUuid;
        private UUID hannesUuid;
        /**
         * Pose saved for pinning the player during the Colossal cutscene, the wall cutscene and
         * the Yeager scenes; null means no pinning.
         */
        private class_243 frozenPlayerPosition;
        private float frozenPlayerYaw;
        private float frozenPlayerPitch;

        private RuntimeSession(UUID ownerUuid) {
            this.ownerUuid = ownerUuid;
        }
    }

    /**
     * Queued ticket removals for one session: the dimension to look the level up in, the session's
     * key, the chunks still to release and the game time of the next release.
     */
    private static final class PendingTicketRelease {
        private final class_5321<class_1937> dimension;
        private final UUID ticketKey;
        private final ArrayDeque<class_1923> chunks;
        private long nextAttemptGameTime;

        private PendingTicketRelease(class_5321<class_1937> dimension, UUID ticketKey,
                ArrayDeque<class_1923> chunks, long nextAttemptGameTime) {
            this.dimension = dimension;
            this.ticketKey = ticketKey;
            this.chunks = chunks;
            this.nextAttemptGameTime = nextAttemptGameTime;
        }
    }
}
