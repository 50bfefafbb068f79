package com.telbelia.j2em;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.HashMap;

import javax.microedition.lcdui.Canvas;
import javax.swing.KeyStroke;

/**
 * Maps an AWT keystroke to an emulated, MIDP keystroke
 */
public final class KeyMapper implements KeyListener {
    /** hashmap of keys that are mapped */
    private final HashMap keyMap;
    /** directed to emulated canvas */
    Canvas targetCanvas = null;
    /** keycodes that can be mapped */
    private static int[] keyCodes = new int[] {// 0-9
            KeyEvent.VK_NUMPAD0, KeyEvent.VK_NUMPAD1, KeyEvent.VK_NUMPAD2,
            KeyEvent.VK_NUMPAD3, KeyEvent.VK_NUMPAD4, KeyEvent.VK_NUMPAD5,
            KeyEvent.VK_NUMPAD6, KeyEvent.VK_NUMPAD7, KeyEvent.VK_NUMPAD8,
            KeyEvent.VK_NUMPAD9,
            // Arrows, space, enter, escape
            KeyEvent.VK_UP, KeyEvent.VK_DOWN, KeyEvent.VK_LEFT,
            KeyEvent.VK_RIGHT, KeyEvent.VK_SPACE, KeyEvent.VK_ENTER,
            KeyEvent.VK_ESCAPE,
            // numpad * and -
            KeyEvent.VK_MULTIPLY, KeyEvent.VK_SUBTRACT };

    public KeyMapper() {
        super();
        Settings.fullScreen = false;
        
        this.keyMap = new HashMap();
        for (int i = 0; i < keyCodes.length; i++) {
            // keyCodes[i] is paired with Canvas.keyCodes[i], so the order of keyCodes must follow that
            // array, which needs at least 19 entries.
            this.putMapping(keyCodes[i], Canvas.keyCodes[i]);
        }
    }
    /**
     * Maps the AWT key code to an emulated MIDP key code
     * 
     * @param keyCode
     *            AWT key code
     * @return the corresponding MIDP key code, or 0 if unmapped
     */
    private int mapKeyCode(int keyCode) {
        Integer j2emKeyCode = (Integer) this.keyMap.get(Integer.valueOf(keyCode));
        if (j2emKeyCode != null) {
            return j2emKeyCode.intValue();
        }
        return 0;
    }

    /**
     * Internal key mapper method
     * 
     * @param javaKey
     *            AWT Key code
     * @param j2emKey
     *            MIDP Key code
     */
    private void putMapping(int javaKey, int j2emKey) {
        // A later mapping for the same AWT key replaces the earlier one, so addMapping can
        // override the defaults.
        this.keyMap.put(Integer.valueOf(javaKey), Integer.valueOf(j2emKey));
    }

    /**
     * Maps the given java key to its corresponding J2eM (midp) key code.
     * 
     * @param awtKey
     *            AWT KeyStroke String. See the
     *            {@link KeyStroke#getKeyStroke(String)} API documentation for
     *            details.
     * @param j2eMKey
     *            J2eM key name, resolved to a key code by the canvas.
     */
    public final void addMapping(String awtKey, String j2eMKey) {
        // An awtKey string that KeyStroke cannot parse gives null here, and the call then throws
        // NullPointerException.
        this.putMapping(KeyStroke.getKeyStroke(awtKey).getKeyCode(),
                Canvas.getKeyCode(j2eMKey));
    }

    @Override
    public final void keyTyped(KeyEvent e) {
    }

    @Override
    public final void keyPressed(KeyEvent e) {
        if (targetCanvas != null) {
            // Unmapped keys are not filtered out; they reach the canvas as key code 0.
            int j2emKeyCode = this.mapKeyCode(e.getKeyCode());
            targetCanvas.pressKey(j2emKeyCode);
        }
    }

    @Override
    public final void keyReleased(KeyEvent e) {
        if (targetCanvas != null) {
            int j2emKeyCode = this.mapKeyCode(e.getKeyCode());
            targetCanvas.releaseKey(j2emKeyCode);
        }
    }
}
