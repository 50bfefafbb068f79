/*
 * Runs Launcher end to end. The bundled game starts once, in the test's own class loader, before
 * all tests. Every other configuration starts through launch in a fresh URLClassLoader whose first
 * entry is a temporary directory holding its own game-info.json. That loader's parent is the
 * platform loader, so each launch loads its own Launcher, Emulator and game classes with separate
 * statics. Windows are told apart by their frame class's loader. The Order(1) test runs before the
 * others, so it sees the bundled game's first state before F12 or other presses move it on.
 */
package com.telbelia.j2em.standalone;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.tools.ToolProvider;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import com.telbelia.j2em.Emulator;
import com.telbelia.j2em.EmulatorTest;

import app.AppTest;
import unnamed.GameState;

/**
 * Starts the program as its users do: the bundled game in this class loader, other configurations
 * each in a class loader of its own.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LauncherTest {

	/** a launcher that game-info.json can name */
	public static class Custom extends Launcher {
	}

	/**
	 * A static TempDir is shared by every test here. dir gives each configuration its own
	 * subdirectory.
	 */
	@TempDir
	static Path tmp;

	/**
	 * The bundled game's window, which several tests press keys into.
	 */
	static JFrame window;

	@BeforeAll
	static void startBundledGame() {
		// With no arguments, the configuration comes from the class path. Setup waits until text
		// shows on the emulator screen.
		Launcher.main(new String[0]);
		window = windowOf(Launcher.class.getClassLoader());
		waitFor(() -> EmulatorTest.textShown(Emulator.getInstance().getScreenImage()));
	}

	static void waitFor(java.util.function.BooleanSupplier condition) {
		// Polls every 20 ms and fails after 10 seconds. The preemptive timeout keeps a condition
		// that never holds from hanging the suite.
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
			while (!condition.getAsBoolean()) Thread.sleep(20);
		});
	}

	static JFrame windowOf(ClassLoader loader) {
		// Frame.getFrames lists frames from every loader in the JVM. Matching the frame class's
		// loader picks one launch's window, including a Custom subclass loaded by that loader.
		for (Frame f : Frame.getFrames()) {
			if (f.getClass().getClassLoader() == loader && f.isVisible()) return (JFrame) f;
		}
		throw new AssertionError("no window");
	}

	static void press(JFrame frame, int key) {
		// Key events go to the screen component, the first child of the content pane, not to the
		// frame.
		Component screen = frame.getContentPane().getComponent(0);
		// dispatchEvent processes the event on the calling thread, so callers can assert its
		// effects right after press returns.
		screen.dispatchEvent(new KeyEvent(screen, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, key, KeyEvent.CHAR_UNDEFINED));
	}

	/** runs Launcher.main in a class loader that sees dir before the program's classes */
	static ClassLoader launch(Path dir, String... args) throws Throwable {
		// dir comes first so its game-info.json hides the one in the test classes. The program,
		// the tests and the JSON library follow.
		URL[] path = {dir.toUri().toURL(), location(Launcher.class), location(LauncherTest.class), location(JSONObject.class)};
		// The platform loader as parent keeps the application class path out, so the program's
		// classes load anew in this loader.
		ClassLoader loader = new URLClassLoader(path, ClassLoader.getPlatformClassLoader());
		try {
			// main is invoked reflectively in the new loader. Its exception is unwrapped so tests
			// see the original type and message.
			loader.loadClass(Launcher.class.getName()).getMethod("main", String[].class).invoke(null, (Object) args);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
		return loader;
	}

	static URL location(Class<?> c) {
		// Gives the jar or class directory a class was loaded from.
		return c.getProtectionDomain().getCodeSource().getLocation();
	}

	static Path dir(String name, String gameInfo) throws Exception {
		Path dir = Files.createDirectories(tmp.resolve(name));
		Files.writeString(dir.resolve("game-info.json"), gameInfo);
		return dir;
	}

	/** first, before F12 (which reaches the game as key 0) moves the state on */
	@Test
	@Order(1)
	void startOpensTheScaledWindowWithTheMidlet() throws Exception {
		// The bundled configuration is expected to title the window App and make the content
		// 480x640. The size is polled until it matches.
		assertEquals("App", window.getTitle());
		waitFor(() -> window.getContentPane().getSize().equals(new java.awt.Dimension(480, 640)));
		// The resource pattern follows the midlet name, so "scores" maps to rs/App/scores.rs.
		assertEquals(new File("rs/App/scores.rs"), Emulator.getInstance().getResourceFile("scores"));

		GameState first = AppTest.currentState();
		assertEquals(1, first.step);
		// EngineHost.onKeyPress ignores the key code and calls App.processState, so each press
		// advances: step 1 to 2, then MENU.
		press(window, KeyEvent.VK_SPACE);
		assertEquals(2, AppTest.currentState().step);
		press(window, KeyEvent.VK_SPACE);
		assertSame(GameState.MENU, AppTest.currentState());
	}

	@Test
	void f12SavesWhatTheWindowShowsWithScanlines() throws Exception {
		// Screenshots are written to the working directory. Comparing listings from before and
		// after the press finds the new file.
		File[] before = new File(".").listFiles((d, n) -> n.startsWith("screenshot_"));
		press(window, KeyEvent.VK_F12);
		File[] after = new File(".").listFiles((d, n) -> n.startsWith("screenshot_") && n.endsWith(".png"));
		assertEquals(before.length + 1, after.length);
		File shot = after[0];
		for (File f : after) {
			if (!Arrays.asList(before).contains(f)) shot = f;
		}
		BufferedImage image = ImageIO.read(shot);
		shot.delete();
		assertEquals(480, image.getWidth());
		assertEquals(640, image.getHeight());
		// the brightest pixel of an even row, and the same pixel of the odd row below, darkened
		int best = 0, bx = 0, by = 0;
		// Searches even rows of the top-left 240x60 pixels for the highest red value, which the
		// white state text should supply.
		for (int y = 0; y < 60; y += 2) {
			for (int x = 0; x < 240; x++) {
				int red = (image.getRGB(x, y) >> 16) & 255;
				if (red > best) {
					best = red;
					bx = x;
					by = y;
				}
			}
		}
		assertTrue(best > 150, "text shown");
		// The odd row below should hold the same pixel at 0.7 brightness, within 3. For example,
		// 255 gives about 178.
		int below = (image.getRGB(bx, by + 1) >> 16) & 255;
		assertEquals(best * 0.7, below, 3);
	}

	@Test
	void jarMidletWithResolutionKeymapAndLauncherFromConfig() throws Throwable {
		// A midlet outside every class path is compiled and packed into game.jar, so it can only
		// load through the jar argument.
		Path src = Files.createDirectories(tmp.resolve("src/jarred"));
		// System properties are shared by the whole JVM, so the midlet reports its screen size and
		// last key code across class loaders.
		Files.writeString(src.resolve("Game.java"), String.join("\n",
				"package jarred;",
				"import javax.microedition.lcdui.*;",
				"public class Game extends javax.microedition.midlet.MIDlet {",
				"  public void startEngine() {",
				"    System.setProperty(\"jarred.size\", Displayable.getWidth() + \"x\" + Displayable.getHeight());",
				"    try {",
				"      final Image img = Image.loadFromResource(\"/pic.png\");",
				"      Display.getDisplay(this).setCurrent(new Canvas() {",
				"        protected void onPaint(Graphics g) { g.drawImage(img, 0, 0, 0); }",
				"        protected void onKeyPress(int code) { System.setProperty(\"jarred.key\", \"\" + code); }",
				"      });",
				"    } catch (java.io.IOException e) { throw new RuntimeException(e); }",
				"  }",
				"  public void stopEngine() {}",
				"}"));
		Path classes = Files.createDirectories(tmp.resolve("classes"));
		// The compiler returns 0 on success. The program's classes are on its class path for the
		// MIDP types.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp",
				new File(location(Launcher.class).toURI()).getPath(), "-d", classes.toString(), src.resolve("Game.java").toString()));

		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().putValue("MIDlet-Name", "Jarred");
		// MIDlet-Name is expected to become the window title, and MIDlet-1 names jarred.Game as
		// the class to run.
		manifest.getMainAttributes().putValue("MIDlet-1", "Jarred, /pic.png, jarred.Game");
		BufferedImage pic = new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB);
		// All 16 pixels are opaque red, 0xFFFF0000.
		for (int i = 0; i < 16; i++) pic.setRGB(i % 4, i / 4, 0xFFFF0000);
		try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(tmp.resolve("game.jar").toFile()), manifest)) {
			// Game$1 is the anonymous Canvas. Both classes are packed because the midlet needs
			// both at run time.
			for (String name : new String[] {"jarred/Game.class", "jarred/Game$1.class"}) {
				jar.putNextEntry(new JarEntry(name));
				jar.write(Files.readAllBytes(classes.resolve(name)));
			}
			jar.putNextEntry(new JarEntry("pic.png"));
			ImageIO.write(pic, "png", jar);
		}

		// The config names app.App, Custom, 240x320 at scale 2, and FIRE on A. The jar's midlet
		// and the -res size are expected to win.
		Path dir = dir("jarred", "{\"midlet\": {\"name\": \"app.App\", \"launcher\": \"" + Custom.class.getName() + "\"},"
				+ " \"screen\": {\"width\": 240, \"height\": 320, \"scale\": 2}, \"keymap\": {\"FIRE\": \"A\"}}");
		// The jar path is passed without its .jar suffix.
		ClassLoader loader = launch(dir, "-jar:" + tmp.resolve("game"), "-res:200x150");
		JFrame frame = windowOf(loader);
		assertEquals(Custom.class.getName(), frame.getClass().getName());
		assertEquals("Jarred", frame.getTitle());
		// 200x150 at scale 2 gives 400x300.
		waitFor(() -> frame.getContentPane().getSize().equals(new java.awt.Dimension(400, 300)));
		assertEquals("200x150", System.getProperty("jarred.size"));

		// Emulator is looked up by reflection because the class in that loader differs from the
		// test's own Emulator.
		Object emulator = loader.loadClass(Emulator.class.getName()).getMethod("getInstance").invoke(null);
		BufferedImage screen = (BufferedImage) emulator.getClass().getMethod("getScreenImage").invoke(emulator);
		// (3,3) is the last pixel of the 4x4 image drawn at 0,0, so once it is red, pic.png has
		// been read from the jar and drawn.
		waitFor(() -> screen.getRGB(3, 3) == 0xFFFF0000);

		// A is mapped to FIRE, which gives -5. Q has no mapping and gives 0.
		press(frame, KeyEvent.VK_A);
		assertEquals("-5", System.getProperty("jarred.key"));
		press(frame, KeyEvent.VK_Q);
		assertEquals("0", System.getProperty("jarred.key"));
	}

	@Test
	void bundledManifestAndFallbackLauncher() throws Throwable {
		// The unknown launcher class is expected to fall back to Launcher. GAME-MANIFEST.MF gives
		// the title, and scale 1 without a size gives 240x320.
		Path dir = dir("bundled", "{\"midlet\": {\"name\": \"app.App\", \"launcher\": \"no.such.Launcher\"},"
				+ " \"screen\": {\"scale\": 1}}");
		Files.writeString(dir.resolve("GAME-MANIFEST.MF"), "Manifest-Version: 1.0\nMIDlet-Name: Bundled\nMIDlet-1: B, /none.png, app.App\n");
		JFrame frame = windowOf(launch(dir));
		assertEquals(Launcher.class.getName(), frame.getClass().getName());
		assertEquals("Bundled", frame.getTitle());
		waitFor(() -> frame.getContentPane().getSize().equals(new java.awt.Dimension(240, 320)));
	}

	@Test
	void midletSectionNeedsAName() throws Exception {
		Path dir = dir("nameless", "{\"midlet\": {\"title\": \"T\"}}");
		// launch rethrows main's own exception, so the exact NullPointerException message can be
		// checked.
		NullPointerException e = assertThrows(NullPointerException.class, () -> launch(dir));
		assertEquals("midlet.name can't be null", e.getMessage());
	}
}
