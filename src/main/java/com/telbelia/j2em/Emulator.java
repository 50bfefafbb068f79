package com.telbelia.j2em;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.LinkedList;
import java.util.Locale;
import java.util.concurrent.Semaphore;
import java.util.jar.Manifest;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Core of the emulator.<br>
 * Handles setup and termination of the midlet.
 */
public final class Emulator {
    
    private static Emulator instance;
    
    /** the number of frames per second to be rendered */
    private int frameRate;
    
    /** minimum time span between two frames in ms */
    private long frameDelay;
    
    /** should the event loop be running? */
    private volatile boolean running;
    
    /** the midlet which shall be emulated */
    private MIDlet midlet;
    /** the manifest of the jar file currently started */
    private Manifest manifest;
    
    /** the currently displayed "component"  */
    private Displayable displayable;
    /** the displayed component if it is a canvas, else null */
    private Canvas currentCanvas;
    
    /** render permit: released after each rendered frame */
    private final Semaphore renderPermit;
    /** rendering thread which runs periodically */
    private final Thread uiThread;
    
    /** monitor notified after each ui thread cycle */
    private Object lock;
    
    /** tasks to be run in the ui thread, one per cycle */
    private final LinkedList pendingTasks;
    
    /** emulated keyboard */
    KeyMapper keyMapper;
    /** emulated mouse */
    MouseHandler mouseHandler;
    
    /** off-screen image the current canvas is painted on */
    private javax.microedition.lcdui.Image screenImage;
    /**
     * indicates whether an update of the screen is needed
     */
    private boolean repaintNeeded;
    /** notified after each rendered frame and on shutdown */
    private EmulatorListener listener;
    private String resourcePattern;
    
    /**
     * The first call builds the instance, which sets the system properties and a 240 by 320
     * screen.
     */
    public static Emulator getInstance() {
        if(instance == null) {
            instance = new Emulator();
            return instance;
        } else {
            return instance;
        }
    }

    
    private Emulator() {// private constructor enforcing singleton behaviour

        this.pendingTasks = new LinkedList();
        this.renderPermit = new Semaphore(1);
        
        this.frameRate = 20;
        // 20 frames per second gives a frame delay of 1000 / 20 = 50 ms.
        this.frameDelay = this.frameRate != 0 ? 1000 / this.frameRate : 0;

        
        Settings.fullScreen = false;

        /*
         * (Re)set system properties
         */
        System.setProperty("microedition.configuration", "cdc");
        System.setProperty("microedition.encoding", "UTF-8");
        System.setProperty("microedition.locale", Locale.getDefault()
                .toLanguageTag());
        System.setProperty("microedition.platform", "J2eM");

        this.running = false;
        
        this.lock = new Object();
        // The thread is created here but started only in startMidlet.
        this.uiThread = new Thread(() -> {
            // paints the current canvas when a repaint was requested and runs one pending task per cycle
            while (this.running) {
                try {
                    // The deadline is taken before painting, so painting time counts against the
                    // delay; e.g. 30 ms of painting leaves a 20 ms sleep.
                    long timestamp = System.currentTimeMillis() + this.frameDelay;
                    synchronized (this.lock) {
                        if (this.currentCanvas != null) {
                            if (this.repaintNeeded) {
                                this.repaintNeeded = false;
                                Canvas canvas = this.currentCanvas;
                                if (canvas != null) {
                                    canvas.paint(this.screenImage.getGraphics());
                                    if (this.listener != null) {
                                        this.listener.onRepaint();
                                    }
                                }

                                this.renderPermit.release();
                            }
                        }

                        // Waiters are woken on every cycle, even when nothing was painted, so
                        // waitForRepaint returns after at most one cycle.
                        this.lock.notifyAll();
                    }

                    Runnable task;
                    // The task runs while the queue is locked, so other threads adding tasks wait
                    // until it finishes.
                    synchronized (this.pendingTasks) {
                        task = (Runnable) this.pendingTasks.poll();
                        if (task != null) {
                            task.run();
                        }
                    }

                    if (this.frameDelay != 0) {
                        long sleep = timestamp - System.currentTimeMillis();
                        // Sleeps at least 1 ms, so the loop yields even when it is behind
                        // schedule.
                        Thread.sleep(sleep > 0 ? sleep : 1);
                    } else {
                        Thread.sleep(1);
                    }
                } catch (InterruptedException e) {
                    // An interrupt only logs; the loop goes on while running is true.
                    e.printStackTrace();
                }
            }
        }, "J2eM." + "UI-Thread");

        setScreenSize(240, 320);

        this.displayable = null;
        this.repaintNeeded = true;

        this.keyMapper = new KeyMapper();
        this.mouseHandler = new MouseHandler();

    }

    public final KeyMapper getKeyMapper() {
        return keyMapper;
    }
    
    public final Manifest getManifest() {
        return this.manifest;
    }
    
    public final void setManifest(Manifest manifest) {
        this.manifest = manifest;
    }
    
    /**
     * Loads and starts the midlet, unless one has already been loaded.
     * 
     * @param midLetClass
     *            Class name of the main midlet.
     */
    public final void startMidlet(String midLetClass) {
        // A second call is ignored while a midlet is loaded. The ui thread can be started only
        // once, so another midlet cannot be started after stopMidlet.
        if (this.midlet == null) {
            try {
                Class c = com.telbelia.j2em.classloader.EmulatorClassLoader.getInstance()
                        .loadClass(midLetClass);
                this.midlet = (MIDlet) c.newInstance();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            if (this.midlet != null) {
                try {
                    // running must be true before the thread starts, or its loop would exit at
                    // once.
                    this.running = true;
                    this.uiThread.start();
                    this.midlet.startEngine();
                } catch (MIDletStateChangeException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Stops the running midlet.
     * 
     */
    public final void stopMidlet() {
        if (this.running) {
            // The ui loop ends after its current cycle.
            this.running = false;
            try {
                this.midlet.stopEngine();
            } catch (MIDletStateChangeException e) {
                e.printStackTrace();
            }
            this.midlet = null;
        }
    }
    
    /**
     * Sets the screen size of the emulator.
     * 
     * @param w
     *            New width of the emulator screen.
     * @param h
     *            New height of the emulator screen.
     */
    public final void setScreenSize(int w, int h) {
        Settings.width = w;
        Settings.height = h;
        
        this.screenImage = javax.microedition.lcdui.Image.createMutable(Settings.width, Settings.height);
        Graphics2D g2 = this.screenImage.image.createGraphics();
        g2.setColor(Color.black);
        g2.fillRect(0, 0, w, h);
    }
    
    /**
     * Gets the buffered image representing the current screen shot.
     * 
    */
    public final BufferedImage getScreenImage() {
        return this.screenImage.image;
    }
    
    /**
     * Sets the displayable to be shown.
     * 
     * @param c
     *            the displayable to be shown
     */
    public final void setDisplayable(Displayable c) {
        Canvas oldCanvas = this.currentCanvas;

        this.displayable = c;
        this.currentCanvas = this.displayable instanceof Canvas ? (Canvas) this.displayable
                : null;
    
        // Keys and mouse events reach only a canvas; for other displayables the handlers get null
        // and drop input.
        this.keyMapper.targetCanvas = this.currentCanvas;
        this.mouseHandler.listener  = this.currentCanvas;

        // The new canvas is handled before the old one.
        if (this.currentCanvas != null) {
            this.currentCanvas.update();
        }

        if (oldCanvas != null) {
            oldCanvas.pause();
        }
    }

    public final FontMetrics getFontMetrics() {
        return this.screenImage.image.getGraphics().getFontMetrics();
    }
    
    /**
     * Requests a screen update.
     */
    public final void requestRepaint() {
        this.repaintNeeded = true;
    }

    /**
     * Blocks until the ui thread has finished its next cycle.<br>
     * Returns at once when called from the ui thread or the AWT event thread.
     */
    public final void waitForRepaint() {
        synchronized (this.lock) {
            // The ui thread would wait for its own notify and never wake, and waiting would block
            // the AWT event thread, so both return at once.
            if (Thread.currentThread() == this.uiThread
                    || EventQueue.isDispatchThread()) {
                return;
            }
            try {
                this.lock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
    }

    public final void setResourcePattern(String pattern) {
        this.resourcePattern = pattern;
    }
    
    public final File getResourceFile(String s) {
        // The pattern takes s as its only argument; e.g. "res/%s" with "a.png" gives res/a.png.
        return new File(String.format(Locale.ENGLISH, this.resourcePattern, s));
    }
    
    public final void setListener(EmulatorListener listener) {
        this.listener = listener;
    }
    /**
     * Notifies the listener and stops the ui thread loop.
     */
    public final void shutdown() {
        if (this.listener != null) {
            this.listener.onExit();
        }
        // The listener hears of the stop first; the midlet itself stays loaded.
        this.running = false;
    }
}
