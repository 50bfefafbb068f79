/*
 * Tests App through the static EngineHost instance. One test walks the game states from the first
 * state to the menu and then stops the engine, one wraps text read from class path resources, and
 * one checks the numeric, array and key-code helpers. currentState reads EngineHost's private
 * state field, so assertions see the exact object the engine paints. Every caller needs
 * EngineHost.instance to be set first.
 */
package app;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.microedition.lcdui.Canvas;

import org.junit.jupiter.api.Test;

import com.telbelia.j2em.Settings;

import unnamed.EngineHost;
import unnamed.GameState;

public class AppTest {

    /** the state the engine shows now */
    public static GameState currentState() throws Exception {
        // Reflection is needed because the field is private. Renaming it in EngineHost makes
        // getDeclaredField throw NoSuchFieldException.
        Field f = EngineHost.class.getDeclaredField("state");
        f.setAccessible(true);
        // Field.get on a null target throws NullPointerException for an instance field, so attach
        // or startEngine must run before this.
        return (GameState) f.get(EngineHost.instance);
    }

    @Test
    void engineStartsOnceAndStatesAdvanceToTheMenu() throws Exception {
        // Clearing the static makes the first startEngine build a new host. The second call must
        // leave that same host in place.
        EngineHost.instance = null;
        App app = new App();
        app.startEngine();
        EngineHost host = EngineHost.instance;
        app.startEngine();
        assertSame(host, EngineHost.instance);

        GameState first = currentState();
        assertEquals(1, first.step);
        // Step 1 advances in place to step 2 with code 100. The next call makes MENU the current
        // state.
        App.processState(first);
        assertSame(first, currentState());
        assertEquals(2, first.step);
        assertEquals(100, first.code);
        App.processState(first);
        assertSame(GameState.MENU, currentState());
        // MENU has step 0, so processing it keeps MENU current.
        App.processState(GameState.MENU);
        assertSame(GameState.MENU, currentState());
        assertNotEquals(1, GameState.MENU.step);
        assertNotEquals(2, GameState.MENU.step);

        // A new state starts at step 1. With code 107 the test expects a jump to MENU while the
        // state's own step stays 1.
        GameState jump = new GameState();
        jump.code = 107;
        host.start(jump);
        App.processState(jump);
        assertSame(GameState.MENU, currentState());
        assertEquals(1, jump.step);

        host.start(first);
        App.returnToMenu();
        assertSame(GameState.MENU, currentState());

        // The preemptive timeout fails the test if stopEngine blocks, instead of hanging the
        // suite.
        assertTimeoutPreemptively(java.time.Duration.ofSeconds(5), app::stopEngine);
        assertFalse(host.engineThread.isAlive());
    }

    @Test
    void textLinesWrapAtSpacesAndNewlines() throws Exception {
        EngineHost.attach(new App());
        // Every character measures 1. Width 4 breaks at each space, and width 0 keeps "ab cd ef"
        // on one line and breaks only before "gh".
        assertArrayEquals(new String[] {"ab", "cd", "ef", "gh"}, App.loadTextLines("/lines.txt", ch -> 1, 4));
        assertArrayEquals(new String[] {"ab cd ef", "gh"}, App.loadTextLines("/lines.txt", ch -> 1, 0));
        // A missing resource yields null instead of an exception.
        assertNull(App.loadTextLines("/missing.txt", ch -> 1, 4));

        // 0xFE, one skipped byte, then UTF-16 characters
        File unicode = new File(new File(AppTest.class.getResource("/lines.txt").toURI()).getParentFile(), "unicode.txt");
        // The file sits next to lines.txt so the same class path finds it. The byte pairs 0x00E9,
        // 0x0020 and 0x0410 give é, space and А.
        Files.write(unicode.toPath(), new byte[] {(byte) 0xFE, (byte) 0xFF, 0, (byte) 0xE9, 0, ' ', 0x04, 0x10});
        assertArrayEquals(new String[] {"\u00e9 \u0410"}, App.loadTextLines("/unicode.txt", ch -> 1, 10));
    }

    @Test
    void helpers() {
        // The bounds can come in either order: with 0 and -5 the range is -5 to 0, so 2 clamps to
        // 0 and -2 stays.
        assertEquals(0, App.clamp(-3, 0, 5));
        assertEquals(5, App.clamp(9, 0, 5));
        assertEquals(-5, App.clamp(-9, 0, -5));
        assertEquals(0, App.clamp(2, 0, -5));
        assertEquals(-2, App.clamp(-2, 0, -5));

        // Moves the first value toward the second by at most the third, without passing it: 9
        // toward 3 by 3 gives 6.
        assertEquals(7, App.stepToward(5, 7, 3));
        assertEquals(3, App.stepToward(9, 3, 10));
        assertEquals(6, App.stepToward(9, 3, 3));

        boolean[] seen = new boolean[3];
        // With 300 draws, each of 3, 4 and 5 almost surely appears, so the seen check proves the
        // upper bound is inclusive.
        for (int i = 0; i < 300; i++) {
            int r = App.randomInRange(3, 5);
            assertTrue(r >= 3 && r <= 5);
            seen[r - 3] = true;
            int b = App.randomBelow(4);
            assertTrue(b >= 0 && b < 4);
        }
        assertArrayEquals(new boolean[] {true, true, true}, seen);
        assertThrows(ArithmeticException.class, () -> App.randomBelow(0));

        Object[] arr = {"a", "b"};
        App.clearArray(arr);
        assertArrayEquals(new Object[2], arr);

        // POUND and NUM0 sit at the last and first index, so these two lookups cover both ends of
        // the backward scan.
        assertEquals(35, Canvas.getKeyCode("POUND"));
        assertEquals(48, Canvas.getKeyCode("NUM0"));
        assertThrows(IllegalArgumentException.class, () -> Canvas.getKeyCode("HASH"));
        // Settings.smoothing is static, so this value stays set for later tests in the same JVM.
        Settings.smoothing = false;
        assertFalse(Canvas.isSmoothingEnabled());
    }
}
