/*
 * Reads a 1-bit bitmap font from a resource and draws strings through a MIDP Graphics by filling
 * one rectangle for each horizontal run of set pixels. load fills the parallel widths and glyphs
 * arrays, indexed by char code minus firstChar, then selects palette 0. setPalette picks the ink
 * from the shared palettes table, and drawString and stringWidth skip chars outside the loaded
 * range. The ink is state shared between calls, so the palette set last before drawString decides
 * the color.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

/**
 * A bitmap font read from a .fnt resource: first char, char count and height, one width per char,
 * then each char's rows of 1-bit pixels, (width + 7) / 8 bytes a row, high bit first.
 */
public class BitmapFont {

    private int firstChar;
    private int height;
    private int[] widths;
    private byte[][] glyphs;
    private int[][] palettes;
    private int color;

    public static BitmapFont load(String name, int[][] palettes) throws IOException {
        InputStream in = BitmapFont.class.getResourceAsStream(name);
        if (in == null) {
            throw new IOException(name);
        }
        DataInputStream data = new DataInputStream(in);
        BitmapFont font = new BitmapFont();
        font.palettes = palettes;
        font.firstChar = data.readUnsignedByte();
        int count = data.readUnsignedByte();
        font.height = data.readUnsignedByte();
        font.widths = new int[count];
        font.glyphs = new byte[count][];
        for (int i = 0; i < count; i++) {
            font.widths[i] = data.readUnsignedByte();
        }
        for (int i = 0; i < count; i++) {
            // Rows round up to whole bytes: width 10 gives (10 + 7) / 8 = 2 bytes a row, so with
            // height 12 the glyph holds 24 bytes.
            font.glyphs[i] = new byte[(font.widths[i] + 7) / 8 * font.height];
            data.readFully(font.glyphs[i]);
        }
        data.close();
        // Sets the ink so that a fresh font can draw without its own setPalette call.
        font.setPalette(0);
        return font;
    }

    /**
     * Entry 1 of the palette is the ink; entry 0, the white the glyphs sit on, is not drawn.
     */
    public void setPalette(int palette) {
        color = palettes[palette][1];
    }

    private int stringWidth(String s) {
        int width = 0;
        for (int i = 0; i < s.length(); i++) {
            int c = s.charAt(i) - firstChar;
            if (c >= 0 && c < widths.length) {
                width += widths[c];
            }
        }
        return width;
    }

    /**
     * HCENTER shifts x left by half the string width and RIGHT by all of it; VCENTER shifts y up
     * by half the height and BOTTOM by all of it. Otherwise x and y are the top left. The caller's
     * color is put back at the end.
     */
    public void drawString(Graphics graphics, String s, int x, int y, int anchor) {
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= stringWidth(s) / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= stringWidth(s);
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= height / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= height;
        }
        int oldColor = graphics.getColor();
        graphics.setColor(color);
        for (int i = 0; i < s.length(); i++) {
            int c = s.charAt(i) - firstChar;
            if (c < 0 || c >= widths.length) {
                continue;
            }
            int rowBytes = (widths[c] + 7) / 8;
            for (int row = 0; row < height; row++) {
                // Each run of set pixels in a row is one rectangle.
                int start = -1;
                // col runs one past the width, so a run that reaches the right edge is still
                // closed and drawn when col equals the width.
                for (int col = 0; col <= widths[c]; col++) {
                    boolean set = col < widths[c]
                            && (glyphs[c][row * rowBytes + col / 8] & (0x80 >> (col % 8))) != 0;
                    if (set && start < 0) {
                        start = col;
                    } else if (!set && start >= 0) {
                        graphics.fillRect(x + start, y + row, col - start, 1);
                        start = -1;
                    }
                }
            }
            x += widths[c];
        }
        graphics.setColor(oldColor);
    }
}
