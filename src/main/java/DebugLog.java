/*
 * Keeps a fixed ring of on-screen debug text lines and draws them over the game. log() echoes each
 * message to standard output, wraps it to the canvas width and writes the pieces at head,
 * overwriting the oldest. paint() reads the ring from head, oldest first. The ring is sized on the
 * first log() call, so paint() draws nothing before then.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class DebugLog {

  private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  public static String trace;
  private static String[] lines;
  private static int head;

  static {
    lines = null;
  }

  public static String getTrace() {
    return trace;
  }

  public static void log(String message, boolean flush) {
    if (message == null) {
      message = "(null)";
    } 
    System.out.println("DEBUG> " + message);
    if (lines == null) {
      // One slot per small-font row plus 2 pixels; a 320-pixel canvas with a 14-pixel font gives
      // 320 / 16 = 20 slots.
      lines = new String[AppMain.canvasHeight / (font.getHeight() + 2)];
    } 
    int len;
    // Wraps the message into lines that fit the screen width
    while (message.length() > 0) {
      // Grows len while the first len + 1 characters stay narrower than the width minus a 4-pixel
      // margin, so len ends as the longest prefix that fits.
      for (len = 0; len < message.length() && font.stringWidth(message.substring(0, len + 1)) < AppMain.canvasWidth - 4; len++) {
      } 
      lines[head] = message.substring(0, len);
      head = (head + 1) % lines.length;
      message = message.substring(len);
    } 
    if (flush) {
      AppMain.requestRepaint();
    } 
  }

  public static void paint(Graphics g) {
    if (lines == null) {
      return;
    } 
    Font oldFont = g.getFont();
    g.setFont(font);
    g.setClip(0, 0, AppMain.canvasWidth, AppMain.canvasHeight);
    int y = 5;
    // Null slots are skipped without moving y, so lines pack at the top until the ring fills.
    int pos = head;
    for (int i = 0; i < lines.length; i++) {
      String line;
      if ((line = lines[pos]) != null) {
        g.setColor(0, 128, 0);
        g.fillRect(2, y - 1, font.stringWidth(line) + 2, font.getHeight() + 2);
        g.setColor(0);
        g.drawString(line, 5, y, Graphics.LEFT | Graphics.TOP);
        y += g.getFont().getHeight();
      } 
      if (++pos == lines.length) {
        pos = 0;
      } 
    } 
    g.setFont(oldFont);
  }
}
