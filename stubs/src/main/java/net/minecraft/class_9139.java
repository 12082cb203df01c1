// Stand-in for Minecraft's PacketCodec (class_9139): encodes a value to a buffer and decodes it back.
// Factories the sources call: unit, ofStatic, tuple (1 to 5 fields) and collect.
package net.minecraft;

import java.util.function.BiFunction;
import java.util.function.Function;

public interface class_9139<B, V> extends class_9141<B, V>, class_9142<B, V> {
    static <B, V> class_9139<B, V> of(class_9142<B, V> encoder, class_9141<B, V> decoder) {
        return new class_9139<>() {
            @Override public V decode(B buf) { return decoder.decode(buf); }
            @Override public void encode(B buf, V value) { encoder.encode(buf, value); }
        };
    }

    static <B, V> class_9139<B, V> method_56437(class_9142<B, V> encoder, class_9141<B, V> decoder) { return of(encoder, decoder); }
    /**
     * Minecraft's unit codec throws when asked to encode a value not equal to the fixed one; this
     * one ignores whatever value it is given.
     */
    static <B, V> class_9139<B, V> method_56431(V value) { return of((b, v) -> {}, b -> value); }

    default <O> class_9139<B, O> method_56433(Function<? super class_9139<B, V>, ? extends class_9139<B, O>> f) { return f.apply(this); }

    static <B, C, T1> class_9139<B, C> method_56434(class_9139<? super B, T1> c1, Function<C, T1> g1, Function<T1, C> to) {
        return of((b, v) -> c1.encode(b, g1.apply(v)), b -> to.apply(c1.decode(b)));
    }
    static <B, C, T1, T2> class_9139<B, C> method_56435(class_9139<? super B, T1> c1, Function<C, T1> g1,
            class_9139<? super B, T2> c2, Function<C, T2> g2, BiFunction<T1, T2, C> to) {
        return of((b, v) -> { c1.encode(b, g1.apply(v)); c2.encode(b, g2.apply(v)); },
                b -> to.apply(c1.decode(b), c2.decode(b)));
    }
    static <B, C, T1, T2, T3> class_9139<B, C> method_56436(class_9139<? super B, T1> c1, Function<C, T1> g1,
            class_9139<? super B, T2> c2, Function<C, T2> g2, class_9139<? super B, T3> c3, Function<C, T3> g3, F3<T1, T2, T3, C> to) {
        return of((b, v) -> { c1.encode(b, g1.apply(v)); c2.encode(b, g2.apply(v)); c3.encode(b, g3.apply(v)); },
                b -> { T1 a = c1.decode(b); T2 a2 = c2.decode(b); return to.apply(a, a2, c3.decode(b)); });
    }
    static <B, C, T1, T2, T3, T4> class_9139<B, C> method_56905(class_9139<? super B, T1> c1, Function<C, T1> g1,
            class_9139<? super B, T2> c2, Function<C, T2> g2, class_9139<? super B, T3> c3, Function<C, T3> g3,
            class_9139<? super B, T4> c4, Function<C, T4> g4, F4<T1, T2, T3, T4, C> to) {
        return of((b, v) -> { c1.encode(b, g1.apply(v)); c2.encode(b, g2.apply(v)); c3.encode(b, g3.apply(v)); c4.encode(b, g4.apply(v)); },
                b -> { T1 a = c1.decode(b); T2 a2 = c2.decode(b); T3 a3 = c3.decode(b); return to.apply(a, a2, a3, c4.decode(b)); });
    }
    static <B, C, T1, T2, T3, T4, T5> class_9139<B, C> method_56906(class_9139<? super B, T1> c1, Function<C, T1> g1,
            class_9139<? super B, T2> c2, Function<C, T2> g2, class_9139<? super B, T3> c3, Function<C, T3> g3,
            class_9139<? super B, T4> c4, Function<C, T4> g4, class_9139<? super B, T5> c5, Function<C, T5> g5, F5<T1, T2, T3, T4, T5, C> to) {
        return of((b, v) -> { c1.encode(b, g1.apply(v)); c2.encode(b, g2.apply(v)); c3.encode(b, g3.apply(v)); c4.encode(b, g4.apply(v)); c5.encode(b, g5.apply(v)); },
                b -> { T1 a = c1.decode(b); T2 a2 = c2.decode(b); T3 a3 = c3.decode(b); T4 a4 = c4.decode(b); return to.apply(a, a2, a3, a4, c5.decode(b)); });
    }

    /**
     * Minecraft's tuple methods take DataFixerUpper's Function3, Function4 and Function5; a lambda
     * fits either, but an existing object of those types does not fit these.
     */
    @FunctionalInterface interface F3<A, B, C, R> { R apply(A a, B b, C c); }
    @FunctionalInterface interface F4<A, B, C, D, R> { R apply(A a, B b, C c, D d); }
    @FunctionalInterface interface F5<A, B, C, D, E, R> { R apply(A a, B b, C c, D d, E e); }
}
