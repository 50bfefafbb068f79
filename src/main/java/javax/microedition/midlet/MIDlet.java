package javax.microedition.midlet;

import javax.microedition.lcdui.Display;

/**
 * MIDlet class<br/>
 * Base class of every midlet; the emulator starts and stops it
 */
public abstract class MIDlet {

	/** the display returned by Display.getDisplay */
	public Display display = new Display();

	public abstract void startEngine() throws MIDletStateChangeException;

	public abstract void stopEngine() throws MIDletStateChangeException;
}
