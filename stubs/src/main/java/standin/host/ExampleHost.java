// The example host: stands in for the Minecraft game that loads the mod (server, client and the player at the keys).
// Started with the GameClassLoader as the system class loader, it launches the mod through the stand-in loader,
// applies every mixin, starts a server, builds every registered entity renderer once, lets "Steve" (an operator) join
// with a client, then reads typed lines from standard input until its end: "/command" lines are chat commands of the
// current player, other lines are the words of USAGE. After each line it prints what the current player would see:
// new chat / action-bar / title messages, a newly opened screen and its texts, and each scale the Pehkui stand-in
// sets on it.
package standin.host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.loader.impl.StandInLoader;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_3675;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.class_437;
import net.minecraft.class_5617;
import net.minecraft.class_7923;
import net.minecraft.class_898;
import net.minecraft.class_922;
import net.minecraft.server.MinecraftServer;
import virtuoel.pehkui.Pehkui;

public final class ExampleHost {
	static final String USAGE = "usage: /<command> | key <translation key or key name> | hold <key> | release <key> | click <button label>"
			+ " | click <x> <y> | scroll <x> <y> <amount> | type <text> | use | use block <x> <y> <z> | use entity <name or id> | attack <name or id>"
			+ " | give <item id> [count] | tick [n] | join <name> [player] | leave <name> | switch <name> | screen | hud";

	private static MinecraftServer server;
	/** Every player's client by name; `client` is the current player's. */
	private static final Map<String, class_310> clients = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	private static class_310 client;
	/** How many messages were printed, by server player UUID (its list survives a respawn) and by client player. */
	private static final Map<Object, Integer> printed = new HashMap<>();
	/** The scales set on each player (by UUID) not printed yet: a player sees his own when he is the current one. */
	private static final Map<UUID, List<String>> scales = new HashMap<>();
	/** The screen last printed for each client. */
	private static final Map<class_310, class_437> screens = new HashMap<>();
	/** Readable names of the vanilla screens the client opens itself. */
	private static final Map<String, String> SCREEN_NAMES = Map.of("class_408", "ChatScreen", "class_490", "InventoryScreen");
	/** A tick lasts 50 ms of real time, as in the game (the mod's animations and double-tap windows use the clock). */
	private static long nextTickNanos;

	private ExampleHost() {
	}

	public static void main(String[] args) throws IOException {
		StandInLoader loader = StandInLoader.INSTANCE;
		loader.launch();
		Set<String> applied = loader.applyAllMixins();
		System.out.println("Entry points: main " + loader.mainEntryPoints + ", client " + loader.clientEntryPoints
				+ (loader.missingEntryPoints.isEmpty() ? "" : "; not in the build yet: " + loader.missingEntryPoints));
		System.out.println("Mixins applied: " + applied.size() + " of " + loader.mixins.size());
		server = MinecraftServer.createForHost();
		Pehkui.listener = (entity, type, value) -> scales.computeIfAbsent(entity.method_5667(), u -> new ArrayList<>()).add("[scale] " + type + " " + value);
		buildRenderers();
		join("Steve", true);
		show();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null; ) {
			if (line.isBlank()) continue;
			System.out.println("> " + line.strip());
			try {
				run(line.strip());
			} catch (Throwable e) {
				System.out.println("[error] " + firstLine(e));
			}
			try {
				show();
			} catch (Throwable e) {
				System.out.println("[error] " + firstLine(e));
			}
		}
		System.out.println("Input ended; the host stops.");
		try {
			server.stop();
		} catch (Throwable e) {
			System.out.println("[error] " + firstLine(e));
		}
	}

	/** Builds each entity renderer once, as the client's renderer reload does; a failing one is reported. */
	private static void buildRenderers() {
		class_5617.class_5618 context = class_5617.class_5618.create();
		Set<class_1299<?>> types = class_898.rendererTypes();
		int built = 0, layers = 0;
		for (class_1299<?> type : types) {
			try {
				if (class_310.method_1551().method_1561().build(type, context) instanceof class_922<?, ?> living) layers += living.features().size();
				built++;
			} catch (Throwable e) {
				System.out.println("Entity renderer of " + class_7923.field_41177.method_10221(type) + " failed: " + firstLine(e));
			}
		}
		System.out.println("Entity renderers built: " + built + " of " + types.size() + ", with " + layers + " feature layers");
	}

	private static String firstLine(Throwable e) {
		String text = e.getMessage() != null ? e.getMessage() : e.toString();
		return text.lines().findFirst().orElse(e.getClass().getName());
	}

	/** A player joins (with the data saved when he left, if he did), as an operator (level 2) or not; its client
	 *  connects before the player spawns and JOIN fires, so the mod's join syncs reach it. */
	private static void join(String name, boolean operator) {
		if (clients.containsKey(name)) throw new IllegalArgumentException(name + " has already joined");
		server.addPlayer(name, player -> {
			if (operator) server.method_3734().setPermissionLevel(player.method_5667(), 2);
			clients.put(name, class_310.connect(player));
		});
		if (client == null) client = clients.get(name);
		client.makeCurrent();
		System.out.println("[join] " + name + " joined" + (operator ? " (operator, level 2)" : " (player)"));
	}

	/** A player disconnects: his client's and the server's disconnect events fire and his data is saved. The current
	 *  player may leave while another one is there; the next one becomes current. */
	private static void leave(String name) {
		class_310 leaving = clients.get(name);
		if (leaving == null) throw new IllegalArgumentException("no player " + name);
		if (clients.size() == 1) throw new IllegalStateException("the last player stays (join another one first)");
		class_3222 player = leaving.serverPlayer();
		leaving.disconnect();
		server.removePlayer(player);
		clients.remove(name);
		printed.remove(player.method_5667());
		scales.remove(player.method_5667());
		System.out.println("[leave] " + player.method_5477().getString() + " left");
		if (leaving == client) switchTo(clients.keySet().iterator().next());
	}

	private static void switchTo(String name) {
		class_310 other = clients.get(name);
		if (other == null) throw new IllegalArgumentException("no player " + name + " (join it first)");
		client = other;
		client.makeCurrent();
		System.out.println("[switch] now playing " + client.serverPlayer().method_5477().getString());
	}

	private static void run(String line) {
		client.makeCurrent();
		if (line.startsWith("/")) {
			ClientCommandManager.runChatCommand(client, line);
			return;
		}
		String[] words = line.split("\\s+", 2);
		String arg = words.length > 1 ? words[1] : "";
		boolean needsArg = Set.of("key", "hold", "release", "click", "scroll", "type", "attack", "give", "join", "leave", "switch").contains(words[0]);
		if (needsArg && arg.isEmpty()) {
			System.out.println(USAGE);
			return;
		}
		switch (words[0]) {
			case "key" -> key(arg);
			case "hold" -> hold(arg, true);
			case "release" -> hold(arg, false);
			case "click" -> {
				if (arg.matches("-?\\d+(\\.\\d+)? -?\\d+(\\.\\d+)?")) {
					if (client.field_1755 == null) throw new IllegalStateException("no screen is open");
					String[] xy = arg.split(" ");
					client.click(Double.parseDouble(xy[0]), Double.parseDouble(xy[1]));
				} else if (!client.clickButton(arg) && !client.clickText(arg)) throw new IllegalArgumentException("no button \"" + arg + "\" on the screen");
			}
			case "scroll" -> { // the mouse wheel over the open screen (the skill tree zooms out with a negative amount)
				if (client.field_1755 == null) throw new IllegalStateException("no screen is open");
				String[] a = arg.split("\\s+");
				client.field_1755.method_25401(Double.parseDouble(a[0]), Double.parseDouble(a[1]), 0, Double.parseDouble(a[2]));
			}
			case "type" -> {
				if (client.field_1755 == null) throw new IllegalStateException("no screen is open");
				client.typeText(arg);
			}
			case "use" -> use(arg);
			case "attack" -> attack(arg);
			case "give" -> give(arg.split("\\s+"));
			case "tick" -> tick(arg.isEmpty() ? 1 : Integer.parseInt(arg));
			case "join" -> {
				String[] a = arg.split("\\s+");
				if (a.length > 2 || a.length == 2 && !a[1].equals("player")) System.out.println(USAGE);
				else join(a[0], a.length == 1);
			}
			case "leave" -> leave(arg);
			case "switch" -> switchTo(arg);
			case "screen" -> printScreen(client.field_1755);
			case "hud" -> client.renderHud().texts.forEach(t -> System.out.println("[hud] " + plain(t)));
			default -> System.out.println(USAGE);
		}
	}

	/** A binding (by translation key) or a keyboard key (by name: M, escape, enter...): with a screen open the key goes
	 *  to the screen, else every binding bound to it is pressed; the key is down for one client tick, then released. */
	private static void key(String name) {
		class_3675.class_306 key = keyOf(name);
		if (client.field_1755 != null) {
			client.pressKeyCode(key.method_1444());
			tickClient();
			return;
		}
		hold(name, true);
		tickClient();
		hold(name, false);
	}

	/** Holds down (or lets go of) a binding or a keyboard key, named as for key: every binding bound to the key is held,
	 *  and the raw key stays down (GLFW.glfwGetKey) until release. No tick passes. */
	private static void hold(String name, boolean down) {
		class_304 binding = class_304.byTranslationKey(name);
		class_3675.class_306 key = keyOf(name);
		List<class_304> bindings = binding != null ? List.of(binding)
				: class_304.ALL.stream().filter(b -> b.method_1428().equals(key.translationKey())).toList();
		if (key.method_1442() == class_3675.class_307.field_1668) client.holdKey(key.method_1444(), down);
		bindings.forEach(down ? class_304::press : class_304::release);
	}

	/** The key of a binding (by translation key) or a keyboard key by name. */
	private static class_3675.class_306 keyOf(String name) {
		class_304 binding = class_304.byTranslationKey(name);
		class_3675.class_306 key = class_3675.method_15981(binding != null ? binding.method_1428() : "key.keyboard." + name.toLowerCase(Locale.ROOT));
		if (binding == null && key.method_1444() == -1) throw new IllegalArgumentException("no key binding or key \"" + name + "\"");
		return key;
	}

	/** Right click (key.use for one client tick) at air, a block, or an entity; the aim at a block or an entity stays
	 *  until the next use or attack (holding key.use keeps using it; ODM hooks fire at it). */
	private static void use(String arg) {
		String[] a = arg.isEmpty() ? new String[0] : arg.split("\\s+", 2);
		class_3222 player = client.serverPlayer();
		if (a.length == 0) {
			client.field_1765 = class_3965.method_17778(player.method_19538(), class_2350.field_11036, player.method_24515());
		} else if (a[0].equals("block") && a.length == 2 && a[1].split("\\s+").length == 3) {
			String[] xyz = a[1].split("\\s+");
			class_2338 pos = new class_2338(Integer.parseInt(xyz[0]), Integer.parseInt(xyz[1]), Integer.parseInt(xyz[2]));
			client.field_1765 = new class_3965(class_243.method_24953(pos), class_2350.field_11036, pos, false);
		} else if (a[0].equals("entity") && a.length == 2) {
			class_1297 target = entity(player, a[1]);
			client.field_1765 = new class_3966(target, target.method_19538());
		} else {
			System.out.println(USAGE);
			return;
		}
		class_304 use = class_304.byTranslationKey("key.use");
		use.press();
		tickClient();
		use.release();
	}

	/** Left click (key.attack for one client tick) on an entity with the held item; the aim stays on it. */
	private static void attack(String name) {
		class_1297 target = entity(client.serverPlayer(), name);
		client.field_1765 = new class_3966(target, target.method_19538());
		class_304 attack = class_304.byTranslationKey("key.attack");
		attack.press();
		tickClient();
		attack.release();
	}

	/** An entity of the player's world by entity id, UUID, name or type id (e.g. minecraft:villager). */
	private static class_1297 entity(class_3222 player, String key) {
		for (class_1297 e : player.method_37908().entities()) {
			if (e != player && (String.valueOf(e.method_5628()).equals(key) || e.method_5667().toString().equals(key)
					|| e.method_5477().getString().equalsIgnoreCase(key) || class_7923.field_41177.method_10221(e.method_5864()).toString().equals(key))) return e;
		}
		throw new IllegalArgumentException("no entity \"" + key + "\" in " + player.method_5477().getString() + "'s world");
	}

	/** Gives the count in stacks of at most the item's maximum stack size, as the game's give does: the first into the
	 *  empty main hand, the others anywhere in the inventory. */
	private static void give(String[] a) {
		class_2960 id = class_2960.parse(a[0]);
		if (!class_7923.field_41178.method_10250(id)) throw new IllegalArgumentException("no item " + id);
		class_1661 inventory = client.serverPlayer().method_31548();
		class_1792 item = class_7923.field_41178.method_10223(id);
		for (int left = a.length > 1 ? Integer.parseInt(a[1]) : 1; left > 0; ) {
			class_1799 stack = new class_1799(item, Math.min(left, item.getMaxCount()));
			left -= stack.method_7947();
			if (inventory.getMainHandStack().method_7960()) inventory.setStack(inventory.field_7545, stack);
			else if (!inventory.method_7394(stack)) throw new IllegalStateException("the inventory is full");
		}
		System.out.println("[give] " + (a.length > 1 ? a[1] : "1") + " " + id);
	}

	private static void tick(int n) {
		for (int i = 0; i < n; i++) {
			pace();
			server.tick();
			// the current player's client ticks last: the mod keeps client state in static fields (one client a game)
			clients.values().stream().filter(c -> c != client).forEach(class_310::tick);
			client.tick();
			clients.forEach((name, c) -> {
				if (c.respawn()) System.out.println("[respawn] " + name + " respawned");
			});
		}
		client.makeCurrent();
	}

	private static void tickClient() {
		pace();
		client.tick();
	}

	/** Waits until 50 ms have passed since the previous tick. */
	private static void pace() {
		long wait = nextTickNanos - System.nanoTime();
		if (wait > 0) {
			try {
				Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		nextTickNanos = System.nanoTime() + 50_000_000L;
	}

	/** Prints the current player's new messages (server and client side) and the screen if it changed. */
	private static void show() {
		client.makeCurrent();
		class_3222 player = client.serverPlayer();
		List<String> scaled = scales.remove(player.method_5667());
		if (scaled != null) scaled.forEach(System.out::println);
		printNew(player.method_5667(), player.messages);
		if (client.field_1724 != null) printNew(client.field_1724, client.field_1724.messages);
		class_437 screen = client.field_1755;
		if (screens.get(client) != screen) {
			screens.put(client, screen);
			printScreen(screen);
		}
	}

	private static void printNew(Object key, List<class_1657.Message> messages) {
		for (int i = printed.getOrDefault(key, 0); i < messages.size(); i++) {
			System.out.println("[" + messages.get(i).kind() + "] " + plain(messages.get(i).text().getString()));
		}
		printed.put(key, messages.size());
	}

	private static void printScreen(class_437 screen) {
		System.out.println("[screen] " + (screen == null ? "none" : SCREEN_NAMES.getOrDefault(screen.getClass().getSimpleName(), screen.getClass().getSimpleName())));
		if (screen != null) client.screenTexts().forEach(t -> System.out.println("  " + plain(t)));
	}

	/** The text as the player reads it: without the legacy formatting codes (§e...). */
	private static String plain(String text) {
		return text.replaceAll("\u00a7.", "");
	}
}
