// Stand-in for Minecraft's NativeImage (class_1011): only the size of a PNG (read from its header); no pixels.
package net.minecraft;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class class_1011 implements AutoCloseable {
	private final int width, height;

	public class_1011(int width, int height) { this.width = width; this.height = height; }

	/**
	 * Reads only the size; the real NativeImage decodes the pixels.
	 */
	public static class_1011 method_4309(InputStream in) throws IOException {
		DataInputStream data = new DataInputStream(in);
		byte[] head = new byte[16];
		data.readFully(head);
		if ((head[1] & 0xFF) != 'P' || head[2] != 'N' || head[3] != 'G') throw new IOException("Bad PNG Signature");
		return new class_1011(data.readInt(), data.readInt());
	}

	public int method_4307() { return width; }
	public int method_4323() { return height; }
	@Override public void close() {}
}
