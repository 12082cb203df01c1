// Stand-in for Fabric Loader (FabricLoaderImpl + Knot's start-up): reads the mod's fabric.mod.json, boots the real
// Mixin library with the mod's mixin configs, and calls the "main" entry points, then the "client" ones.
package net.fabricmc.loader.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.meta.MixinMerged;

public final class StandInLoader implements FabricLoader {
	/** The mods this loader loads: the stand-ins of Danny's AoT and Pehkui (the dependencies, first), then GaldeLix. */
	private static final String[] MOD_DESCRIPTORS = {"standin/dannys-aot.mod.json", "standin/pehkui.mod.json", "fabric.mod.json"};
	public static final StandInLoader INSTANCE = new StandInLoader();

	public final List<String> mainEntryPoints = new ArrayList<>();
	public final List<String> clientEntryPoints = new ArrayList<>();
	public final List<String> mixinConfigs = new ArrayList<>();
	/** Mixin class names listed by the mod's mixin configs (common and client). */
	public final List<String> mixins = new ArrayList<>();
	/** Entry points whose class is not in this build (files still left out); they are skipped. */
	public final List<String> missingEntryPoints = new ArrayList<>();
	private boolean mixinReady;
	private boolean launched;

	private StandInLoader() {
		for (String descriptor : MOD_DESCRIPTORS) {
			JsonObject mod = readJson(descriptor);
			JsonObject entry = mod.getAsJsonObject("entrypoints");
			addStrings(entry.get("main"), mainEntryPoints);
			addStrings(entry.get("client"), clientEntryPoints);
			addStrings(mod.get("mixins"), mixinConfigs);
		}
		for (String config : mixinConfigs) {
			JsonObject json = readJson(config);
			for (String list : new String[] {"mixins", "client", "server"}) {
				List<String> names = new ArrayList<>();
				addStrings(json.get(list), names);
				names.forEach(name -> mixins.add(json.get("package").getAsString() + "." + name));
			}
		}
	}

	private static JsonObject readJson(String resource) {
		try (InputStream in = ClassLoader.getSystemResourceAsStream(resource)) {
			if (in == null) throw new IllegalStateException("missing resource " + resource);
			return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static void addStrings(JsonElement element, List<String> out) {
		if (element == null) return;
		for (JsonElement e : element.getAsJsonArray()) {
			out.add(e.isJsonObject() ? e.getAsJsonObject().get(e.getAsJsonObject().has("value") ? "value" : "config").getAsString() : e.getAsString());
		}
	}

	/** Passes a class's bytes through the Mixin transformer, booting Mixin on the first class. */
	static byte[] transform(String name, byte[] bytes) {
		INSTANCE.bootMixin();
		return StandInMixinService.transformer.transformClassBytes(name, name, bytes);
	}

	private synchronized void bootMixin() {
		if (mixinReady) return;
		mixinReady = true;
		MixinBootstrap.init();
		MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
		mixinConfigs.forEach(Mixins::addConfiguration);
		try {
			Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
			gotoPhase.setAccessible(true);
			gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
			gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Mixin did not start", e);
		}
		if (StandInMixinService.transformer == null) throw new IllegalStateException("Mixin offered no transformer");
	}

	/** Calls every "main" entry point, then every "client" one; once. */
	public synchronized void launch() {
		if (launched) return;
		launched = true;
		bootMixin();
		for (String name : mainEntryPoints) {
			if (instantiate(name) instanceof ModInitializer main) main.onInitialize();
		}
		for (String name : clientEntryPoints) {
			if (instantiate(name) instanceof ClientModInitializer client) client.onInitializeClient();
		}
	}

	/**
	 * Applies every mixin now, as a class load would: each target class is loaded, and a mixin that cannot apply
	 * throws. Answers the mixins found in their targets (merged members, or an accessor interface implemented).
	 */
	public Set<String> applyAllMixins() {
		MixinEnvironment.getCurrentEnvironment().audit();
		Set<String> applied = new TreeSet<>();
		GameClassLoader loader = StandInMixinService.loader();
		for (String name : loader.definedClasses()) {
			Class<?> c;
			try {
				c = Class.forName(name, false, loader);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(name, e);
			}
			List<AnnotatedElement> members = new ArrayList<>(List.of(c.getDeclaredMethods()));
			members.addAll(List.of(c.getDeclaredFields()));
			for (AnnotatedElement member : members) {
				MixinMerged merged = member.getAnnotation(MixinMerged.class);
				if (merged != null) applied.add(merged.mixin());
			}
			for (Class<?> implemented : c.getInterfaces()) {
				if (mixins.contains(implemented.getName())) applied.add(implemented.getName());
			}
		}
		return applied;
	}

	private Object instantiate(String name) {
		try {
			return Class.forName(name, true, StandInMixinService.loader()).getDeclaredConstructor().newInstance();
		} catch (ClassNotFoundException e) {
			missingEntryPoints.add(name);
			return null;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("entry point " + name, e);
		}
	}

	@Override
	public Path getConfigDir() {
		Path dir = Path.of("config").toAbsolutePath();
		try {
			return Files.createDirectories(dir);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public boolean isDevelopmentEnvironment() {
		return false;
	}
}
