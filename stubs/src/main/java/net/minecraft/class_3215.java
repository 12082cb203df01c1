// Stand-in for Minecraft's ServerChunkManager (class_3215): chunks are always loaded; tickets are only remembered.
package net.minecraft;

import java.util.HashSet;
import java.util.Set;

/**
 * Tickets are just stored; unlike Minecraft, adding one loads no chunk.
 */
public class class_3215 {
    public record Ticket(class_3230<?> type, class_1923 pos, int radius, Object argument) {}

    private final Set<Ticket> tickets = new HashSet<>();

    public <T> void method_17297(class_3230<T> type, class_1923 pos, int radius, T argument) { tickets.add(new Ticket(type, pos, radius, argument)); }
    public <T> void method_17300(class_3230<T> type, class_1923 pos, int radius, T argument) { tickets.remove(new Ticket(type, pos, radius, argument)); }
    public Set<Ticket> tickets() { return tickets; }
}
