// Stand-in for Minecraft's NbtCompound (class_2487): a keyed map of values with typed getters (defaults 0, "", false,
// empty compound/list). Values kept: Byte (booleans too), Short, Integer, Long, Float, Double, String, byte[]/int[]/long[]
// (a UUID is an int[4]), class_2487, class_2499.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Values are held as plain Java objects, and equality compares toString text, so a byte and an int
 * of one number under the same key match and byte or long arrays compare by identity text, unlike
 * Minecraft, which compares the stored elements.
 */
public class class_2487 implements class_2520 {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void putRaw(String key, Object value) { values.put(key, value); }
    /** The raw stored value (see the class comment), or null. */
    public Object getRaw(String key) { return values.get(key); }
    private Number num(String key) { return values.get(key) instanceof Number n ? n : 0; }

    public void method_10556(String k, boolean v) { values.put(k, (byte) (v ? 1 : 0)); }
    public void method_10569(String k, int v) { values.put(k, v); }
    public void method_10544(String k, long v) { values.put(k, v); }
    public void method_10548(String k, float v) { values.put(k, v); }
    public void method_10549(String k, double v) { values.put(k, v); }
    public void method_10582(String k, String v) { values.put(k, v); }
    public void method_10566(String k, class_2520 v) { values.put(k, v); }
    public void method_25927(String k, UUID u) {
        long m = u.getMostSignificantBits(), l = u.getLeastSignificantBits();
        values.put(k, new int[]{(int) (m >> 32), (int) m, (int) (l >> 32), (int) l});
    }

    public boolean method_10577(String k) { return num(k).byteValue() != 0; }
    public int method_10550(String k) { return num(k).intValue(); }
    public long method_10537(String k) { return num(k).longValue(); }
    public float method_10583(String k) { return num(k).floatValue(); }
    public double method_10574(String k) { return num(k).doubleValue(); }
    public String method_10558(String k) { return values.get(k) instanceof String s ? s : ""; }
    public class_2487 method_10562(String k) { return values.get(k) instanceof class_2487 c ? c : new class_2487(); }
    /**
     * The type argument is ignored here, unlike Minecraft, which gives an empty list when a
     * non-empty stored list holds another element type.
     */
    public class_2499 method_10554(String k, int type) { return values.get(k) instanceof class_2499 l ? l : new class_2499(); }
    public boolean method_25928(String k) { return values.get(k) instanceof int[] a && a.length == 4; }
    public UUID method_25926(String k) {
        int[] a = (int[]) values.get(k);
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }

    public boolean method_10545(String k) { return values.containsKey(k); }
    /** Type ids: 1 byte, 2 short, 3 int, 4 long, 5 float, 6 double, 7 byte[], 8 string, 9 list, 10 compound, 11 int[], 12 long[]; 99 any number. */
    public boolean method_10573(String k, int type) {
        int t = typeOf(values.get(k));
        return t == type || type == 99 && t >= 1 && t <= 6;
    }
    public static int typeOf(Object v) {
        return v instanceof Byte ? 1 : v instanceof Short ? 2 : v instanceof Integer ? 3 : v instanceof Long ? 4 : v instanceof Float ? 5
                : v instanceof Double ? 6 : v instanceof byte[] ? 7 : v instanceof String ? 8 : v instanceof class_2499 ? 9
                : v instanceof class_2487 ? 10 : v instanceof int[] ? 11 : v instanceof long[] ? 12 : 0;
    }
    public Set<String> method_10541() { return values.keySet(); }
    public void method_10551(String k) { values.remove(k); }
    public boolean method_33133() { return values.isEmpty(); }

    public class_2487 method_10553() {
        class_2487 c = new class_2487();
        values.forEach((k, v) -> c.values.put(k, v instanceof class_2520 e ? e.copyElement()
                : v instanceof int[] a ? a.clone() : v instanceof byte[] b ? b.clone() : v instanceof long[] l ? l.clone() : v));
        return c;
    }
    @Override public class_2487 copyElement() { return method_10553(); }

    @Override public boolean equals(Object o) { return o instanceof class_2487 c && c.toString().equals(toString()); }
    @Override public int hashCode() { return toString().hashCode(); }
    @Override public String toString() {
        StringBuilder sb = new StringBuilder("{");
        values.forEach((k, v) -> sb.append(sb.length() > 1 ? "," : "").append(k).append(':')
                .append(v instanceof int[] a ? java.util.Arrays.toString(a) : v instanceof String s ? '"' + s + '"' : String.valueOf(v)));
        return sb.append('}').toString();
    }
}
