/*
 * Checks the drawing layer by painting into mutable images and reading single pixels back through
 * their backing image field, which the test can reach because it shares the package. Each case
 * starts from a fresh mutable image whose untouched pixels are white, so white marks any area
 * drawing must not reach. The cases cover anchor placement, array-based pixel transfer, arcs,
 * dotted strokes, colour, clip and translation, decoding from a byte range, and the direct
 * drawer's turns and flips.
 */
package javax.microedition.lcdui;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.telbelia.j2em.Emulator;

class GraphicsTest {

    /**
     * Opaque ARGB values, the form in which the backing image returns pixels, so they compare
     * directly with its getRGB results.
     */
    private static final int RED = 0xFFFF0000, BLUE = 0xFF0000FF, WHITE = 0xFFFFFFFF;

    /** a w x h red image */
    private static Image red(int w, int h) {
        Image img = Image.createMutable(w, h);
        Graphics g = img.getGraphics();
        g.setColor(RED);
        g.fillRect(0, 0, w, h);
        return img;
    }

    @Test
    void drawImageHonoursAnchors() {
        Image target = Image.createMutable(10, 10);
        Graphics g = target.getGraphics();
        // Anchor 1|2 (horizontal and vertical centre) centres the 4x4 image on (5,5), so it covers
        // 3..6 on both axes and (7,7) stays white.
        g.drawImage(red(4, 4), 5, 5, 1 | 2);
        assertEquals(RED, target.image.getRGB(3, 3));
        assertEquals(RED, target.image.getRGB(6, 6));
        assertEquals(WHITE, target.image.getRGB(7, 7));

        target = Image.createMutable(10, 10);
        // Anchor 8|0x20 (right and bottom) puts the image's bottom-right corner at (5,5): it
        // covers 1..4, and (5,5) itself is outside.
        target.getGraphics().drawImage(red(4, 4), 5, 5, 8 | 0x20);
        assertEquals(RED, target.image.getRGB(1, 1));
        assertEquals(RED, target.image.getRGB(4, 4));
        assertEquals(WHITE, target.image.getRGB(5, 5));
    }

    @Test
    void drawingUsesEveryArgument() {
        // The emulator's screen size is what Displayable's static width and height report.
        Emulator.getInstance().setScreenSize(240, 320);
        assertEquals(240, Displayable.getWidth());
        assertEquals(320, Displayable.getHeight());

        Image target = Image.createMutable(20, 20);
        Graphics g = target.getGraphics();
        // Offset 1 skips the leading 0, and scan length 2 starts the rows at indices 1 and 3, so
        // all four drawn pixels at x 5..6, y 6..7 are red.
        g.drawRGB(new int[] {0, RED, RED, RED, RED}, 1, 2, 5, 6, 2, 2, false);
        assertEquals(RED, target.image.getRGB(5, 6));
        assertEquals(RED, target.image.getRGB(6, 7));
        assertEquals(WHITE, target.image.getRGB(0, 6));

        target = Image.createMutable(20, 20);
        g = target.getGraphics();
        g.setColor(0);
        // Angles start at three o'clock and run counter-clockwise, so 0 to 90 fills the
        // upper-right quarter: (15,5) turns black and (5,5) does not.
        g.fillArc(0, 0, 20, 20, 0, 90);
        assertEquals(0xFF000000, target.image.getRGB(15, 5));
        assertEquals(WHITE, target.image.getRGB(5, 5));

        target = Image.createMutable(20, 20);
        g = target.getGraphics();
        // Stroke style 1 is dotted, so the zero-height rectangle along row 10 must darken some,
        // but not all, of its 20 pixels.
        g.setStroke(1);
        g.drawRect(0, 10, 19, 0);
        int dark = 0;
        for (int x = 0; x < 20; x++) {
            if (target.image.getRGB(x, 10) != WHITE) dark++;
        }
        assertTrue(dark > 0 && dark < 20, "dotted: " + dark);

        target = Image.createMutable(4, 4);
        target.image.setRGB(2, 1, RED);
        target.image.setRGB(3, 2, BLUE);
        int[] rgb = new int[5];
        // Reads the 2x2 block at (2,1) into the array from index 1, with rows 2 apart: row 1 gives
        // RED, WHITE and row 2 gives WHITE, BLUE, while index 0 keeps its 0.
        target.getRGB(rgb, 1, 2, 2, 1, 2, 2);
        assertArrayEquals(new int[] {0, RED, WHITE, WHITE, BLUE}, rgb);
    }

    @Test
    void colourClipAndTranslate() {
        Image target = Image.createMutable(10, 10);
        Graphics g = target.getGraphics();
        // The alpha byte 0x80 is dropped, and getColor reports the colour as fully opaque.
        g.setColor(0x80FF0000);
        assertEquals(RED, g.getColor());
        g.translate(2, 2);
        // The clip is set after translating, so it lands on device pixels 2..4 and limits the
        // full-size fill to that square.
        g.setClip(0, 0, 3, 3);
        g.fillRect(0, 0, 10, 10);
        assertEquals(RED, target.image.getRGB(2, 2));
        assertEquals(RED, target.image.getRGB(4, 4));
        assertEquals(WHITE, target.image.getRGB(5, 5));
        assertEquals(WHITE, target.image.getRGB(1, 1));
    }

    @Test
    void imagesFromBytesAndMutable() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Three junk bytes ahead of the PNG check that createImage decodes only from the given
        // offset and length.
        png.write(new byte[] {9, 9, 9});
        ImageIO.write(red(3, 2).image, "png", png);
        byte[] bytes = png.toByteArray();
        Image img = Image.createImage(bytes, 3, bytes.length - 3);
        assertEquals(3, img.getWidth());
        assertEquals(2, img.getHeight());
        assertEquals(RED, img.image.getRGB(2, 1));

        // Undecodable data yields an empty 0x0 image rather than an exception.
        Image broken = Image.createImage(new byte[] {1, 2, 3}, 0, 3);
        assertEquals(0, broken.getWidth());
        assertEquals(0, broken.getHeight());

        assertEquals(WHITE, Image.createMutable(2, 2).image.getRGB(1, 1));
        // Zero or negative dimensions are rejected.
        assertThrows(IllegalArgumentException.class, () -> Image.createMutable(0, 5));
        assertThrows(IllegalArgumentException.class, () -> Image.createMutable(5, -1));
    }

    @Test
    void nokiaDrawerTurnsAndFlips() {
        Image pair = Image.createMutable(2, 1);
        pair.image.setRGB(0, 0, RED);
        pair.image.setRGB(1, 0, BLUE);
        int[][] expected = {
            // transform, pixel (0,0), pixel at (1,0) or, when turned, (0,1)
            {0, RED, BLUE}, {0x2000, BLUE, RED}, {180, BLUE, RED},
            {90, BLUE, RED}, {270, RED, BLUE}, {0x4000, RED, BLUE}};
        // Each transform draws the red-blue pair at (1,1). Quarter turns stand it upright, so the
        // second pixel is read below instead of to the right: 90 puts blue on top and 270 puts red
        // on top. Flag 0x4000 leaves a single-row image unchanged.
        for (int[] row : expected) {
            Image target = Image.createMutable(4, 4);
            DirectUtils.getDirectGraphics(target.getGraphics()).drawImage(pair, 1, 1, row[0]);
            boolean turned = row[0] == 90 || row[0] == 270;
            assertEquals(row[1], target.image.getRGB(1, 1), "transform " + row[0]);
            assertEquals(row[2], target.image.getRGB(turned ? 1 : 2, turned ? 2 : 1), "transform " + row[0]);
        }
        DirectGraphics drawer = DirectUtils.getDirectGraphics(Image.createMutable(4, 4).getGraphics());
        // A 45-degree turn and flag 0x1000 are not supported and throw.
        assertThrows(UnsupportedOperationException.class, () -> drawer.drawImage(pair, 0, 0, 45));
        assertThrows(UnsupportedOperationException.class, () -> drawer.drawImage(pair, 0, 0, 0x1000));
    }
}
