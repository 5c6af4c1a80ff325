import javax.microedition.lcdui.Graphics;

// Whole-canvas helpers for the screens: clip reset and background fill.
public final class Hud {

    /**
     * Resets the clip to the whole canvas.
     */
    public static void resetClip(Graphics g) {
        g.setClip(0, 0, AppMain.canvasWidth, AppMain.canvasHeight);
    }

    /**
     * Fills the canvas with one colour, inside the current clip.
     */
    public static void fill(Graphics g, int rgb) {
        g.setColor(rgb);
        g.fillRect(0, 0, AppMain.canvasWidth, AppMain.canvasHeight);
    }
}
