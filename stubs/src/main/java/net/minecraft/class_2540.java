// Stand-in for Minecraft's PacketByteBuf (class_2540): its own growable byte buffer (no netty) with a write index
// and a separate read index, so what is written can be read back from the same object (or from toByteArray()).
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * Bytes go into a private array that doubles when full, with separate write and read indexes, so
 * what one side writes the same object can read back, big-endian as in Minecraft's buffer.
 */
public class class_2540 {
    private byte[] data;
    private int writerIndex, readerIndex;

    public class_2540() { data = new byte[64]; }
    /** A buffer to read the given bytes from. */
    public class_2540(byte[] bytes) { data = bytes.clone(); writerIndex = bytes.length; }

    /** The bytes written and not yet read. */
    public byte[] toByteArray() { return Arrays.copyOfRange(data, readerIndex, writerIndex); }
    public int readableBytes() { return writerIndex - readerIndex; }

    private void put(int b) {
        if (writerIndex == data.length) data = Arrays.copyOf(data, data.length * 2);
        data[writerIndex++] = (byte) b;
    }
    private int get() {
        if (readerIndex >= writerIndex) throw new IndexOutOfBoundsException("read past the end of the buffer");
        return data[readerIndex++];
    }
    private void putLong(long v, int bytes) { for (int i = bytes - 1; i >= 0; i--) put((int) (v >>> (i * 8))); }
    private long getLong(int bytes) { long v = 0; for (int i = 0; i < bytes; i++) v = v << 8 | (get() & 0xFF); return v; }

    public class_2540 method_52964(boolean v) { put(v ? 1 : 0); return this; }
    public class_2540 method_52997(int v) { put(v); return this; }
    public class_2540 method_53002(int v) { putLong(v, 4); return this; }
    public class_2540 method_52974(long v) { putLong(v, 8); return this; }
    public class_2540 method_52941(float v) { return method_53002(Float.floatToIntBits(v)); }
    public class_2540 method_52940(double v) { return method_52974(Double.doubleToLongBits(v)); }
    public boolean readBoolean() { return get() != 0; }
    public byte readByte() { return (byte) get(); }
    public short readUnsignedByte() { return (short) (get() & 0xFF); }
    public int readInt() { return (int) getLong(4); }
    public long readLong() { return getLong(8); }
    public float readFloat() { return Float.intBitsToFloat(readInt()); }
    public double readDouble() { return Double.longBitsToDouble(readLong()); }

    public class_2540 method_10804(int v) {
        while ((v & ~0x7F) != 0) { put(v & 0x7F | 0x80); v >>>= 7; }
        put(v);
        return this;
    }
    public int method_10816() {
        int v = 0, shift = 0, b;
        // Reading goes on as long as the high bit is set, unlike Minecraft, which throws once a
        // VarInt runs past five bytes.
        do { b = get(); v |= (b & 0x7F) << shift; shift += 7; } while ((b & 0x80) != 0);
        return v;
    }
    public class_2540 method_10814(String s) { return method_10788(s, 32767); }
    public class_2540 method_10788(String s, int maxLength) {
        // Minecraft throws an EncoderException for this case instead.
        if (s.length() > maxLength) throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        method_10804(b.length);
        for (byte x : b) put(x);
        return this;
    }
    public String method_19772() { return method_10800(32767); }
    public String method_10800(int maxLength) {
        // The whole length prefix is read and its bytes taken before any check, unlike Minecraft,
        // which throws a DecoderException when that prefix exceeds three times maxLength.
        byte[] b = new byte[method_10816()];
        for (int i = 0; i < b.length; i++) b[i] = (byte) get();
        String s = new String(b, StandardCharsets.UTF_8);
        if (s.length() > maxLength) throw new IllegalStateException("String too long (" + s.length() + " > " + maxLength + ")");
        return s;
    }
    public class_2540 method_10797(UUID u) { method_52974(u.getMostSignificantBits()); return method_52974(u.getLeastSignificantBits()); }
    public UUID method_10790() { return new UUID(readLong(), readLong()); }

    public <T> void method_34062(Collection<T> items, BiConsumer<? super class_2540, T> writer) {
        method_10804(items.size());
        for (T t : items) writer.accept(this, t);
    }
    public <T> List<T> method_34066(Function<? super class_2540, T> reader) {
        int n = method_10816();
        List<T> out = new ArrayList<>(n);
        for (int i = 0; i < n; i++) out.add(reader.apply(this));
        return out;
    }

    /** NBT: a type byte (0 = null) then the value, recursively. */
    public class_2540 method_10794(class_2520 nbt) { writeValue(nbt); return this; }
    public class_2487 method_10798() { return readValue() instanceof class_2487 c ? c : null; }

    /**
     * This layout differs from Minecraft's NBT stream: every value, list elements included,
     * carries its own type byte, lengths and entry counts are VarInts, and compounds have no end
     * tag, so neither side can read the other's bytes.
     */
    private void writeValue(Object v) {
        int t = class_2487.typeOf(v);
        put(t);
        switch (v) {
            case Byte b -> put(b);
            case Short s -> putLong(s, 2);
            case Integer i -> method_53002(i);
            case Long l -> method_52974(l);
            case Float f -> method_52941(f);
            case Double d -> method_52940(d);
            case String s -> method_10814(s);
            case byte[] a -> { method_10804(a.length); for (byte x : a) put(x); }
            case int[] a -> { method_10804(a.length); for (int x : a) method_53002(x); }
            case long[] a -> { method_10804(a.length); for (long x : a) method_52974(x); }
            case class_2499 l -> { method_10804(l.size()); for (class_2520 e : l) writeValue(e); }
            case class_2487 c -> {
                method_10804(c.method_10541().size());
                for (String k : c.method_10541()) { method_10814(k); writeValue(c.getRaw(k)); }
            }
            default -> {}
        }
    }
    private Object readValue() {
        int t = get();
        switch (t) {
            case 1: return readByte();
            case 2: return (short) getLong(2);
            case 3: return readInt();
            case 4: return readLong();
            case 5: return readFloat();
            case 6: return readDouble();
            case 7: { byte[] a = new byte[method_10816()]; for (int i = 0; i < a.length; i++) a[i] = readByte(); return a; }
            case 8: return method_19772();
            case 9: { class_2499 l = new class_2499(); for (int i = method_10816(); i > 0; i--) l.add((class_2520) readValue()); return l; }
            case 10: { class_2487 c = new class_2487(); for (int i = method_10816(); i > 0; i--) { String k = method_19772(); c.putRaw(k, readValue()); } return c; }
            case 11: { int[] a = new int[method_10816()]; for (int i = 0; i < a.length; i++) a[i] = readInt(); return a; }
            case 12: { long[] a = new long[method_10816()]; for (int i = 0; i < a.length; i++) a[i] = readLong(); return a; }
            default: return null;
        }
    }
}
