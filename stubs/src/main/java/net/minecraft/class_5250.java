// Stand-in for Minecraft's MutableText (class_5250): the one Text implementation (see class_2561 for getString).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

public class class_5250 implements class_2561 {
    private final String literal, key;
    private final Object[] args;
    private final List<class_2561> siblings = new ArrayList<>();
    private class_2583 style = class_2583.EMPTY;

    class_5250(String literal, String key, Object[] args) { this.literal = literal; this.key = key; this.args = args; }

    /** The translation key, or null for a literal. */
    public String key() { return key; }
    /** The translation arguments (empty for a literal). */
    public Object[] args() { return args; }

    public class_5250 method_10852(class_2561 t) { siblings.add(t); return this; }
    public class_5250 method_27693(String s) { return method_10852(class_2561.method_43470(s)); }
    public class_5250 method_27692(class_124 f) { style = style.withFormatting(f); return this; }
    public class_5250 method_27695(class_124... fs) { for (class_124 f : fs) method_27692(f); return this; }
    public class_5250 method_27694(UnaryOperator<class_2583> op) { style = op.apply(style); return this; }

    @Override public String getString() {
        // A translatable text gives its key followed by space-separated arguments here, not the
        // translated string Minecraft produces.
        StringBuilder sb = new StringBuilder(literal != null ? literal : key);
        if (literal == null) for (Object a : args) sb.append(' ').append(a instanceof class_2561 t ? t.getString() : String.valueOf(a));
        for (class_2561 s : siblings) sb.append(s.getString());
        return sb.toString();
    }
    @Override public class_5250 method_27661() {
        class_5250 c = new class_5250(literal, key, args);
        c.siblings.addAll(siblings);
        c.style = style;
        return c;
    }
    @Override public class_2583 style() { return style; }
    @Override public List<class_2561> siblings() { return siblings; }
    /**
     * Equality here compares only the flattened strings, ignoring style; Minecraft compares
     * content, siblings and style.
     */
    @Override public boolean equals(Object o) { return o instanceof class_5250 t && t.getString().equals(getString()); }
    @Override public int hashCode() { return getString().hashCode(); }
    @Override public String toString() { return getString(); }
}
