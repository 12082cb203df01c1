// Stand-in for Minecraft's GameRules (class_1928): a static registry of rule keys (name, category, factory of the
// default value; Fabric's GameRuleRegistry registers through it) and, per instance (one per server), the rule values.
package net.minecraft;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.server.MinecraftServer;

public class class_1928 {
    private static final Map<String, class_4313<?>> KEYS = new LinkedHashMap<>();
    private final Map<class_4313<?>, Rule<?>> values = new HashMap<>();

    public static <T extends Rule<T>> class_4313<T> register(String name, class_5198 category, Supplier<T> factory) {
        if (KEYS.containsKey(name)) throw new IllegalStateException("Duplicate game rule registration for " + name);
        class_4313<T> key = new class_4313<>(name, category, factory);
        KEYS.put(name, key);
        return key;
    }

    public static Supplier<class_4310> booleanRule(boolean def) { return () -> new class_4310(def); }
    public static Supplier<class_4312> intRule(int def, int min, int max) { return () -> new class_4312(def, min, max); }
    public static Collection<class_4313<?>> keys() { return KEYS.values(); }
    public static class_4313<?> key(String name) { return KEYS.get(name); }

    public class_1928() { KEYS.values().forEach(this::method_20746); }

    @SuppressWarnings("unchecked")
    public <T extends Rule<T>> T method_20746(class_4313<T> key) { return (T) values.computeIfAbsent(key, k -> key.factory.get()); }
    public boolean method_8355(class_4313<class_4310> key) { return method_20746(key).get(); }
    public int method_8356(class_4313<class_4312> key) { return method_20746(key).get(); }

    /** Host: a rule's value by name as text (null if no such rule). */
    public String getValue(String name) { class_4313<?> k = KEYS.get(name); return k == null ? null : method_20746(k).toString(); }

    /** Host: sets a rule by name from text, as /gamerule does; false if unknown or invalid. */
    public boolean setValue(String name, String value, MinecraftServer server) {
        class_4313<?> k = KEYS.get(name);
        return k != null && method_20746(k).parse(value, server);
    }

    public abstract static class Rule<T extends Rule<T>> {
        abstract boolean parse(String text, MinecraftServer server);
    }

    /** GameRules.Key */
    public static final class class_4313<T extends Rule<T>> {
        private final String name;
        private final class_5198 category;
        private final Supplier<T> factory;

        class_4313(String name, class_5198 category, Supplier<T> factory) { this.name = name; this.category = category; this.factory = factory; }

        public String getName() { return name; }
        public class_5198 getCategory() { return category; }
        @Override public String toString() { return name; }
    }

    /** GameRules.Category */
    public enum class_5198 { field_24094, field_24095 }

    /** GameRules.BooleanRule */
    public static class class_4310 extends Rule<class_4310> {
        private boolean value;

        public class_4310(boolean value) { this.value = value; }

        public boolean get() { return value; }
        /**
         * Only stores the value; the game's set also runs the rule's change callback with the
         * server.
         */
        public void method_20758(boolean value, MinecraftServer server) { this.value = value; }
        @Override boolean parse(String text, MinecraftServer server) {
            if (!text.equals("true") && !text.equals("false")) return false;
            method_20758(Boolean.parseBoolean(text), server);
            return true;
        }
        @Override public String toString() { return Boolean.toString(value); }
    }

    /** GameRules.IntRule (with the bounds Fabric's factory gives; a parsed value outside them is refused). */
    public static class class_4312 extends Rule<class_4312> {
        private int value;
        private final int min, max;

        public class_4312(int value, int min, int max) { this.value = value; this.min = min; this.max = max; }

        public int get() { return value; }
        /**
         * Stores only; the game's set also runs the change callback.
         */
        public void method_35236(int value, MinecraftServer server) { this.value = value; }
        @Override boolean parse(String text, MinecraftServer server) {
            try {
                int v = Integer.parseInt(text);
                if (v < min || v > max) return false;
                method_35236(v, server);
                return true;
            } catch (NumberFormatException e) { return false; }
        }
        @Override public String toString() { return Integer.toString(value); }
    }
}
