package unnamed;

/**
 * Measures the width of a character, for wrapping text to a width.
 */
public interface GlyphMeasurer {

    int measure(char ch);
}
