/*
 * MIDlet entry point that starts an engine through EngineHost with a new GameState and stops it by
 * clearing its running flag and joining its thread. It also offers shared static helpers for
 * clamping, stepping toward a target, random numbers and clearing arrays. State changes send the
 * engine to GameState.MENU, and text resources are read into lines wrapped to a pixel width. The
 * helpers that use EngineHost.instance need startEngine to have attached it first.
 */
package app;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import unnamed.EngineHost;
import unnamed.GameState;
import unnamed.GlyphMeasurer;

public class App extends MIDlet {

    private static GameState gameState;

    private static Random random = new Random(System.currentTimeMillis());

    public App() {
        paused = false;
        stateCode = 0;
    }

    public static boolean paused;
    public static int stateCode;

    /** Clamps idx between 0 and max (max may be negative); min is not used. */
    public static int clamp(int idx, int min, int max) {
        // Example: with max -5, idx -7 returns -5 and idx 2 returns 0; with max 10, idx 12 returns
        // 10.
        if (max >= 0) {
            if (idx < 0) return 0;
            if (idx > max) return max;
        } else {
            if (idx < max) return max;
            if (idx > 0) return 0;
        }
        return idx;
    }

    /**
     * Moves current by step toward target without passing it, e.g. current 7, target 10, step 5
     * gives 12, cut back to 10.
     */
    public static int stepToward(int current, int target, int step) {
        if (current == target) return current;
        if (current < target) {
            current += step;
            if (current > target) current = target;
        } else {
            current -= step;
            if (current < target) current = target;
        }
        return current;
    }


    public static int randomBelow(int modulus) {
        // Masking the sign bit leaves a value in 0..2^31-1, so the result lies in 0..modulus-1; a
        // modulus of 0 throws ArithmeticException.
        return (random.nextInt() & 0x7FFFFFFF) % modulus;
    }

    public static int randomInRange(int min, int max) {
        // Inclusive range: min 3, max 5 takes the value modulo 3 and returns 3, 4 or 5.
        return min + (random.nextInt() & 0x7FFFFFFF) % (max - min + 1);
    }

    public static final void clearArray(Object[] arr) {
        if (arr != null) {
            for (int i = arr.length - 1; i >= 0; i--) arr[i] = null;
        }
    }

    public final void startEngine() {
        if (EngineHost.instance == null) {
            EngineHost.attach(this);
            EngineHost.instance.frameLimit = 62;
            gameState = new GameState();
            random.setSeed(System.currentTimeMillis());
            EngineHost.instance.start(gameState);
        }
    }

    public final void stopEngine() {
        // Clears the running flag first so the engine thread can leave its loop, then waits for
        // it; exceptions from join are ignored.
        EngineHost.instance.setRunning(false);
        try {
            if (EngineHost.instance.engineThread.isAlive()) {
                EngineHost.instance.engineThread.join();
            }
        } catch (Exception e) {
        }
    }

    public static void returnToMenu() {
        EngineHost.instance.start(GameState.MENU);
    }

    /** Code 107 goes straight to the menu; otherwise step 1 advances to step 2 and step 2 goes to the menu. */
    public static void processState(GameState state) {
        if (state.code != 107) {
            switch (state.step) {
                case 1:
                    // Step 1 also sets code to 100 and returns without starting the menu; any step
                    // other than 1 or 2 leaves the state untouched.
                    state.step++;
                    state.code = 100;
                    return;
                case 2:
                    break;
                default:
                    return;
            }
        }
        EngineHost.instance.start(GameState.MENU);
    }

    public static String[] loadTextLines(String name, GlyphMeasurer measurer, int width) {
        // The name is resolved relative to the engine host's class, as Class.getResourceAsStream
        // does; a missing resource gives a null stream and so a null result.
        return readWrappedLines(EngineHost.instance.getClass().getResourceAsStream(name), measurer, width);
    }

    private static String[] readWrappedLines(InputStream in, GlyphMeasurer measurer, int maxWidth) {
        int bufferSize = 512;
        char[] buffer = new char[bufferSize];
        Vector lines = new Vector();
        String[] result = null;
        
        boolean isUnicode = false;
        // i: characters in the buffer, j: position of the last break, k: width of the current line
        int i = 0, j = 0, k = 0;
        char ch = ' ';

        if (in != null) {
            DataInputStream data = new DataInputStream(in);
            
            // a leading 0xFE byte marks big-endian UTF-16 text
            try {
                int firstByte = (data.readByte() & 0xFF);
                if (firstByte == 254) {
                    data.readByte();
                    isUnicode = true;
                    ch = data.readChar();
                } else {
                    ch = ((char) firstByte);
                }
            } catch (Exception e) {
            }

            try {
                do {
                    // after a wrap not caused by '\n' the same character is processed again
                    boolean readNext = true;
                    // Example with width 10, 3 pixels per glyph and text "ab cd": after "ab " k is
                    // 9, so 'c' overflows, "ab" is emitted up to the space and 'c' is processed
                    // again as the next line's first character.
                    buffer[i] = ch;
                    if (ch == ' ' || ch == '\n') {
                        j = i;
                    }
                    
                    // A maxWidth of 0 makes every width 0, so lines break only at '\n'.
                    int charWidth = (maxWidth != 0) ? measurer.measure(ch) : 0;
                    if (ch == '\n' || k + charWidth > maxWidth) {
                        // A j of 0 means no space or newline was recorded after the line start, so
                        // the line is cut at the current character.
                        if (j == 0) {
                            j = i;
                        }
                        lines.addElement(new String(buffer, 0, j));
                        // Characters after the recorded space move to the buffer start and their
                        // widths are summed into k; the current character is not copied because
                        // the next pass stores it again.
                        if (maxWidth != 0 && j < i) {
                            k = 0;
                            j++;
                            int m = 0;
                            for (; j < i; j++, m++) {
                                k += measurer.measure(buffer[m] = buffer[j]);
                            }
                            i = m;
                        } else {
                            i = 0;
                            k = 0;
                        }
                        j = 0;
                        // A newline is consumed, but an overflowing character is kept for the next
                        // line.
                        readNext = (ch == '\n');
                    } else {
                        i++;
                        k += charWidth;
                    }

                    if (readNext) {
                        if (isUnicode) {
                            ch = data.readChar();
                        } else {
                            ch = (char) (data.readByte() & 0xFF);
                        }
                    }
                } while (true);
            } catch (EOFException e) {
                // End of stream is the normal exit and adds the partial line, so text ending in
                // '\n' yields a trailing empty line; other IOExceptions leave the result null.
                lines.addElement(new String(buffer, 0, i));
                result = new String[lines.size()];
                lines.copyInto(result);
            } catch (IOException e) {
            }
            
            try {
                data.close();
            } catch (IOException e) {
            }
        }
        
        lines.removeAllElements();
        return result;
    }
}
