// Stand-in for Minecraft's Fluid (class_3611): a kind of fluid (members of FluidTags; e.g. FluidTags.field_15517.add(water)).
package net.minecraft;

public class class_3611 {}
