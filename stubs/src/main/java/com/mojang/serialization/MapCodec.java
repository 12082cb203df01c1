// Stand-in for DataFixerUpper's MapCodec: a block's codec, kept as the factory that makes the block.
package com.mojang.serialization;

import java.util.function.Function;

/**
 * Holds only a factory; DataFixerUpper's MapCodec is abstract and encodes map entries.
 */
public class MapCodec<A> {
    private final Function<?, ? extends A> factory;

    public MapCodec(Function<?, ? extends A> factory) { this.factory = factory; }

    public Function<?, ? extends A> factory() { return factory; }
}
