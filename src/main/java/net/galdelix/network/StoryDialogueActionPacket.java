/*
 * Carries a dialogue event as a numeric action code plus two strings, sent as a variable-length
 * int followed by two strings. The action constants give the code its meaning, but the codec sends
 * any int, so codes other than 1 to 4 also decode.
 */
package net.galdelix.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record StoryDialogueActionPacket(int action, String id, String value) implements class_8710 {
	public static final int TEXT_SUBMITTED = 1;
	public static final int CONVERSATION_FINISHED = 2;
	public static final int CONVERSATION_CANCELLED = 3;
	public static final int CHOICE_SELECTED = 4;

	public static final class_8710.class_9154<StoryDialogueActionPacket> TYPE =
			new class_8710.class_9154<>(class_2960.method_60655("galdelix", "story_dialogue_action"));

	/**
	 * The pair order in this tuple is the wire order: action, id, value. Moving a pair breaks
	 * compatibility with the peer.
	 */
	public static final class_9139<class_9129, StoryDialogueActionPacket> CODEC = class_9139.method_56436(
			class_9135.field_49675, StoryDialogueActionPacket::action,
			class_9135.field_48554, StoryDialogueActionPacket::id,
			class_9135.field_48554, StoryDialogueActionPacket::value,
			StoryDialogueActionPacket::new
	);

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return TYPE;
	}
}
