package javax.microedition.lcdui;

import javax.microedition.midlet.MIDlet;

import com.telbelia.j2em.Emulator;

/**
 * Display class<br/>
 * Sets current Displayable on screen
 */
public final class Display {

	/**
	 * Get display from midlet
	 *
	 * @param midlet Midlet
	 *
	 * @return Display
	 */
	public static Display getDisplay(MIDlet midlet) {
		// Returns the Display held by the midlet.
		return midlet.display;
	}

	/**
	 * Sets current Displayable
	 *
	 * @param displayable Displayable
	 */
	public static void setCurrent(Displayable displayable) {
		// Static, so it always sets the emulator's single displayable regardless of which Display
		// is used.
		Emulator.getInstance().setDisplayable(displayable);
	}
}
