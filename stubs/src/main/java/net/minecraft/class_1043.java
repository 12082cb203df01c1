// Stand-in for Minecraft's NativeImageBackedTexture (class_1043): a texture holding a NativeImage.
package net.minecraft;

public class class_1043 extends class_1044 {
	public final class_1011 image;

	/**
	 * Only keeps the image; the real texture uploads it.
	 */
	public class_1043(class_1011 image) { this.image = image; }
}
