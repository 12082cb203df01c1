// Stand-in for Minecraft's Window (class_1041): a fixed 1920x1080 window at GUI scale 3 (scaled 640x360); no real handle.
package net.minecraft;

public class class_1041 {
	public int scaledWidth = 640, scaledHeight = 360;

	public int method_4486() { return scaledWidth; }
	public int method_4502() { return scaledHeight; }
	/**
	 * Always 0; the real window returns its GLFW handle.
	 */
	public long method_4490() { return 0L; }
}
