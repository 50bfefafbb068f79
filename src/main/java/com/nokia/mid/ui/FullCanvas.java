/*
 * Abstract canvas base whose constructor creates a mutable image sized from Settings.width and
 * Settings.height.
 */
package com.nokia.mid.ui;

import com.telbelia.j2em.Settings;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public abstract class FullCanvas extends Canvas
{
    protected FullCanvas()
    {
        Image.createMutable(Settings.width, Settings.height);
    }
}
