package com.telbelia.j2em;

/**
 * Emulator settings & parameters
 */
public final class Settings {
    
    /** smoothing flag */
    public static boolean smoothing = true;
    /** width of the screen */
    public static int width;
    /** height of the screen */
    public static int height;
    /** full screen mode flag */
    public static boolean fullScreen;
}
