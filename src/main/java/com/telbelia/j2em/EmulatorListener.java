package com.telbelia.j2em;

/**
 * Told by the emulator after each rendered frame and when it shuts down.
 */
public interface EmulatorListener {

    /** A frame was rendered into the screen image. */
    void onRepaint();

    /** The emulator is shutting down. */
    void onExit();
}
