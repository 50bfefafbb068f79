package com.telbelia.j2em;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;

/**
 * Listens for keystrokes from the actual display window the emulator runs in.
 * Keystrokes are redirected to the emulator's keyboard; F12 saves a screenshot.
 */
final class CanvasKeyListener implements KeyListener {
    
    // canvas whose back buffer is saved as screenshot
    private ScreenCanvas canvas;
    
    CanvasKeyListener(ScreenCanvas canvas) {
        this.canvas = canvas;
    }
    
    @Override
    public final void keyTyped(KeyEvent e) {
        // redirect keystroke to emulator event keystroke mapper
        Emulator.getInstance().getKeyMapper().keyTyped(e);
    }
    
    @Override
    public final void keyPressed(KeyEvent e) {
        // The back buffer is saved, so the shot has the scaling and overlay applied. Names use the
        // current second, so two shots in the same second overwrite each other. F12 is still
        // forwarded to the key mapper afterwards.
        if (e.getKeyCode() == KeyEvent.VK_F12) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
            File outputfile = new File(
                    "screenshot_" + sdf.format(new Date()) + ".png");
            try {
                ImageIO.write(this.canvas.backBuffer, "PNG", outputfile);
                System.out.println(
                        "Screenshot saved: " + outputfile.getAbsolutePath());
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        // redirect keystroke to emulator event keystroke mapper
        Emulator.getInstance().getKeyMapper().keyPressed(e);
    }
    
    @Override
    public final void keyReleased(KeyEvent e) {
        // redirect keystroke to emulator event keystroke mapper
        Emulator.getInstance().getKeyMapper().keyReleased(e);
    }
}
