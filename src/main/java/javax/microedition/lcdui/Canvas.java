/*
 * Base class for midlet screens. The public final methods update, pressKey, releaseKey, paint and
 * pause each forward to a protected hook, and onPaint is the only hook a subclass must supply.
 * repaint and serviceRepaints are static and act on the Emulator singleton, not on this canvas.
 */
package javax.microedition.lcdui;

import com.telbelia.j2em.Emulator;
import com.telbelia.j2em.Settings;

/**
 * Canvas class (synchronous event wrapper)
 */
public abstract class Canvas extends Displayable {

	/**
	 * Parallel to keyCodes: the name at index i maps to the code at index i, so "UP" at 10 gives
	 * -1 and "STAR" at 17 gives 42.
	 */
	private static String[] keyNames = {"NUM0", "NUM1", "NUM2", "NUM3", "NUM4", "NUM5", "NUM6", "NUM7", "NUM8", "NUM9",
		"UP", "DOWN", "LEFT", "RIGHT", "FIRE", "SK_LEFT", "SK_RIGHT", "STAR", "POUND"};
	public static final int[] keyCodes = {48, 49, 50, 51,
		52, 53, 54, 55, 56, 57,
		-1, -2, -3, -4, -5, -6, -7,
		42, 35};

	public static int getKeyCode(String name) {
		// The search starts at 18, the last index of the 19-entry tables, so the tables and this
		// start value must grow together. For example, "NUM5" is found at index 5 and returns 53.
		int index = 18;

		while (index >= 0) {
			if (name.equals(Canvas.keyNames[index])) {
				return Canvas.keyCodes[index];
			}

			--index;
		}

		// An unknown name reaches here; a null name fails earlier with NullPointerException in
		// equals.
		throw new IllegalArgumentException();
	}

	protected void onUpdate() {

	};

	public final void update() {
		this.onUpdate();
	}

	/**
	 * @return true if smoothing is enabled, otherwise false
	 */
	public static boolean isSmoothingEnabled() {
		return Settings.smoothing;
	}

	protected void onKeyPress(int keyCode) {

	}

	protected void onKeyRelease(int keyCode) {

	}

	/**
	 * Key pressed event
	 *
	 * @param keyCode KeyCode
	 */
	public final void pressKey(int keyCode) {
		this.onKeyPress(keyCode);
	}

	/**
	 * Key released event
	 *
	 * @param keyCode KeyCode
	 */
	public final void releaseKey(int keyCode) {
		this.onKeyRelease(keyCode);
	}

	protected abstract void onPaint(Graphics g);

	/**
	 * Paint screen event
	 *
	 * @param g Graphics
	 */
	public final void paint(Graphics g) {
		this.onPaint(g);
	}

	public static void repaint() {
		Emulator.getInstance().requestRepaint();
	}

	public static void serviceRepaints() {
		Emulator.getInstance().waitForRepaint();
	}

	protected void onPause() {

	}

	public final void pause() {
		this.onPause();
	}
}
