// Stand-in for Minecraft's Packet (class_2596): marker for vanilla packets sent to a player (titles...).
package net.minecraft;

public interface class_2596 {}
