/*
 * Receives story event packets from the server and turns each numbered event into client-side
 * effects: HUD quest, time card and fade calls, a sound, dialogue screens, and two kinds of
 * cutscene camera. All cutscene state lives in static fields shared by the packet handler, the
 * end-of-tick callback and the disconnect hook. A cutscene either follows an existing entity by id
 * or moves a locally created class_1531 between two points while aiming it at a target.
 * tickCutscene reapplies the chosen camera every tick until stopCutscene or reset restores the
 * player view and the saved field_1842 value. Player dialogue actions travel back to the server as
 * numbered action packets.
 */
package net.galdelix.story;

import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_1109;
import net.minecraft.class_1297;
import net.minecraft.class_1531;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3417;
import net.galdelix.network.StoryClientEventPacket;
import net.galdelix.network.StoryDialogueActionPacket;
import net.galdelix.story.dialogue.DialogueConversation;
import net.galdelix.story.dialogue.DialogueScreenListener;
import net.galdelix.story.dialogue.InteractiveDialogueScreen;
import net.galdelix.story.dialogue.StoryDialogueClient;
import net.galdelix.story.npc.StoryNpcDialogueContext;

public final class StoryModeClient {
    /**
     * Guards initialize so that repeated calls register no second set of callbacks.
     */
    private static boolean initialized;
    /**
     * Id of the entity used as the camera in entity mode; -1 means none, and it is also set to -1
     * when local camera mode starts.
     */
    private static int cameraEntityId = -1;
    /**
     * Non-null only in local camera mode; tickCutscene checks it to choose between local mode and
     * entity mode.
     */
    private static class_1531 localCamera;
    /**
     * Start, end and look-at points of the local camera path, all read from one event 9 packet and
     * cleared together by stopCutscene.
     */
    private static class_243 localCameraStart;
    private static class_243 localCameraEnd;
    private static class_243 localCameraTarget;
    /**
     * Ticks elapsed and total ticks of the local path; the duration is kept at least 1 so the
     * progress division never divides by zero.
     */
    private static int localCameraTick;
    private static int localCameraDuration;
    /**
     * True from any cutscene start until stopCutscene; it gates tickCutscene and decides whether
     * reset has anything to restore.
     */
    private static boolean cutsceneActive;
    /**
     * Value of field_1842 captured at the first start of a cutscene and put back by stopCutscene.
     */
    private static boolean previousHideGui;

    private StoryModeClient() {
    }

    public static void initialize() {
        if (initialized) {
            return;
        }
        initialized = true;
        HudRenderCallback.EVENT.register(new StoryHudRenderer());
        QuestWorldMarkerRenderer.initialize();
        // execute moves handle onto the client thread, the same thread that runs tickCutscene.
        ClientPlayNetworking.registerGlobalReceiver(
                StoryClientEventPacket.TYPE,
                (packet, context) -> context.client().execute(() -> handle(packet))
        );
        ClientTickEvents.END_CLIENT_TICK.register(StoryModeClient::tickCutscene);
        // On disconnect, reset clears dialogue, cutscene and HUD state so none of it carries into
        // the next connection.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> reset(client));
    }

    /**
     * Dispatches on the numeric event code; each case checks the amount of data it needs and
     * ignores packets that are too short, and unknown codes do nothing.
     */
    private static void handle(StoryClientEventPacket packet) {
        class_310 minecraft = class_310.method_1551();
        List<String> data = packet.data();

        switch (packet.event()) {
            case 0 -> reset(minecraft);
            case 1 -> {
                // A quest start needs five entries, two strings followed by three integers, and
                // any integer that does not parse becomes 0.
                if (data.size() >= 5) {
                    StoryHudRenderer.startQuest(
                            data.get(0),
                            data.get(1),
                            parseInt(data.get(2)),
                            parseInt(data.get(3)),
                            parseInt(data.get(4))
                    );
                }
            }
            case 2 -> {
                if (!data.isEmpty()) {
                    StoryHudRenderer.completeQuest(data.getFirst());
                    minecraft.method_1483().method_4873(
                            class_1109.method_4757(class_3417.field_14709, 1.08F, 0.72F)
                    );
                }
            }
            case 3 -> openStoryDialogue(data);
            case 4 -> {
                if (data.size() >= 2) {
                    // The second entry is parsed as a long with 4200 as the fallback, so "abc"
                    // gives 4200 while "3000" gives 3000.
                    StoryHudRenderer.showTimeCard(data.get(0), parseLong(data.get(1), 4200));
                }
            }
            case 5 -> {
                if (!data.isEmpty()) {
                    startCutscene(minecraft, parseInt(data.getFirst()));
                }
            }
            case 6 -> stopCutscene(minecraft);
            // 1400 is used both when no data is sent and when the first entry does not parse.
            case 7 ->
                    StoryHudRenderer.fade(data.isEmpty() ? 1400 : parseLong(data.getFirst(), 1400));
            case 8 -> StoryHudRenderer.revealColossal();
            // Local cutscene data is ten strings: start x, y, z, then end x, y, z, then target x,
            // y, z, then the duration in ticks.
            case 9 -> startLocalCutscene(minecraft, data);
            default -> {
            }
        }
    }

    private static void openStoryDialogue(List<String> packetData) {
        String conversationId = packetData.isEmpty()
                ? "shiganshina_first_meeting"
                : packetData.getFirst();
        // The first-meeting conversation receives the whole packet list through
        // StoryNpcDialogueContext; every other id receives only the second entry, or "You" when
        // there is none.
        DialogueConversation conversation = "shiganshina_first_meeting".equals(conversationId)
                ? StoryMeetingDialogue.create(StoryNpcDialogueContext.fromPacketData(packetData))
                : StoryChapterDialogues.create(
                conversationId,
                packetData.size() >= 2 ? packetData.get(1) : "You"
        );
        StoryDialogueClient.open(
                conversation,
                new DialogueScreenListener() {
                    // Set when the conversation finishes, so a close that follows sends no action
                    // 3 packet.
                    private boolean finished;

                    @Override
                    public void onChoiceSelected(String conversationId, String nodeId, String choiceId) {
                        // Action 4 carries the node id and the choice id; the conversation id is
                        // not sent.
                        ClientPlayNetworking.send(new StoryDialogueActionPacket(
                                4,
                                nodeId,
                                choiceId
                        ));
                    }

                    @Override
                    public void onTextSubmitted(String conversationId, String nodeId, String inputId, String value) {
                        // Action 1 carries the input id and the entered text; the node id is not
                        // sent.
                        ClientPlayNetworking.send(new StoryDialogueActionPacket(
                                1,
                                inputId,
                                value
                        ));
                    }

                    @Override
                    public void onConversationFinished(String conversationId) {
                        finished = true;
                        // Action 2 reports completion with the conversation id and an empty second
                        // field.
                        ClientPlayNetworking.send(new StoryDialogueActionPacket(
                                2,
                                conversationId,
                                ""
                        ));
                    }

                    @Override
                    public void onConversationClosed(String conversationId) {
                        if (!finished) {
                            ClientPlayNetworking.send(new StoryDialogueActionPacket(
                                    3,
                                    conversationId,
                                    ""
                            ));
                        }
                    }
                }
        );
    }

    /**
     * Switches to entity mode; the entity is looked up by id on each tick rather than here, so it
     * may appear after this call.
     */
    private static void startCutscene(class_310 minecraft, int entityId) {
        // Only the first start of a chain saves the flag; otherwise a second start while active
        // would save the forced true, and stopCutscene could not restore the earlier value.
        if (!cutsceneActive) {
            previousHideGui = minecraft.field_1690.field_1842;
        }
        cameraEntityId = entityId;
        localCamera = null;
        cutsceneActive = true;
        minecraft.field_1690.field_1842 = true;
        StoryHudRenderer.setCutsceneActive(true);
    }

    /**
     * Ignores the request when field_1687 is null or fewer than ten entries arrive; coordinates
     * that do not parse become 0.0, and a bad or non-positive duration becomes 1.
     */
    private static void startLocalCutscene(class_310 minecraft, List<String> data) {
        if (minecraft.field_1687 == null || data.size() < 10) {
            return;
        }
        if (!cutsceneActive) {
            previousHideGui = minecraft.field_1690.field_1842;
        }
        localCameraStart = new class_243(
                parseDouble(data.get(0)),
                parseDouble(data.get(1)),
                parseDouble(data.get(2))
        );
        localCameraEnd = new class_243(
                parseDouble(data.get(3)),
                parseDouble(data.get(4)),
                parseDouble(data.get(5))
        );
        localCameraTarget = new class_243(
                parseDouble(data.get(6)),
                parseDouble(data.get(7)),
                parseDouble(data.get(8))
        );
        localCameraDuration = Math.max(1, parseInt(data.get(9)));
        localCameraTick = 0;
        cameraEntityId = -1;
        // A new class_1531 is built at the start point on every call, replacing any earlier local
        // camera.
        localCamera = new class_1531(
                minecraft.field_1687,
                localCameraStart.field_1352,
                localCameraStart.field_1351,
                localCameraStart.field_1350
        );
        localCamera.method_5648(true);
        localCamera.method_5875(true);
        // Places and aims the camera at progress 0 straight away, before the first tick runs.
        positionLocalCamera(0.0);
        cutsceneActive = true;
        minecraft.field_1690.field_1842 = true;
        StoryHudRenderer.setCutsceneActive(true);
    }

    /**
     * With no field_1687 or no field_1724, the cutscene is ended through reset instead of being
     * advanced.
     */
    private static void tickCutscene(class_310 minecraft) {
        if (!cutsceneActive) {
            return;
        }
        if (minecraft.field_1687 == null || minecraft.field_1724 == null) {
            reset(minecraft);
            return;
        }

        if (localCamera != null) {
            // Progress is ticks over duration, clamped at 1 so the camera stays at the end point
            // once time runs out, then smoothed as 3p² − 2p³; with duration 20, tick 5 gives p =
            // 0.25 and eased 0.15625, and tick 10 gives 0.5 and 0.5.
            double progress = Math.min(1.0, localCameraTick / (double) localCameraDuration);
            double easedProgress = progress * progress * (3.0 - (2.0 * progress));
            positionLocalCamera(easedProgress);
            localCameraTick++;
            // The camera is set again whenever method_1560 reports a different entity, not only
            // once at the start.
            if (minecraft.method_1560() != localCamera) {
                minecraft.method_1504(localCamera);
            }
        } else {
            // If the id does not resolve yet, the current camera is left as it is and the lookup
            // repeats on the next tick.
            class_1297 cameraEntity = minecraft.field_1687.method_8469(cameraEntityId);
            if (cameraEntity != null && minecraft.method_1560() != cameraEntity) {
                minecraft.method_1504(cameraEntity);
            }
        }

        // On every tick of a cutscene, nine field_1690 entries are set to false through
        // method_23481.
        minecraft.field_1690.field_1894.method_23481(false);
        minecraft.field_1690.field_1881.method_23481(false);
        minecraft.field_1690.field_1913.method_23481(false);
        minecraft.field_1690.field_1849.method_23481(false);
        minecraft.field_1690.field_1903.method_23481(false);
        minecraft.field_1690.field_1832.method_23481(false);
        minecraft.field_1690.field_1867.method_23481(false);
        minecraft.field_1690.field_1886.method_23481(false);
        minecraft.field_1690.field_1904.method_23481(false);
    }

    /**
     * Moves the local camera to the point for the given progress between start and end and aims it
     * at the target; it does nothing while any of these is null, as after stopCutscene.
     */
    private static void positionLocalCamera(double progress) {
        if (localCamera == null || localCameraStart == null || localCameraEnd == null || localCameraTarget == null) {
            return;
        }

        class_243 position = localCameraStart.method_35590(localCameraEnd, progress);
        class_243 direction = localCameraTarget.method_1020(position);
        double horizontalDistance = Math.sqrt((direction.field_1352 * direction.field_1352)
                + (direction.field_1350 * direction.field_1350));
        // Yaw is the horizontal angle of the direction minus 90 degrees: a direction along +z
        // gives atan2(1, 0) = 90 and so yaw 0, while +x gives yaw −90.
        float yaw = (float) Math.toDegrees(Math.atan2(direction.field_1350, direction.field_1352)) - 90.0F;
        // Pitch is the negated elevation angle, so a target one block up and one block across
        // gives −45.
        float pitch = (float) -Math.toDegrees(Math.atan2(direction.field_1351, horizontalDistance));
        localCamera.method_5808(position.field_1352, position.field_1351, position.field_1350, yaw, pitch);
        localCamera.method_5847(yaw);
        localCamera.method_5636(yaw);
    }

    /**
     * Gives the view back to field_1724 when it is present, restores the saved field_1842 value
     * and clears both camera modes, so the next start begins from empty state.
     */
    private static void stopCutscene(class_310 minecraft) {
        if (minecraft.field_1724 != null) {
            minecraft.method_1504(minecraft.field_1724);
        }
        minecraft.field_1690.field_1842 = previousHideGui;
        cameraEntityId = -1;
        localCamera = null;
        localCameraStart = null;
        localCameraEnd = null;
        localCameraTarget = null;
        localCameraTick = 0;
        localCameraDuration = 0;
        cutsceneActive = false;
        StoryHudRenderer.setCutsceneActive(false);
    }

    /**
     * stopCutscene runs only when a cutscene is active, so an idle reset does not overwrite
     * field_1842 with an old saved value.
     */
    private static void reset(class_310 minecraft) {
        if (minecraft.field_1755 instanceof InteractiveDialogueScreen) {
            minecraft.method_1507(null);
        }
        if (cutsceneActive) {
            stopCutscene(minecraft);
        }
        StoryHudRenderer.reset();
    }

    /**
     * The parse helpers swallow NumberFormatException; parseInt returns 0, parseDouble returns 0.0
     * and parseLong returns the fallback the caller passes.
     */
    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException ignored) {
            return 0;
        }
    }

    private static long parseLong(String value, long fallback) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    private static double parseDouble(String value) {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException ignored) {
            return 0.0;
        }
    }
}
