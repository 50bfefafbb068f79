/*
 * Wraps a BufferedImage that is decoded from bytes, created blank, or loaded through
 * EmulatorClassLoader. The public image field is read directly by Graphics. It can be null after a
 * failed decode, so getWidth and getHeight report 0 in that case.
 */
package javax.microedition.lcdui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

import com.telbelia.j2em.classloader.EmulatorClassLoader;

/**
 * Image class<br/>
 * Image use (mutable, in memory or static)
 */
public final class Image {

	public BufferedImage image;

	public static Image createImage(byte[] imageData, int imageOffset, int imageLength) {
		Image image = new Image();

		try {
			// ImageIO.read returns null when no reader recognises the data, and an IOException is
			// only printed, so either way the returned Image may hold a null image.
			image.image = ImageIO.read(new ByteArrayInputStream(imageData, imageOffset, imageLength));
		} catch (IOException e) {
			e.printStackTrace();
		}

		return image;
	}

	public static Image createMutable(int width, int height) {
		if (width <= 0 || height <= 0) {
			throw new IllegalArgumentException();
		}

		Image image = new Image();
		// The image is ARGB, but the white fill makes every pixel start opaque.
		BufferedImage buffer = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = (Graphics2D) buffer.getGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, width, height);
		image.image = buffer;
		return image;
	}

	public static Image loadFromResource(String path) throws IOException {
		// A missing resource gives a null stream, and ImageIO.read then throws
		// IllegalArgumentException.
		try (InputStream stream = EmulatorClassLoader.getInstance().getResourceAsStream(path)) {
			Image image = new Image();
			image.image = ImageIO.read(stream);
			return image;
		}
	}

	public final Graphics getGraphics() {
		// Each call makes a fresh Graphics reset to a full-image clip, black, the default font
		// and stroke 0. State is not shared between calls.
		Graphics gr = new Graphics(this);
		gr.setClip(0, 0, this.getWidth(), this.getHeight());
		gr.setColor(0);
		gr.setFont(TextFont.getDefault());
		gr.setStroke(0);
		return gr;
	}

	public final int getHeight() {
		if (this.image != null) {
			return this.image.getHeight();
		} else {
			return 0;
		}
	}

	public final void getRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height) {
		// Reorders the MIDP arguments to BufferedImage's (x, y, w, h, array, offset, scan) order;
		// a null image throws NullPointerException.
		this.image.getRGB(x, y, width, height, rgbData, offset, scanlength);
	}

	public final int getWidth() {
		if (this.image != null) {
			return this.image.getWidth();
		} else {
			return 0;
		}
	}
}
