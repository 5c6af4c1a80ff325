/*
 * Full-screen canvas that forwards platform callbacks to AppMain. A key press goes first to
 * AppMain.handleKey, and only if that does not take it is the code turned into a bit mask that is
 * added both to the held keys and to the flags. Painting shows a centred splash on black while
 * showSplash is set and a splash sprite exists, and otherwise hands off to AppMain.paint. Hiding
 * and showing pause or resume the game only while controlsLoaded is false.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class GameScreen extends Canvas implements Runnable, CommandListener {

  public static boolean softKeysSwapped;
  public static Sprite splash;
  private static boolean showSplash;

  public GameScreen() {
    setFullScreenMode(true);
    showSplash = false;
  }

  public final void hideNotify() {
    if (!AppMain.controlsLoaded) {
      AppMain.pauseGame();
    } 
  }

  public final void showNotify() {
    if (!AppMain.controlsLoaded) {
      AppMain.resumeGame();
    } 
  }

  public final void keyPressed(int keyCode) {
    if (AppMain.handleKey(keyCode)) {
      return;
    } 
    int keyFlags = mapKeyCode(keyCode);
    AppMain.addHeldKeys(keyFlags);
    AppMain.setFlag(keyFlags);
  }

  public final void keyReleased(int keyCode) {
    // The key code is not passed on, so any release clears the held keys as a whole.
    AppMain.clearHeldKeys();
  }

  // Maps keypad digits and game actions to the internal key bit flags
  private int mapKeyCode(int keyCode) {
    // Tested before the keypad table, so the configured select key wins even if it equals a digit,
    // star or pound code.
    if (keyCode == AppMain.selectKeyCode) {
      return 33554432;
    } 
    switch (keyCode) {
      case KEY_POUND:
        return 1024;
      case KEY_STAR:
        return 512;
      case KEY_NUM0:
        return 1048576;
      case KEY_NUM1:
        return 524288;
      case KEY_NUM2:
        // Keypad digits 2, 4, 5, 6 and 8 also carry a direction bit: 262400 = 262144 + 256 (UP),
        // 65600 = 65536 + 64 (LEFT), 32784 = 32768 + 16 (FIRE), 16416 = 16384 + 32 (RIGHT), 4224 =
        // 4096 + 128 (DOWN).
        return 262400;
      case KEY_NUM3:
        return 131072;
      case KEY_NUM4:
        return 65600;
      case KEY_NUM5:
        return 32784;
      case KEY_NUM6:
        return 16416;
      case KEY_NUM7:
        return 8192;
      case KEY_NUM8:
        return 4224;
      case KEY_NUM9:
        return 2048;
    } 
    // Stays 0 if getGameAction throws; 0 matches no case, so the key maps to no flags.
    int gameAction = 0;
    try {
      gameAction = getGameAction(keyCode);
    } 
    catch (Exception ex) {
    } 
    switch (gameAction) {
      case UP:
        return 256;
      case RIGHT:
        return 32;
      case DOWN:
        return 128;
      case LEFT:
        return 64;
      case GAME_D:
        return 1;
      case GAME_B:
        return 4;
      case GAME_A:
        return 8;
      case GAME_C:
        return 2;
      case FIRE:
        return 16;
    } 
    return 0;
  }

  public static void setSoftKeysSwapped(boolean value) {
    softKeysSwapped = value;
  }

  public static void openUrlAndExit(MIDlet midlet, String url) {
    try {
      midlet.platformRequest(url);
    } 
    catch (Exception ex) {
    } 
    // Reached whether or not platformRequest threw, so the MIDlet always asks to be destroyed.
    midlet.notifyDestroyed();
  }

  public final void run() {
    AppMain.runLoop();
  }

  public final void paint(Graphics graphics) {
    try {
      if (showSplash && splash != null) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, getWidth(), getHeight());
        splash.draw(graphics, getWidth() >> 1, getHeight() >> 1, Graphics.HCENTER | Graphics.VCENTER);
        return;
      } 
      AppMain.paint(graphics);
    } 
    catch (Exception ex) {
      // Errors from a frame are printed and kept from reaching the platform's paint call.
      ex.printStackTrace();
    } 
  }

  public final void commandAction(Command command, Displayable displayable) {
    AppMain.handleCommand(command);
  }

  public final void sizeChanged(int width, int height) {
    // Only a size at least as large as the current canvas in both dimensions is passed on; a
    // smaller one asks for full-screen mode again.
    if (height >= AppMain.canvasHeight && width >= AppMain.canvasWidth) {
      AppMain.resizeCanvas(width, height);
      return;
    } 
    setFullScreenMode(true);
  }
}
