/*
 * Tests the emulator core. It checks that KeyMapper turns AWT key events into MIDP key codes, that
 * Display sends update, pause and key events only to a current Canvas, and how resource files are
 * named. It also runs app.App through startMidlet, stopMidlet and shutdown. Recorder logs each
 * hook call as a string, so the order of events can be asserted. textShown reports whether
 * anything non-black was drawn in the screen's top-left corner.
 */
package com.telbelia.j2em;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.KeyEvent;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import org.junit.jupiter.api.Test;

import unnamed.EngineHost;

public class EmulatorTest {

    /** records what reaches it */
    static class Recorder extends Canvas {
        /**
         * Keeps calls in arrival order, because the assertions compare whole sequences.
         */
        final List<String> events = new ArrayList<>();

        @Override
        protected void onPaint(Graphics g) {
        }

        @Override
        protected void onUpdate() {
            events.add("update");
        }

        @Override
        protected void onPause() {
            events.add("pause");
        }

        @Override
        protected void onKeyPress(int keyCode) {
            events.add("press " + keyCode);
        }

        @Override
        protected void onKeyRelease(int keyCode) {
            events.add("release " + keyCode);
        }
    }

    /**
     * Only the key code varies. The event is built as KEY_PRESSED even when it goes to
     * keyReleased.
     */
    private static KeyEvent key(int code) {
        return new KeyEvent(new java.awt.Container(), KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED);
    }

    /** whether the placeholder's line of text stands on the black screen */
    public static boolean textShown(java.awt.image.BufferedImage screen) {
        // The scan covers the top-left 100x30 pixels. The mask drops alpha, so any non-black
        // colour counts as text.
        for (int y = 0; y < 30; y++) {
            for (int x = 0; x < 100; x++) {
                if ((screen.getRGB(x, y) & 0xFFFFFF) != 0) return true;
            }
        }
        return false;
    }

    @Test
    void keysMapToMidpCodes() {
        KeyMapper mapper = new KeyMapper();
        Recorder canvas = new Recorder();
        mapper.targetCanvas = canvas;
        // Expected defaults: numpad 0 and 9 give 48 and 57, the arrows give -1 to -4, space, enter
        // and escape give -5 to -7, multiply gives 42 (STAR) and subtract gives 35 (POUND).
        // Unmapped Q gives 0.
        int[] awt = {KeyEvent.VK_NUMPAD0, KeyEvent.VK_NUMPAD9, KeyEvent.VK_UP, KeyEvent.VK_DOWN, KeyEvent.VK_LEFT,
                KeyEvent.VK_RIGHT, KeyEvent.VK_SPACE, KeyEvent.VK_ENTER, KeyEvent.VK_ESCAPE, KeyEvent.VK_MULTIPLY,
                KeyEvent.VK_SUBTRACT, KeyEvent.VK_Q};
        for (int code : awt) {
            mapper.keyPressed(key(code));
        }
        // Releases reach onKeyRelease with the mapped code, so numpad 5 gives 53.
        mapper.keyReleased(key(KeyEvent.VK_NUMPAD5));
        assertEquals(List.of("press 48", "press 57", "press -1", "press -2", "press -3", "press -4", "press -5",
                "press -6", "press -7", "press 42", "press 35", "press 0", "release 53"), canvas.events);

        canvas.events.clear();
        // Mappings take an AWT key name and a Canvas key name, and an added mapping overrides a
        // default: SPACE then gives 49 instead of -5. An unknown Canvas name such as HASH is
        // rejected.
        mapper.addMapping("Q", "STAR");
        mapper.addMapping("SPACE", "NUM1");
        mapper.keyPressed(key(KeyEvent.VK_Q));
        mapper.keyPressed(key(KeyEvent.VK_SPACE));
        assertEquals(List.of("press 42", "press 49"), canvas.events);
        assertThrows(IllegalArgumentException.class, () -> mapper.addMapping("Q", "HASH"));
    }

    @Test
    void displayableGetsUpdatePauseAndKeysOnlyWhenACanvas() {
        Emulator emulator = Emulator.getInstance();
        MIDlet midlet = new MIDlet() {
            public void startEngine() {
            }

            public void stopEngine() {
            }
        };
        // When second replaces first, first has received update on becoming current and pause on
        // being replaced.
        Recorder first = new Recorder();
        Recorder second = new Recorder();
        Display.getDisplay(midlet).setCurrent(first);
        Display.getDisplay(midlet).setCurrent(second);
        assertEquals(List.of("update", "pause"), first.events);
        // Key events go only to the current canvas.
        emulator.getKeyMapper().keyPressed(key(KeyEvent.VK_SPACE));
        assertEquals(List.of("update", "press -5"), second.events);

        // A plain Displayable is not a Canvas. second gets pause, and the next key press reaches
        // neither recorder.
        Display.getDisplay(midlet).setCurrent(new Displayable());
        emulator.getKeyMapper().keyPressed(key(KeyEvent.VK_SPACE));
        assertEquals(List.of("update", "press -5", "pause"), second.events);

        // %s is replaced by the record name, so "scores" resolves to rs/Game/scores.rs.
        emulator.setResourcePattern("rs/Game/%s.rs");
        assertEquals(new java.io.File("rs/Game/scores.rs"), emulator.getResourceFile("scores"));
    }

    @Test
    void frameLoopPaintsTheMidletAndStopEndsIt() throws Exception {
        Emulator emulator = Emulator.getInstance();
        List<String> heard = new ArrayList<>();
        // repaint is recorded once because it is reported on every frame. Both callbacks lock the
        // list because they may run on a thread other than the test's.
        emulator.setListener(new EmulatorListener() {
            public void onRepaint() {
                synchronized (heard) {
                    if (!heard.contains("repaint")) heard.add("repaint");
                }
            }

            public void onExit() {
                synchronized (heard) {
                    heard.add("exit");
                }
            }
        });
        // The midlet is started by class name. The wait ends once the state text is on screen and
        // at least one repaint has been heard.
        emulator.startMidlet("app.App");
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> {
            while (!textShown(emulator.getScreenImage()) || !heard.contains("repaint")) {
                Thread.sleep(20);
            }
            // waiters wake after a ui cycle
            Canvas.serviceRepaints();
        }, "the placeholder is painted");

        // stopMidlet must return within 5 seconds with the engine thread dead. shutdown then
        // reports exit, which must follow repaint.
        assertTimeoutPreemptively(Duration.ofSeconds(5), emulator::stopMidlet);
        assertFalse(EngineHost.instance.engineThread.isAlive());
        emulator.shutdown();
        assertEquals(List.of("repaint", "exit"), heard);
    }
}
