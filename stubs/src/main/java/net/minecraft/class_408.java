// Stand-in for Minecraft's ChatScreen (class_408): a chat line; Enter sends it (a leading '/' runs a command) and closes.
package net.minecraft;

public class class_408 extends class_437 {
	protected class_342 field_2382;
	private final String originalChatText;

	public class_408(String originalChatText) {
		super(class_2561.method_43471("chat_screen.title"));
		this.originalChatText = originalChatText;
	}

	@Override
	protected void method_25426() {
		field_2382 = new class_342(field_22793, 4, field_22790 - 12, field_22789 - 4, 12, class_2561.method_43471("chat.editBox"));
		field_2382.method_1880(256);
		field_2382.method_1852(originalChatText);
		addSelectableChild(field_2382);
		method_48265(field_2382);
	}

	@Override
	public boolean method_25404(int keyCode, int scanCode, int modifiers) {
		if (super.method_25404(keyCode, scanCode, modifiers)) return true;
		if (keyCode == 257 || keyCode == 335) {
			method_44056(field_2382.method_1882(), true);
			field_22787.method_1507(null);
			return true;
		}
		return false;
	}

	@Override
	public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
		field_2382.method_25394(context, mouseX, mouseY, delta);
		super.method_25394(context, mouseX, mouseY, delta);
	}

	@Override
	public boolean method_25421() { return false; }

	/**
	 * The addToHistory argument is ignored here; Minecraft's chat screen records the sent message
	 * in the chat history when it is true.
	 */
	public void method_44056(String message, boolean addToHistory) {
		message = message.trim();
		if (message.isEmpty() || field_22787.method_1562() == null) return;
		if (message.startsWith("/")) field_22787.method_1562().sendChatCommand(message.substring(1));
		else field_22787.method_1562().sendChatMessage(message);
	}
}
