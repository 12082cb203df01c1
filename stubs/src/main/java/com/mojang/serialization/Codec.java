// Stand-in for DataFixerUpper's Codec: only named (component types keep it); nothing is serialised through it.
package com.mojang.serialization;

public interface Codec<A> {
    /**
     * Encodes and decodes nothing, unlike DataFixerUpper's STRING codec.
     */
    Codec<String> STRING = new Codec<>() {};
}
