package com.telbelia.j2em.standalone;

import com.telbelia.j2em.Emulator;
import com.telbelia.j2em.EmulatorListener;
import com.telbelia.j2em.ScreenCanvas;
import com.telbelia.j2em.classloader.JarLoader;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.WindowConstants;

/**
 * Standalone launcher window that reads the midlet configuration and starts the midlet.
 */
public class Launcher extends JFrame implements EmulatorListener {

	/**
	 * Every launcher shares the single Emulator instance, so settings made here apply to the whole
	 * emulator.
	 */
	private Emulator emulator = Emulator.getInstance();
	private ScreenCanvas screen;
	private int width, height;

	/**
	 * Creates launcher with default configuration
	 */
	public Launcher() {
		this.screen = new ScreenCanvas(true);
		this.getContentPane().add(this.screen);
		this.setResizable(false);
		this.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
	}

	/**
	 * Loads image from name
	 *
	 * @param name Name
	 * @return Image or null on failure
	 */
	private BufferedImage loadImage(String name) {
		try {
			// getResourceAsStream resolves names without a leading slash against this class's
			// package; the slash makes the name absolute from the classpath root, e.g. "icon.png"
			// becomes "/icon.png".
			if (!name.startsWith("/")) {
				name = "/" + name;
			}

			// A missing resource gives a null stream and ImageIO.read rejects it with an
			// exception, which ends up as a null result below.
			return ImageIO.read(this.getClass().getResourceAsStream(name));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Applies scanlines to screen and sets size
	 */
	private void applyScanlines() {
		// Insets are only real once the frame is visible, which is why main calls this after
		// setVisible. Adding them makes the content area exactly width by height, e.g. 480x640 for
		// a 240x320 screen at scale 2.
		Insets inset = this.getInsets();
		this.setSize((this.width + inset.left + inset.right), (this.height + inset.top + inset.bottom));

		BufferedImage scanlines = new BufferedImage(this.width, this.height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D graphics = scanlines.createGraphics();
		graphics.setColor(new Color(0, 0, 0, 0.3f));

		// Darkens every odd row (1, 3, 5 and so on) with 30% black, so a 640-row screen gets 320
		// lines.
		for (int i = 1; i < this.height; i += 2) {
			graphics.fillRect(0, i, this.width, 1);
		}

		this.screen.setOverlay(scanlines);
	}

	/**
	 * Checks if string is blank (null or empty string)
	 *
	 * @param s String
	 *
	 * @return true if null or empty, otherwise false
	 */
	private static boolean isBlank(String s) {
		return (s == null || s.isEmpty());
	}

	/**
	 * Loads a JAR file and reads its manifest
	 *
	 * @param name Name ("*" for first jar, otherwise full filename or omit .jar)
	 */
	private void loadJar(String name) {
		try {
			// "*" takes the first .jar in the order File.list returns. If none is found, the name
			// stays "*", opening it fails, and the error is only printed.
			if (name.equals("*")) {
				for (String file : new File(".").list()) {
					if (file.toLowerCase().endsWith(".jar")) {
						name = file;
						break;
					}
				}
			} else if (! name.toLowerCase().endsWith(".jar")) {
				// For example, "game" becomes "game.jar".
				name = name + ".jar";
			}

			// The jar is added to the class loader before its manifest is read, so its classes and
			// resources are reachable once the midlet starts.
			JarLoader.addJar(new File(name));

			try (JarFile jar = new JarFile(new File(name))) {
				readManifest(jar.getManifest());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Reads manifest to emulator settings
	 *
	 * @param manifest Manifest
	 */
	private static void readManifest(Manifest manifest) {
		// A jar without a manifest leaves the emulator and config unchanged.
		if (manifest == null) {
			return;
		}

		Emulator.getInstance().setManifest(manifest);

		Attributes attributes = manifest.getMainAttributes();

		GameConfig gc = GameConfig.getInstance();
		gc.midlet.title = attributes.getValue("MIDlet-Name");
		gc.midlet.icon = attributes.getValue("MIDlet-Icon");

		// MIDlet-1 is read as "name, icon, class", e.g. "Game, /i.png, Main". A blank MIDlet-Name
		// or MIDlet-Icon falls back to its first or second field, and the class always comes from
		// the third.
		String[] midlet1 = attributes.getValue("MIDlet-1").split(",");

		if (isBlank(gc.midlet.title)) {
			gc.midlet.title = midlet1[0].trim();
		}
		if (isBlank(gc.midlet.icon)) {
			gc.midlet.icon = midlet1[1].trim();
		}

		gc.midlet.name = midlet1[2].trim();
	}

	/**
	 * Main application entry
	 *
	 * @param args Command arguments: -jar:[name|*] or -res:[width]x[height]
	 */
	public static void main(String[] args) {
		// create launcher
		String launcherClass = GameConfig.getInstance().midlet.launcher;
		Launcher launcher = null;

		if (launcherClass != null) {
			try {
				// The named class must be a Launcher subclass with a public no-arg constructor.
				// Any failure falls back to the default Launcher.
				launcher = (Launcher) Class.forName(launcherClass).newInstance();
			} catch (Exception e) {
			}
		}

		if (launcher == null) {
			launcher = new Launcher();
		}

		GameConfig gc = GameConfig.getInstance();

		if (gc.keymap != null) {
			for (Map.Entry<String, String> ent : gc.keymap.entrySet()) {
				// Config entries map key to value, but addMapping receives them as value then key.
				launcher.emulator.getKeyMapper().addMapping(ent.getValue(), ent.getKey());
			}
		}

		if (args != null) {
			// command line settings
			for (int i = 0; i < args.length; i++) {
				String cmd = args[i];

				if (cmd.startsWith("-jar:")) {
					launcher.loadJar(cmd.substring(5));
				} else if (cmd.startsWith("-res:")) {
					String[] res = cmd.substring(5).split("x");

					GameConfig.getInstance().screen.width = Integer.parseInt(res[0]);
					GameConfig.getInstance().screen.height = Integer.parseInt(res[1]);
				}
			}
		}

		// The bundled manifest is used only when no jar supplied one.
		if (launcher.emulator.getManifest() == null) {
			try (InputStream manifest = launcher.getClass().getResourceAsStream("/GAME-MANIFEST.MF")) {
				if (manifest != null) {
					readManifest(new Manifest(manifest));
				}
			} catch (IOException e) {
			}
		}

		// Scale enlarges only the window; the emulator gets the unscaled size below.
		launcher.width = (gc.screen.width * gc.screen.scale);
		launcher.height = (gc.screen.height * gc.screen.scale);

		// For example, title "Game" gives the pattern "rs/Game/%s.rs".
		launcher.emulator.setResourcePattern("rs/" + GameConfig.getInstance().midlet.title + "/%s.rs");
		launcher.emulator.setListener(launcher);

		// set display and window
		launcher.emulator.setScreenSize(gc.screen.width, gc.screen.height);

		// set icon and title
		if (gc.midlet.title != null) {
			launcher.setTitle(gc.midlet.title);
		}
		if (gc.midlet.icon != null) {
			launcher.setIconImage(launcher.loadImage(gc.midlet.icon));
		}

		// Must precede applyScanlines so the window insets are known.
		launcher.setVisible(true);

		launcher.applyScanlines();

		// give input focus to the canvas for keyboard events
		launcher.screen.requestFocus();

		// start midlet
		launcher.emulator.startMidlet(GameConfig.getInstance().midlet.name);
	}

	@Override
	public final void onRepaint() {
		this.screen.repaint();
	}

	@Override
	public final void onExit() {
		System.exit(0);
	}
}
