// Stand-in for Brigadier's SimpleCommandExceptionType: makes exceptions with a fixed message.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.StringReader;

public class SimpleCommandExceptionType {
    private final String message;

    /**
     * Stores text only, whereas Brigadier keeps the Message itself.
     */
    public SimpleCommandExceptionType(Object message) { this.message = BuiltInExceptions.text(message); }

    public CommandSyntaxException create() { return new CommandSyntaxException(message); }
    public CommandSyntaxException createWithContext(StringReader reader) { return CommandSyntaxException.at(reader, message); }
}
