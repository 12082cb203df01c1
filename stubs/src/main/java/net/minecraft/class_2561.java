// Stand-in for Minecraft's Text (class_2561): literal or translatable text with appended siblings.
// getString(): a literal gives its text; a translatable gives its key, then " " + each argument's string
// (no language file is loaded), e.g. "commands.squad.not_in_squad" or "key arg1 arg2"; siblings follow, unseparated.
package net.minecraft;

import java.util.List;

public interface class_2561 {
    static class_5250 method_43470(String text) { return new class_5250(text, null, new Object[0]); }
    static class_5250 method_43471(String key) { return new class_5250(null, key, new Object[0]); }
    static class_5250 method_43469(String key, Object... args) { return new class_5250(null, key, args); }
    static class_5250 method_43473() { return method_43470(""); }

    String getString();
    class_5250 method_27661();
    /** The style of this text (colours, click event...). */
    class_2583 style();
    /** Texts appended to this one. */
    List<class_2561> siblings();
}
