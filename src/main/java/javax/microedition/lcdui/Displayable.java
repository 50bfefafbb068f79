package javax.microedition.lcdui;

import com.telbelia.j2em.Settings;

/**
 * Displayable class<br />
 * Used as a parent class for Canvas
 */
public class Displayable {

	/**
	 * Width of screen
	 *
	 * @return Width
	 */
	public static int getWidth() {
		// Static: every displayable reports the same size from Settings.
		return Settings.width;
	}

	/**
	 * Height of screen
	 *
	 * @return Height
	 */
	public static int getHeight() {
		return Settings.height;
	}
}
