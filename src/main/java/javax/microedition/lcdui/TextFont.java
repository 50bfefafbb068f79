/*
 * Wraps an AWT Font along with FontMetrics obtained from the Emulator. Only the shared default
 * instance is created, because the constructor is private.
 */
package javax.microedition.lcdui;

import java.awt.Font;
import java.awt.FontMetrics;

import com.telbelia.j2em.Emulator;

public final class TextFont {

	// face, style, size
	private static final String[] faceNames = {"Default", "Monospaced", "Dialog"};
	private static final int[] styles = {Font.PLAIN, Font.BOLD, Font.ITALIC, Font.BOLD | Font.ITALIC};
	private static final int[] sizes = {14, 12, 18};

	/**
	 * Built during class initialisation, so Emulator.getInstance().getFontMetrics() runs when
	 * TextFont is first used.
	 */
	private static final TextFont defaultFont = new TextFont(0, Font.PLAIN, 8);

	protected Font font;
	private FontMetrics metrics;

	public static TextFont getDefault() {
		return defaultFont;
	}

	/**
	 * Creates text font
	 *
	 * @param face Type face
	 * @param style Style
	 * @param size SizeLevel
	 */
	private TextFont(int face, int style, int size) {
		// Reads the tables at fixed indexes, so the font is always "Default", plain, size 12.
		this.font = new Font(TextFont.faceNames[0], TextFont.styles[0],
				TextFont.sizes[1]);
		this.metrics = Emulator.getInstance().getFontMetrics();
	}
}
