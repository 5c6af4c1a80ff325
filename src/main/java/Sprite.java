import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// One decoded image with its size, drawn whole or by region.
public final class Sprite {

    public int width;
    public int height;
    private Image image;
    private int transform;

    /**
     * Decodes a PNG at once, because ResourceFactory puts the bytes back right after. A palette
     * patched in at byte 41 leaves the PLTE chunk's CRC stale, so it is recomputed first.
     */
    public Sprite(byte[] data) {
        // 8 signature + 25 IHDR bytes put the PLTE length at 33, its type at 37, its palette at 41.
        if (data[37] == 'P' && data[38] == 'L' && data[39] == 'T' && data[40] == 'E') {
            int n = (data[33] & 0xFF) << 24 | (data[34] & 0xFF) << 16 | (data[35] & 0xFF) << 8 | data[36] & 0xFF;
            // The CRC covers the chunk type and data, and follows them big-endian.
            int crc = GameUtils.crc32(data, 37, 4 + n, 0);
            data[41 + n] = (byte) (crc >> 24);
            data[42 + n] = (byte) (crc >> 16);
            data[43 + n] = (byte) (crc >> 8);
            data[44 + n] = (byte) crc;
        }
        setImage(Image.createImage(data, 0, data.length));
    }

    /**
     * A copy of the w x h area of src at (x, y).
     */
    public Sprite(Sprite src, int x, int y, int w, int h) {
        setImage(Image.createImage(src.image, x, y, w, h, javax.microedition.lcdui.game.Sprite.TRANS_NONE));
    }

    private void setImage(Image image) {
        this.image = image;
        width = image.getWidth();
        height = image.getHeight();
    }

    public void draw(Graphics g, int x, int y) {
        g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public void draw(Graphics g, int x, int y, int anchor) {
        g.drawImage(image, x, y, anchor);
    }

    /**
     * 1 mirrors the following drawRegion calls horizontally, 0 draws them as they are.
     */
    public void setTransform(int transform) {
        this.transform = transform == 1 ? javax.microedition.lcdui.game.Sprite.TRANS_MIRROR
                : javax.microedition.lcdui.game.Sprite.TRANS_NONE;
    }

    public void drawRegion(Graphics g, int sx, int sy, int w, int h, int x, int y, int anchor) {
        g.drawRegion(image, sx, sy, w, h, transform, x, y, anchor);
    }
}
