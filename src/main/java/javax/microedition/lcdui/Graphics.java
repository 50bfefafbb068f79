/*
 * Translates MIDP-style drawing calls into calls on a Graphics2D taken from an Image's
 * BufferedImage. The constructor is protected, and Image.getGraphics builds the wrapper and then
 * resets its clip, colour, font and stroke. Anchors, colours and strokes are mapped from MIDP
 * integers to Java2D forms. The pen state lives only in the wrapped Graphics2D.
 */
package javax.microedition.lcdui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

public final class Graphics {

	private static final BasicStroke[] strokes;
	private Graphics2D graphics;

	protected Graphics(Image image) {
		this.graphics = (Graphics2D) image.image.getGraphics();
		this.graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		setFont(TextFont.getDefault());
	}

	public final void clipRect(int x, int y, int width, int height) {
		this.graphics.clipRect(x, y, width, height);
	}

	/**
	 * For example, with an image 21 pixels wide, x = 100 and anchor 1, dx = 100 - 10 = 90; with
	 * anchor 8, dx = 79. When both bits are set, centring wins because it is tested first.
	 */
	public final void drawImage(Image image, int x, int y, int anchor) {
		int dx = x,
			dy = y;
		int width = image.image.getWidth();

		// horizontal anchor: 1 = centre, 8 = right
		if ((anchor & 1) != 0) {
			dx -= (width >> 1);
		} else if ((anchor & 8) != 0) {
			dx -= width;
		}

		int height = image.image.getHeight();

		// vertical anchor: 2 = centre, 0x20 = bottom
		if ((anchor & 2) != 0) {
			dy -= (height >> 1);
		} else if ((anchor & 0x20) != 0) {
			dy -= height;
		}

		this.graphics.drawImage(image.image, null, dx, dy);
	}

	public final void drawRect(int x, int y, int width, int height) {
		this.graphics.drawRect(x, y, width, height);
	}

	public final void drawRGB(int[] array, int offset, int scanLength, int x, int y, int width, int height, boolean processAlpha) {
		try {
			// processAlpha false uses an RGB image, so the top byte of each pixel is dropped and
			// the pixels draw opaque.
			BufferedImage image = new BufferedImage(width, height, processAlpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
			// Row r of the block starts at array[offset + r * scanLength].
			image.setRGB(0, 0, width, height, array, offset, scanLength);
			this.graphics.drawImage(image, null, x, y);
		} catch (IllegalArgumentException e) {
		}
	}

	public final void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		this.graphics.fillArc(x, y, width, height, startAngle, arcAngle);
	}

	public final void fillRect(int x, int y, int width, int height) {
		this.graphics.fillRect(x, y, width, height);
	}

	public final int getClipHeight() {
		// getClipBounds is null when no clip is set. Image.getGraphics always sets one.
		return this.graphics.getClipBounds().height;
	}

	public final int getClipWidth() {
		return this.graphics.getClipBounds().width;
	}

	public final int getClipX() {
		return this.graphics.getClipBounds().x;
	}

	public final int getClipY() {
		return this.graphics.getClipBounds().y;
	}

	public final int getColor() {
		// Color.getRGB includes alpha, so after setColor(0x123456) this returns 0xFF123456, a
		// negative int.
		return this.graphics.getColor().getRGB();
	}

	public final int getTranslateX() {
		// The translation is truncated from double to int; calls add up, so translate(5, 0) twice
		// gives 10.
		return (int) this.graphics.getTransform().getTranslateX();
	}

	public final int getTranslateY() {
		return (int) this.graphics.getTransform().getTranslateY();
	}

	public final void setClip(int x, int y, int width, int height) {
		this.graphics.setClip(x, y, width, height);
	}

	public final void setColor(int rgb) {
		// The top byte of rgb is discarded, so every colour set here is fully opaque.
		this.graphics.setColor(new Color(((rgb >> 16) & 255), ((rgb >> 8) & 255), (rgb & 255)));
	}

	public final void setFont(TextFont font) {
		this.graphics.setFont(font.font);
	}

	public final void setStroke(int style) {
		// Only 0 (solid) and 1 (dotted) are valid; any other style throws
		// ArrayIndexOutOfBoundsException.
		this.graphics.setStroke(Graphics.strokes[style]);
	}

	public final void translate(int x, int y) {
		this.graphics.translate(x, y);
	}

	/**
	 * Changes made through the returned object also change what this wrapper draws and reports.
	 */
	public final Graphics2D getGraphics2D() {
		return this.graphics;
	}

	static {
		// Index 0 is a solid 1-pixel line; index 1 uses a dash array of {1}, giving alternating
		// 1-pixel on and off segments.
		strokes = new BasicStroke[]{new BasicStroke(1.0f),
		new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, new float[]{1}, 0.0f)};
	}
}
