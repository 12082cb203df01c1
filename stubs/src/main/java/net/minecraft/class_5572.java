// Stand-in for Minecraft's EntityTrackingSection (class_5572): the entities of one chunk section.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

public class class_5572<T> {
    private final List<T> entities = new ArrayList<>();

    public void add(T e) { entities.add(e); }
    public boolean remove(T e) { return entities.remove(e); }
    public boolean isEmpty() { return entities.isEmpty(); }
    public Stream<T> method_31766() { return entities.stream(); }
}
