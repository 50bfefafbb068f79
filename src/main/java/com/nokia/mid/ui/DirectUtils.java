/*
 * Implements drawImage by splitting the manipulation value into flip bits (mask 0xF000) and a
 * rotation in degrees (mask 0x0FFF). Each supported pair is reduced to one of eight orientations.
 * An AffineTransform is built for that orientation and applied with nearest-neighbour sampling
 * when drawing onto the Graphics2D taken from the wrapped Graphics. Unsupported rotations or flag
 * values throw UnsupportedOperationException.
 */
package com.nokia.mid.ui;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws rotated and flipped images through an AWT affine transform.
 */
public class DirectUtils
    implements DirectGraphics
{
    /**
     * Java2D target obtained once from the wrapped Graphics; every drawImage renders through it.
     */
    private final Graphics2D graphics;
    
    /**
     * @param g The graphics to draw the transformed image on.
    */
    public DirectUtils(Graphics g) {
        this.graphics = g.getGraphics2D();
    }

    @Override
    public final void drawImage(Image img, int x, int y, int manipulation) {
        final int flags = 0x0000f000 & manipulation;     // 0xF000 =              1111 0000 0000 0000
        final int rotation = 0x00000fff & manipulation;  // 0x0FFF =              0000 1111 1111 1111
        
        // maps rotation and flip flags to one of eight orientations
        int orientation;
        // Rotation must be exactly 0, 90, 180 or 270, and flags must be 0, 8192 (0x2000), 16384
        // (0x4000) or 24576 (both bits); different pairs can share an orientation, e.g. rotation
        // 180 with both bits gives 0, the same as no manipulation.
        switch (rotation)
        {
            case 0:
                switch(flags)
                {
                    case 0:
                        orientation = 0;
                        break;
                    case 8192:
                        orientation = 2;
                        break;
                    case 16384:
                        orientation = 1;
                        break;
                    case 24576:
                        orientation = 3;
                        break;
                    default:
                        throw new UnsupportedOperationException("manipulation not supported: " + manipulation);
                }
                break;
            case 90:
                switch(flags)
                {
                    case 0:
                        orientation = 6;
                        break;
                    case 8192:
                        orientation = 7;
                        break;
                    case 16384:
                        orientation = 4;
                        break;
                    case 24576:
                        orientation = 5;
                        break;
                    default:
                        throw new UnsupportedOperationException("manipulation not supported: " + manipulation);
                }
                break;
            case 180:
                switch(flags)
                {
                    case 0:
                        orientation = 3;
                        break;
                    case 8192:
                        orientation = 1;
                        break;
                    case 16384:
                        orientation = 2;
                        break;
                    case 24576:
                        orientation = 0;
                        break;
                    default:
                        throw new UnsupportedOperationException("manipulation not supported: " + manipulation);
                }
                break;
            case 270:
                switch(flags)
                {
                    case 0:
                        orientation = 5;
                        break;
                    case 8192:
                        orientation = 4;
                        break;
                    case 16384:
                        orientation = 7;
                        break;
                    case 24576:
                        orientation = 6;
                        break;
                    default:
                        throw new UnsupportedOperationException("manipulation not supported: " + manipulation);
                }
                break;
            default:
                throw new UnsupportedOperationException("manipulation not supported: " + manipulation);
        }
        
        boolean translate = true;
        final int w = img.getWidth();
        final int h = img.getHeight();
        
        AffineTransform transformer = new AffineTransform();
        // Rotating or mirroring moves pixels to negative x or y, and the translation by w, h or
        // both shifts them back into non-negative coordinates, with w and h swapped for the
        // quarter turns.
        switch (orientation)
        {
            case 1:
                if (translate) transformer.translate(0, h);
                transformer.rotate(Math.toRadians(180.00f));
                transformer.scale(-1.0f, 1.0f);
                break;
            // Example: scale(-1,1) sends x in 0..w to -w..0, and translate(w,0), applied after it,
            // returns x to 0..w, mirroring horizontally.
            case 2:
                if (translate) transformer.translate(w, 0);
                transformer.scale(-1.0f, 1.0f);
                break;
            case 3:
                if (translate) transformer.translate(w, h);
                transformer.rotate(Math.toRadians(-180.00f));
                break;
            // No translation is needed here: scaling to (-x,y) and then rotating 270 degrees maps
            // (x,y) to (y,x), a transpose that stays in positive space.
            case 4:
                transformer.rotate(Math.toRadians(270.00f));
                transformer.scale(-1.0f, 1.0f);
                break;
            // The point is rotated to (-y,x) and then shifted by h, giving (h-y,x), an image h
            // wide and w tall.
            case 5:
                if (translate) transformer.translate(h, 0);
                transformer.rotate(Math.toRadians(90.00f));
                break;
            case 6:
                if (translate) transformer.translate(0, w);
                transformer.rotate(Math.toRadians(270.00f));
                break;
            case 7:
                if (translate) transformer.translate(h, w);
                transformer.rotate(Math.toRadians(90.00f));
                transformer.scale(-1.0f, 1.0f);
                break;
            default:
                // Nothing to do
                break;
        }
        // Nearest-neighbour sampling copies source pixels directly for these quarter turns and
        // mirrors; the transformed image is drawn with its origin at x, y.
        AffineTransformOp op = new AffineTransformOp(transformer, AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
        this.graphics.drawImage(img.image, op, x, y);
    }

    /**
     * Factory method creating a new instance of this drawer.
     */
    public static DirectGraphics getDirectGraphics(Graphics g)
    {
        // Each call wraps g in a new instance.
        return new DirectUtils(g);
    }
}
