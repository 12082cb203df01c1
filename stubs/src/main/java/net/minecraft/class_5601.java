// Stand-in for Minecraft's EntityModelLayer (class_5601): the id + layer name of a baked model.
package net.minecraft;

public record class_5601(class_2960 id, String name) {
}
