package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Draws images rotated and flipped as given by manipulation flags.
 */
public interface DirectGraphics {

    /**
     * Implementations decide which manipulation values they accept.
     */
    public void drawImage(Image img, int x, int y, int manipulation);

}
