// Stand-in for Minecraft's RegistryByteBuf (class_9129): the buffer payload codecs write to and read from.
// Use: `class_9129 buf = new class_9129(); codec.encode(buf, payload); codec.decode(buf)` (same object), or
// `new class_9129(buf.toByteArray())` to read the written bytes from a fresh buffer.
package net.minecraft;

public class class_9129 extends class_2540 {
    public class_9129() {}
    public class_9129(byte[] bytes) { super(bytes); }
}
