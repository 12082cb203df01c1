// Stand-in for Brigadier's built-in exception messages (dispatcher and argument errors).
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.StringReader;

public final class BuiltInExceptions {
    private BuiltInExceptions() {}

    /**
     * Plain strings here; Brigadier offers these as exception types through
     * CommandSyntaxException.BUILT_IN_EXCEPTIONS.
     */
    public static final String UNKNOWN_COMMAND = "Unknown or incomplete command, see below for error";
    public static final String UNKNOWN_ARGUMENT = "Incorrect argument for command";
    public static final String EXPECTED_SEPARATOR = "Expected whitespace to end one argument, but found trailing data";

    // A message may be a String or a Minecraft Text (read through its getString()).
    static String text(Object message) {
        if (message instanceof String s) return s;
        try { return (String) message.getClass().getMethod("getString").invoke(message); }
        catch (ReflectiveOperationException | RuntimeException e) { return String.valueOf(message); }
    }

    public static CommandSyntaxException tooLow(StringReader reader, String kind, Object min, Object found) {
        return CommandSyntaxException.at(reader, kind + " must not be less than " + min + ", found " + found);
    }

    public static CommandSyntaxException tooHigh(StringReader reader, String kind, Object max, Object found) {
        return CommandSyntaxException.at(reader, kind + " must not be more than " + max + ", found " + found);
    }
}
