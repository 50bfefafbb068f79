package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import app.App;

/**
 * The game's canvas and its loop: each frame requests a repaint and waits for it.
 */
public class EngineHost extends Canvas implements Runnable {

    public static EngineHost instance;

    /** minimum time span between two frames in ms */
    public int frameLimit;

    public Thread engineThread;

    private volatile GameState state;
    private volatile boolean running;

    /**
     * Creates the instance and makes it the midlet's current displayable.
     */
    public static void attach(MIDlet midlet) {
        instance = new EngineHost();
        Display.getDisplay(midlet).setCurrent(instance);
    }

    /**
     * Makes the state current; the first call starts the engine thread.
     */
    public void start(GameState state) {
        this.state = state;
        if (this.engineThread == null) {
            this.running = true;
            this.engineThread = new Thread(this, "Engine");
            this.engineThread.start();
        }
    }

    public void setRunning(boolean running) {
        this.running = running;
        if (!running && this.engineThread != null) {
            // wakes the loop from waiting for a repaint, which the stopped ui thread may never do
            this.engineThread.interrupt();
        }
    }

    @Override
    public void run() {
        while (this.running) {
            long next = System.currentTimeMillis() + this.frameLimit;
            Canvas.repaint();
            Canvas.serviceRepaints();
            long sleep = next - System.currentTimeMillis();
            try {
                if (sleep > 0) {
                    Thread.sleep(sleep);
                }
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    @Override
    protected void onKeyPress(int keyCode) {
        App.processState(this.state);
    }

    /**
     * The game's art is missing: a placeholder writes the state's code and step.
     */
    @Override
    protected void onPaint(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, getWidth(), getHeight());
        GameState current = this.state;
        if (current != null) {
            g.setColor(0xFFFFFF);
            g.getGraphics2D().drawString("code " + current.code + " step " + current.step, 10, 20);
        }
    }
}
