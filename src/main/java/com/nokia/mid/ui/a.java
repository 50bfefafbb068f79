package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Draws images rotated and flipped as given by manipulation flags.
 */
public interface a {

    /**
     * Implementations decide which transform values they accept.
     */
    public void a(Image img, int i, int j, int transform);

}
