// Stand-in for Minecraft's MinecraftClient (class_310): one client per connected server player (see /work/coord/H5.md).
// No window, no rendering, no network: the client mirrors its server player, holds the open screen and key bindings,
// fires the Fabric client events, and offers host hooks (connect, tick, pressKey, screenTexts, clickButton, renderHud, respawn).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import com.zigythebird.playeranim.api.PlayerAnimationFactory;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

public class class_310 {
	private static final List<class_310> CLIENTS = new ArrayList<>();
	private static class_310 current;
	private static class_310 running;
	public static final boolean field_1703 = false;

	public class_638 field_1687;
	public final class_315 field_1690 = class_315.SHARED;
	public class_746 field_1724;
	public class_437 field_1755;
	public class_239 field_1765;
	public final class_327 field_1772 = new class_327();
	public final class_757 field_1773 = new class_757(this);
	public final class_329 inGameHud = new class_329(this);
	private final class_1041 window = new class_1041();
	private final class_1144 soundManager = new class_1144();
	private final class_1060 textureManager = new class_1060();
	private final class_898 entityRenderDispatcher = new class_898();
	private final class_918 itemRenderer = new class_918();
	private final class_4599 bufferBuilders = new class_4599();
	private final class_3300 resourceManager = new class_3300();
	private class_634 networkHandler;
	private class_3222 serverPlayer;
	private class_1297 cameraEntity;

	public static class_310 method_1551() {
		if (current == null) current = new class_310();
		return current;
	}

	// ---- host API ----

	/** Connects a client to a server player (reusing a client that is not connected), makes it current, fires JOIN. */
	public static class_310 connect(class_3222 player) {
		class_310 client = current != null && current.serverPlayer == null ? current : new class_310();
		client.serverPlayer = player;
		CLIENTS.add(client);
		client.makeCurrent();
		client.attachTo(player);
		client.networkHandler = new class_634(client);
		ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(client.networkHandler, ClientPlayNetworking.getSender(), client);
		return client;
	}

	/** The client connected to that server player (or to the removed player it replaced after a respawn), or null. */
	public static class_310 forPlayer(class_3222 player) {
		for (class_310 c : CLIENTS) if (c.serverPlayer == player) return c;
		for (class_310 c : CLIENTS)
			if (c.serverPlayer.method_31481() && c.serverPlayer.method_5667().equals(player.method_5667())) {
				c.attachTo(player);
				return c;
			}
		return null;
	}

	private void attachTo(class_3222 player) {
		serverPlayer = player;
		field_1687 = new class_638(this, (class_3218) player.method_37908());
		field_1724 = new class_746(this, field_1687, player);
		cameraEntity = field_1724;
	}

	/** Follows the server side: a respawned player (new object, same UUID) gets a new client player and world, as in
	 *  Minecraft; a player moved to another world keeps its client player, in a new client world. */
	private void followServerPlayer() {
		serverPlayer();
		if (serverPlayer.method_37908() != field_1687.server) {
			field_1687 = new class_638(this, (class_3218) serverPlayer.method_37908());
			field_1724.setWorld(field_1687);
		}
		field_1724.syncFromServer();
	}

	public void makeCurrent() { current = this; }
	/** The connected server player; after a respawn (old one removed) the client moves to the replacing player. */
	public class_3222 serverPlayer() {
		if (serverPlayer != null && serverPlayer.method_31481()) {
			class_3222 replaced = serverPlayer.method_5682().method_3760().method_14602(serverPlayer.method_5667());
			if (replaced != null && replaced != serverPlayer) attachTo(replaced);
		}
		return serverPlayer;
	}

	public void disconnect() {
		if (networkHandler == null) return;
		makeCurrent();
		method_1507(null);
		ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(networkHandler, this);
		CLIENTS.remove(this);
		networkHandler = null;
		serverPlayer = null;
		field_1724 = null;
		field_1687 = null;
		cameraEntity = null;
	}

	public void tick() {
		makeCurrent();
		running = this;
		class_243 synced = null;
		try {
			ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(this);
			if (serverPlayer != null) {
				serverPlayer().method_5660(field_1690.field_1832.method_1434()); // the sneak key's state, sent every tick
				followServerPlayer();
				synced = field_1724.method_18798();
				PlayerAnimationFactory.ANIMATION_DATA_FACTORY.tick(field_1724);
				PlayerAnimationAccess.tick(field_1724);
			}
			if (field_1755 != null) field_1755.method_25393();
			else if (field_1724 != null) method_1508();
			ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
			sendMovement(synced);
		} finally {
			running = null;
		}
	}

	/** The game's movement packet: the motion that client code gave its own player during this tick reaches the server
	 *  player, who moves by it, unless he rides or the server set his motion itself meanwhile (a dash it approved). */
	private void sendMovement(class_243 synced) {
		if (synced == null || field_1724 == null || serverPlayer == null || serverPlayer.method_5765()) return;
		class_243 motion = field_1724.method_18798();
		if (!motion.equals(synced) && serverPlayer.method_18798().equals(synced)) serverPlayer.method_18799(motion);
	}

	/** The riders of a vehicle as the client whose tick runs now sees them: its own player rides in place of the server
	 *  player it mirrors (client and server share entities here, as H5 says). Outside a client tick: the server's. */
	public static List<class_1297> clientView(List<class_1297> riders) {
		if (running == null || !riders.contains(running.serverPlayer)) return riders;
		List<class_1297> out = new ArrayList<>(riders);
		out.replaceAll(e -> e == running.serverPlayer ? running.field_1724 : e);
		return out;
	}

	/** Runs a payload's server receiver from within a client's tick: the server sees its own riders. */
	public static void onServer(Runnable receiver) {
		class_310 client = running;
		running = null;
		try {
			receiver.run();
		} finally {
			running = client;
		}
	}

	/** The death screen's Respawn button: a dead server player is respawned (the respawn events fire); false if alive. */
	public boolean respawn() {
		if (!serverPlayer().method_29504()) return false;
		serverPlayer.method_5682().respawn(serverPlayer, false);
		return true;
	}

	public void tick(int n) { for (int i = 0; i < n; i++) tick(); }

	/** Presses (and leaves held) the binding with that translation key; false if there is none. */
	public boolean pressKey(String translationKey) {
		class_304 binding = class_304.byTranslationKey(translationKey);
		if (binding == null) return false;
		binding.press();
		return true;
	}

	public void releaseKey(String translationKey) {
		class_304 binding = class_304.byTranslationKey(translationKey);
		if (binding != null) binding.release();
	}

	/** A physical key press and release: to the open screen if any, else to every binding bound to that code. */
	public void pressKeyCode(int code) {
		makeCurrent();
		if (field_1755 != null) {
			field_1755.method_25404(code, 0, 0);
			if (field_1755 != null) field_1755.method_16803(code, 0, 0);
			return;
		}
		for (class_304 b : class_304.byCode(code)) { b.press(); b.release(); }
	}

	/** Raw key state read by InputUtil.isKeyPressed. */
	public void holdKey(int code, boolean down) {
		if (down) class_3675.HELD.add(code); else class_3675.HELD.remove(code);
	}

	/** Renders the open screen once and returns the strings drawn (empty when no screen is open). */
	public List<String> screenTexts() {
		return renderScreen().texts;
	}

	public class_332 renderScreen() {
		class_332 ctx = new class_332(this);
		if (field_1755 != null) field_1755.method_25394(ctx, -1, -1, 0f);
		return ctx;
	}

	public List<String> buttonLabels() {
		List<String> out = new ArrayList<>();
		if (field_1755 != null) for (class_364 e : field_1755.children()) if (e instanceof class_4185 b) out.add(b.label());
		return out;
	}

	/** Clicks (at its centre, through the screen's mouseClicked) the first visible, active button with that label. */
	public boolean clickButton(String label) {
		if (field_1755 == null) return false;
		class_4185 found = null;
		for (class_364 e : field_1755.children())
			if (e instanceof class_4185 b && b.field_22764 && b.field_22763 && b.label().equals(label)) { found = b; break; }
		if (found == null) for (class_364 e : field_1755.children())
			if (e instanceof class_4185 b && b.field_22764 && b.field_22763 && b.label().contains(label)) { found = b; break; }
		if (found == null) return false;
		click(found.getX() + found.getWidth() / 2.0, found.getY() + found.getHeight() / 2.0);
		return true;
	}

	/** Clicks at the middle of where the screen draws that text, else the first text containing it (for custom-drawn
	 *  buttons); false if not drawn. */
	public boolean clickText(String text) {
		List<class_332.DrawnText> drawn = renderScreen().drawn;
		class_332.DrawnText found = drawn.stream().filter(d -> d.text().equals(text)).findFirst()
				.or(() -> drawn.stream().filter(d -> d.text().contains(text)).findFirst()).orElse(null);
		if (found == null) return false;
		click(found.x() + found.width() / 2.0, found.y() + 4);
		return true;
	}

	/** Left mouse click at screen coordinates: a frame rendered with the cursor there, then press + release. */
	public void click(double x, double y) {
		makeCurrent();
		if (field_1755 == null) return;
		class_437 screen = field_1755;
		screen.method_25394(new class_332(this), (int) x, (int) y, 0f); // the frame drawn with the cursor there (hover)
		screen.method_25402(x, y, 0);
		screen.method_25406(x, y, 0);
	}

	public List<class_342> textFields() {
		List<class_342> out = new ArrayList<>();
		if (field_1755 != null) for (class_364 e : field_1755.children()) if (e instanceof class_342 t) out.add(t);
		return out;
	}

	/** Types each char into the focused text field (focusing the first one when no text field is focused). */
	public void typeText(String text) {
		makeCurrent();
		if (field_1755 == null) return;
		if (!(field_1755.getFocused() instanceof class_342) && !textFields().isEmpty()) field_1755.method_48265(textFields().get(0));
		for (char ch : text.toCharArray()) field_1755.method_25400(ch, 0);
	}

	public void focus(class_364 element) { if (field_1755 != null) field_1755.method_48265(element); }

	/** Renders the world once: camera update, Fabric WorldRenderEvents.LAST (no pixels). */
	public void renderWorld() {
		makeCurrent();
		field_1773.method_3188(class_9779.INSTANCE);
	}

	/** Renders the in-game HUD once (hotbar + Fabric HudRenderCallback) and returns the recording context. */
	public class_332 renderHud() {
		makeCurrent();
		class_332 ctx = new class_332(this);
		inGameHud.render(ctx, class_9779.INSTANCE);
		return ctx;
	}

	/** Sounds played on this client (newest last). */
	public List<class_1113> playedSounds() { return soundManager.played; }

	// ---- Minecraft members ----

	public void method_1507(class_437 screen) {
		if (field_1755 != null) field_1755.method_25432();
		field_1755 = screen;
		if (screen != null) screen.open(this, window.method_4486(), window.method_4502());
	}

	public void execute(Runnable task) { task.run(); }

	private void method_1508() {
		for (int i = 0; i < 9; i++) {
			while (field_1690.field_1852[i].method_1436()) selectHotbarSlot(i);
		}
		while (field_1690.inventoryKey.method_1436()) method_1507(new class_490(field_1724));
		while (field_1690.chatKey.method_1436()) method_1507(new class_408(""));
		while (field_1690.field_1886.method_1436()) doAttack();
		while (field_1690.field_1904.method_1436()) method_1583();
		while (field_1690.swapHandsKey.method_1436()) swapHands();
	}

	/** Swap-hands key (the game sends a player action to the server): the server player's main and off hand stacks
	 *  change places. */
	private void swapHands() {
		class_1799 offHand = serverPlayer.method_5998(class_1268.field_5810);
		serverPlayer.method_6122(class_1268.field_5810, serverPlayer.method_5998(class_1268.field_5808));
		serverPlayer.method_6122(class_1268.field_5808, offHand);
	}

	/** Left click: attacks the targeted entity (field_1765 EntityHitResult) as the server player. */
	private void doAttack() {
		if (field_1765 instanceof class_3966 hit) serverPlayer.attack(hit.method_17782());
	}

	private void selectHotbarSlot(int slot) {
		if (serverPlayer != null) serverPlayer.method_31548().field_7545 = slot;
	}

	/** Right click: interacts with the targeted entity or block, else uses the main-hand item, as the server player. */
	private void method_1583() {
		if (serverPlayer == null) return;
		if (field_1765 instanceof class_3966 hit && serverPlayer.interactEntity(hit.method_17782(), class_1268.field_5808) != class_1269.field_5811) return;
		if (field_1765 instanceof class_3965 hit && hit.method_17783() == class_239.class_240.field_1332 && serverPlayer.useBlock(class_1268.field_5808, hit) != class_1269.field_5811) return;
		serverPlayer.useItem(class_1268.field_5808);
	}

	public boolean method_1493() { return field_1755 != null && field_1755.method_25421(); }
	public boolean method_1569() { return true; }
	public void method_1504(class_1297 entity) { cameraEntity = entity; }
	public class_1297 method_1560() { return cameraEntity; }
	public class_1041 method_22683() { return window; }
	public class_634 method_1562() { return networkHandler; }
	public class_3300 method_1478() { return resourceManager; }
	public class_918 method_1480() { return itemRenderer; }
	public class_1144 method_1483() { return soundManager; }
	public class_1060 method_1531() { return textureManager; }
	public class_898 method_1561() { return entityRenderDispatcher; }
	public class_4599 method_22940() { return bufferBuilders; }
}
