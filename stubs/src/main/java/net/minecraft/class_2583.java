// Stand-in for Minecraft's Style (class_2583): colour, formattings and click event, kept without effect.
package net.minecraft;

import java.util.EnumSet;
import java.util.Set;

/**
 * Only a colour, a set of formats, underlining and a click event are kept here; Minecraft's hover
 * event, insertion and font are absent.
 */
public final class class_2583 {
    public static final class_2583 EMPTY = new class_2583(null, EnumSet.noneOf(class_124.class), false, null);

    private final class_124 color;
    private final Set<class_124> formattings;
    private final boolean underlined;
    private final class_2558 clickEvent;

    private class_2583(class_124 color, Set<class_124> formattings, boolean underlined, class_2558 clickEvent) {
        this.color = color; this.formattings = formattings; this.underlined = underlined; this.clickEvent = clickEvent;
    }

    public class_2583 method_10977(class_124 c) { return new class_2583(c, formattings, underlined, clickEvent); }
    public class_2583 method_30938(Boolean u) { return new class_2583(color, formattings, u != null && u, clickEvent); }
    public class_2583 method_10958(class_2558 e) { return new class_2583(color, formattings, underlined, e); }
    /** Adds a colour or a format (bold...). */
    public class_2583 withFormatting(class_124 f) {
        if (f.getColorValue() != null) return method_10977(f);
        Set<class_124> s = EnumSet.noneOf(class_124.class);
        s.addAll(formattings);
        s.add(f);
        return new class_2583(color, s, underlined, clickEvent);
    }

    public class_124 color() { return color; }
    public Set<class_124> formattings() { return formattings; }
    public boolean underlined() { return underlined; }
    public class_2558 clickEvent() { return clickEvent; }
}
