/*
 * Receives AWT mouse press, release and drag events and reads their coordinates only while a
 * target canvas is set; click, enter, exit and move events are ignored.
 */
package com.telbelia.j2em;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.microedition.lcdui.Canvas;

/**
 * Mouse Event handling class. Positions are read but not passed on.
 */

public final class MouseHandler implements MouseListener, MouseMotionListener {
    
    /**
     * Target canvas, assigned by Emulator.setDisplayable; it is null until then and whenever the
     * displayed item is not a canvas.
     */
    Canvas listener;
    
    public MouseHandler() {
        this.listener = null;
    }

    @Override
    public final void mouseClicked(MouseEvent e) {
    }
    
    @Override
    public final void mousePressed(MouseEvent e) {
        if (this.listener != null) {
            // getX and getY are pixel coordinates within the AWT component.
            int x = e.getX();
            int y = e.getY();
        }
    }
    
    @Override
    public final void mouseReleased(MouseEvent e) {
        if (this.listener != null) {
            int x = e.getX();
            int y = e.getY();
        }
    }
    
    @Override
    public final void mouseEntered(MouseEvent arg0) {
    }
    
    @Override
    public final void mouseExited(MouseEvent arg0) {
    }
    
    @Override
    public final void mouseDragged(MouseEvent e) {
        if (this.listener != null) {
            int x = e.getX();
            int y = e.getY();
        }
    }
    
    @Override
    public final void mouseMoved(MouseEvent arg0) {
    }
    
}
