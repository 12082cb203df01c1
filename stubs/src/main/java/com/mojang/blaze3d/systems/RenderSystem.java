// Stand-in for Minecraft's RenderSystem (com.mojang.blaze3d): GL state calls, which draw nothing here.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
	private RenderSystem() {}

	public static void clear(int mask, boolean mac) {}
	public static void defaultBlendFunc() {}
	public static void depthMask(boolean mask) {}
	public static void enableBlend() {}
	public static void disableBlend() {}
	public static void enableDepthTest() {}
	public static void disableDepthTest() {}
	public static void setShaderColor(float r, float g, float b, float a) {}
}
