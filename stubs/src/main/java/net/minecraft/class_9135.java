// Stand-in for Minecraft's PacketCodecs (class_9135): the basic codecs and collection helpers the sources use.
package net.minecraft;

import java.util.Collection;
import java.util.List;
import java.util.function.Function;
import java.util.function.IntFunction;

public final class class_9135 {
    private class_9135() {}

    /**
     * Minecraft types these codecs on Netty's ByteBuf; here they take class_2540, so a plain
     * ByteBuf can't be used.
     */
    public static final class_9139<class_2540, Boolean> field_48547 = class_9139.of(class_2540::method_52964, class_2540::readBoolean);
    public static final class_9139<class_2540, Float> field_48552 = class_9139.of(class_2540::method_52941, class_2540::readFloat);
    public static final class_9139<class_2540, Integer> field_49675 = class_9139.of(class_2540::method_53002, class_2540::readInt);
    public static final class_9139<class_2540, String> field_48554 = class_9139.of(class_2540::method_10814, class_2540::method_19772);

    public static <B extends class_2540, V, C extends Collection<V>> class_9139<B, C> method_56376(IntFunction<C> factory, class_9139<? super B, V> element) {
        return class_9139.of((b, c) -> { b.method_10804(c.size()); for (V v : c) element.encode(b, v); }, b -> {
            int n = b.method_10816();
            C c = factory.apply(n);
            for (int i = 0; i < n; i++) c.add(element.decode(b));
            return c;
        });
    }
    public static <B extends class_2540, V> Function<class_9139<B, V>, class_9139<B, List<V>>> method_56363() {
        return codec -> method_56376(java.util.ArrayList::new, codec);
    }
}
