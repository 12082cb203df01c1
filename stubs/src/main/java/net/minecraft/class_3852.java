// Stand-in for Minecraft's VillagerProfession (class_3852): a named profession.
package net.minecraft;

public record class_3852(String id) {
    public static final class_3852 field_17051 = new class_3852("none");
    public static final class_3852 field_17062 = new class_3852("nitwit");
}
