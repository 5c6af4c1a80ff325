import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/*
 * A text face: either a system font with a colour, or a bitmap font cut from a glyph sheet.
 *
 * Bitmap font metrics (the data resource, read as bytes):
 *   byte 0: height, the glyph height in pixels (unsigned)
 *   byte 1: lineHeight, the line advance in pixels (unsigned)
 *   then one 5-byte record per glyph up to the end of the data:
 *     2 bytes  char code, big-endian unsigned
 *     2 bytes  x, the glyph's left edge in the sheet, big-endian unsigned
 *     1 byte   width, the glyph's width and advance in pixels (unsigned)
 * A glyph is the area (x, 0, width, height) of the sheet, so the sheet must be at least
 * height pixels tall and reach x + width for every glyph. ' ' must be listed with a width
 * above 0; characters not listed take the place and width of ' ', drawing its glyph.
 * '\u0002' (1 pixel), '\u000b', '\u000c' and '\n' (0 pixels) need no record and are never drawn.
 */
public final class Font2 {

    public int height;
    public int lineHeight;
    private Font font;
    private int color;
    private Sprite sheet;
    private byte[] metrics;

    /**
     * A system font drawn in one colour. The third argument is 0 at every call and unused.
     */
    public Font2(Font font, int rgb, int extra) {
        this.font = font;
        color = rgb;
        height = lineHeight = font.getHeight();
    }

    /**
     * A bitmap font: its glyph sheet and its metrics (format at the top of this file).
     */
    public Font2(int imageId, int dataId) {
        sheet = ResourceFactory.fromId(imageId);
        metrics = ResourceCache.loadBytes(dataId);
        height = metrics[0] & 0xFF;
        lineHeight = metrics[1] & 0xFF;
    }

    /**
     * The offset of c's record in the metrics, or that of ' ' when c is not listed.
     */
    private int glyph(char c) {
        for (int p = 2; p + 5 <= metrics.length; p += 5) {
            if (((metrics[p] & 0xFF) << 8 | metrics[p + 1] & 0xFF) == c) {
                return p;
            }
        }
        return glyph(' ');
    }

    public int charWidth(char c) {
        switch (c) {
            case '\u0002':
                return 1;
            case '\u000b':
            case '\u000c':
            case '\n':
                return 0;
        }
        return sheet == null ? font.charWidth(c) : metrics[glyph(c) + 4] & 0xFF;
    }

    private int width(char[] buf, int off, int len) {
        int w = 0;
        while (--len >= 0) {
            w += charWidth(buf[off++]);
        }
        return w;
    }

    public int charsWidth(char[] buf) {
        return width(buf, 0, buf.length);
    }

    public int stringWidth(String s) {
        return width(s.toCharArray(), 0, s.length());
    }

    public void drawString(Graphics g, String s, int x, int y, int anchor) {
        draw(g, s.toCharArray(), 0, s.length(), x, y, anchor);
    }

    public void drawChars(Graphics g, char[] buf, int x, int y, int anchor) {
        draw(g, buf, 0, buf.length, x, y, anchor);
    }

    /**
     * Draws buf[off..off+len) inside the given clip area, then restores the clip.
     */
    public void drawChars(Graphics g, char[] buf, int off, int len, int x, int y,
                          int clipX, int clipY, int clipW, int clipH, int anchor) {
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        g.clipRect(clipX, clipY, clipW, clipH);
        draw(g, buf, off, len, x, y, anchor);
        g.setClip(cx, cy, cw, ch);
    }

    /**
     * Places the text itself, so any anchor works, VCENTER included.
     */
    private void draw(Graphics g, char[] buf, int off, int len, int x, int y, int anchor) {
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= width(buf, off, len) / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= width(buf, off, len);
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= height / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= height;
        }
        if (sheet == null) {
            g.setFont(font);
            g.setColor(color);
        }
        for (int end = off + len; off < end; off++) {
            char c = buf[off];
            int w = charWidth(c);
            // Space, padding and markers leave only their width.
            if (c > ' ') {
                if (sheet == null) {
                    g.drawChar(c, x, y, Graphics.TOP | Graphics.LEFT);
                } else {
                    int p = glyph(c);
                    sheet.drawRegion(g, (metrics[p + 2] & 0xFF) << 8 | metrics[p + 3] & 0xFF, 0, w, height,
                            x, y, Graphics.TOP | Graphics.LEFT);
                }
            }
            x += w;
        }
    }

    /**
     * Breaks s into lines at most maxWidth wide: at each '\n' (which no line holds), else at
     * the last space that fits (which no line holds either), else before the first character
     * that does not fit. Returns {chars, line starts, line lengths, line widths}, one entry
     * per line in the last three rows.
     */
    public char[][] wrap(String s, int maxWidth) {
        char[] text = s.toCharArray();
        int n = text.length;
        char[] starts = new char[n];
        char[] lengths = new char[n];
        char[] widths = new char[n];
        int lines = 0;
        int pos = 0;
        while (pos < n) {
            int end = pos;
            int next;
            int space = -1;
            int w = 0;
            while (end < n && text[end] != '\n' && (end == pos || w + charWidth(text[end]) <= maxWidth)) {
                if (text[end] == ' ') {
                    space = end;
                }
                w += charWidth(text[end++]);
            }
            if (end == n) {
                next = end;
            } else if (text[end] == '\n' || text[end] == ' ') {
                next = end + 1;
            } else if (space > pos) {
                end = space;
                next = space + 1;
            } else {
                next = end;
            }
            starts[lines] = (char) pos;
            lengths[lines] = (char) (end - pos);
            widths[lines] = (char) width(text, pos, end - pos);
            lines++;
            pos = next;
        }
        char[][] result = { text, new char[lines], new char[lines], new char[lines] };
        System.arraycopy(starts, 0, result[1], 0, lines);
        System.arraycopy(lengths, 0, result[2], 0, lines);
        System.arraycopy(widths, 0, result[3], 0, lines);
        return result;
    }
}
