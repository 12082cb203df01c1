// Stand-in for Fabric Loader's Knot class loader. Installed as the JVM's system class loader
// (-Djava.system.class.loader=net.fabricmc.loader.impl.GameClassLoader) by the start command and the tests,
// it defines the game, the stand-ins and the mod itself, passing each class's bytes through the Mixin
// transformer. The JDK, Mixin, ASM, Guava, the other libraries and the loader itself come from the parent.
package net.fabricmc.loader.impl;

import java.io.IOException;
import java.io.InputStream;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class GameClassLoader extends ClassLoader {
	static {
		registerAsParallelCapable();
	}

	private static final String[] PARENT_FIRST = {
		"java.", "javax.", "jdk.", "sun.", "com.sun.", "org.spongepowered.", "org.objectweb.asm.", "com.google.",
		"org.slf4j.", "org.joml.", "org.lwjgl.", "org.jetbrains.", "org.intellij.", "org.checkerframework.",
		"net.fabricmc.loader.", "net.fabricmc.api.", "org.junit.", "org.opentest4j.", "org.apiguardian.",
		"org.apache.maven.", "junit."
	};

	private final Set<String> defined = ConcurrentHashMap.newKeySet();

	public GameClassLoader(ClassLoader parent) {
		super("galdelix-game", parent);
	}

	static boolean isParentFirst(String name) {
		if (name.startsWith("org.lwjgl.glfw.")) return false; // the GLFW stand-in reads the game's key state (class_3675)
		for (String prefix : PARENT_FIRST) {
			if (name.startsWith(prefix)) return true;
		}
		return false;
	}

	@Override
	protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
		if (isParentFirst(name)) return super.loadClass(name, resolve);
		synchronized (getClassLoadingLock(name)) {
			Class<?> c = findLoadedClass(name);
			if (c == null) {
				byte[] bytes = readClassBytes(name);
				if (bytes == null) return super.loadClass(name, resolve);
				bytes = StandInLoader.transform(name, bytes);
				c = defineClass(name, bytes, 0, bytes.length);
				defined.add(name);
			}
			if (resolve) resolveClass(c);
			return c;
		}
	}

	/** The untransformed bytes of a class on the class path, or null. */
	byte[] readClassBytes(String name) throws ClassNotFoundException {
		try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
			return in == null ? null : in.readAllBytes();
		} catch (IOException e) {
			throw new ClassNotFoundException(name, e);
		}
	}

	/** The classes this loader has defined so far. */
	java.util.List<String> definedClasses() {
		return java.util.List.copyOf(defined);
	}

	boolean isDefined(String name) {
		return defined.contains(name);
	}
}
