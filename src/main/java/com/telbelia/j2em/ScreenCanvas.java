package com.telbelia.j2em;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;

/**
 * Physical "screen" component of the emulator's "display"
 */
public final class ScreenCanvas extends Canvas {
    
    /** double buffer of this canvas */
    BufferedImage backBuffer;
    
    /** listener the emulator's keyboard is connected to */
    private final KeyListener keyListener;
    
    /** overlay image to be drawn over the canvas's graphics */
    private Image overlay;
    
    /**
     * Creates an new ScreenCanvas. Double buffering currently is always
     * enabled.
     * 
     * @param transparent
     *            Isn't used.
     */
    public ScreenCanvas(boolean transparent) {

        // Getting the instance first makes sure Settings.width and height are set before they are
        // read.
        Emulator.getInstance();
        int w = Settings.width;
        int h = Settings.height;

        this.setBounds(0, 0, w, h);

        this.keyListener = new CanvasKeyListener(this);
        this.addKeyListener(this.keyListener);
        this.addMouseListener(Emulator.getInstance().mouseHandler);
        this.addMouseMotionListener(Emulator.getInstance().mouseHandler);
    }

    /**
     * Sets the image which should be rendered over the emulated display's buffer
     * onscreen
     * 
     * @param overlay
     */
    public final void setOverlay(Image overlay) {
        this.overlay = overlay;
    }
    
    @Override
    public final void paint(Graphics g) {
        /*
         * Draws the emulated screen, scaled to this component, into the back
         * buffer and then onto the component
         */
        if (this.backBuffer == null
                || this.backBuffer.getWidth() != this.getWidth()
                || this.backBuffer.getHeight() != this.getHeight()) {
            this.backBuffer = new BufferedImage(this.getWidth(),
                    this.getHeight(), BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2d = this.backBuffer.createGraphics();
            g2d.setColor(Color.black);
            g2d.fillRect(0, 0, this.getWidth(), this.getHeight());
            g2d.dispose();
        }

        Graphics bg = this.backBuffer.getGraphics();
        // The emulated screen is stretched to the component size, while the overlay is drawn
        // unscaled at the origin.
        bg.drawImage(Emulator.getInstance().getScreenImage(), 0, 0,
                this.getWidth(), this.getHeight(), null);

        if (this.overlay != null) {
            bg.drawImage(overlay, 0, 0, null);
        }
        bg.dispose();

        g.drawImage(this.backBuffer, 0, 0, null);
    }
    
    @Override
    public final void update(Graphics g) {
        this.paint(g);
    }
}
