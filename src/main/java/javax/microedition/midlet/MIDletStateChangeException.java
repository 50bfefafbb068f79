package javax.microedition.midlet;

/**
 * Thrown when a midlet cannot change its state
 */
public class MIDletStateChangeException extends Exception {
}
