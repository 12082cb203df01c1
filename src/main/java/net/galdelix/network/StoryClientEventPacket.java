/*
 * Server-to-client story event: an int code taken from the constants 0 to 9, plus a list of string
 * arguments whose meaning depends on the code.
 */
package net.galdelix.network;

import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record StoryClientEventPacket(int event, List<String> data) implements class_8710 {
	public static final int RESET = 0;
	public static final int QUEST_STARTED = 1;
	public static final int QUEST_COMPLETED = 2;
	public static final int OPEN_DIALOGUE = 3;
	public static final int TIME_CARD = 4;
	public static final int CUTSCENE_START = 5;
	public static final int CUTSCENE_END = 6;
	public static final int CINEMATIC_FADE = 7;
	public static final int COLOSSAL_REVEAL = 8;
	public static final int LOCAL_CUTSCENE_PATH_START = 9;

	public static final class_8710.class_9154<StoryClientEventPacket> TYPE = new class_8710.class_9154<>(
			class_2960.method_60655("galdelix", "story_client_event")
	);
	/**
	 * The code is encoded first, then the list, which is read back as a collection of strings into
	 * a List.
	 */
	public static final class_9139<class_9129, StoryClientEventPacket> CODEC = class_9139.method_56435(
			class_9135.field_49675, StoryClientEventPacket::event,
			class_9135.field_48554.method_56433(class_9135.method_56363()), StoryClientEventPacket::data,
			StoryClientEventPacket::new
	);

	public StoryClientEventPacket {
		// List.copyOf makes the stored list unmodifiable and detached from the caller's list; it
		// throws NullPointerException for a null list or a null element.
		data = List.copyOf(data);
	}

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return TYPE;
	}
}
