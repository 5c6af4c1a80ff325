import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Full-screen canvas that passes input, paint and lifecycle events on to AppMain.
 */
public final class GameScreen extends Canvas implements Runnable, CommandListener {

  public static boolean debugMode;
  public static Sprite splash;
  private static boolean showSplash;

  public GameScreen() {
    setFullScreenMode(true);
    showSplash = false;
  }

  public final void hideNotify() {
    // Pause and resume follow visibility only while controlsLoaded is false.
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
    // A true result from AppMain.handleKey consumes the key before any flag mapping.
    if (AppMain.handleKey(keyCode)) {
      return;
    } 
    int intKeyPress = mapKeyCode(keyCode);
    AppMain.addState(intKeyPress);
    AppMain.setFlag(intKeyPress);
  }

  public final void keyReleased(int keyCode) {
    AppMain.clearState();
  }

  // Maps keypad digits and game actions to the internal key bit flags
  private int mapKeyCode(int keyCode) {
    // The select key is tested first, so it wins even if it shares a code with a digit.
    if (keyCode == AppMain.selectKeyCode) {
      return 33554432;
    } 
    switch (keyCode) {
      case 35:
        return 1024;
      case 42:
        return 512;
      case 48:
        return 1048576;
      case 49:
        return 524288;
      case 50:
        // Some digits set two flags. For example, 262400 = 262144 + 256, which is also the UP
        // flag, so '2' also works as up.
        return 262400;
      case 51:
        return 131072;
      case 52:
        return 65600;
      case 53:
        return 32784;
      case 54:
        return 16416;
      case 55:
        return 8192;
      case 56:
        return 4224;
      case 57:
        return 2048;
    } 
    int gameAction = 0;
    // getGameAction throws for a key code that is not valid. That leaves 0, and 0 maps to no flag.
    try {
      gameAction = getGameAction(keyCode);
    } 
    catch (Exception ex) {
    } 
    switch (gameAction) {
      case 1:
        return 256;
      case 5:
        return 32;
      case 6:
        return 128;
      case 2:
        return 64;
      case 12:
        return 1;
      case 10:
        return 4;
      case 9:
        return 8;
      case 11:
        return 2;
      case 8:
        return 16;
    } 
    return 0;
  }

  public static void setDebugMode(boolean value) {
    debugMode = value;
  }

  public static void openUrlAndExit(MIDlet midlet, String url) {
    try {
      midlet.platformRequest(url);
    } 
    catch (Exception ex) {
    } 
    // The MIDlet exits even if the platform request failed.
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
        // Anchor 3 is HCENTER | VCENTER, which centres the splash on the black screen.
        splash.draw(graphics, getWidth() >> 1, getHeight() >> 1, 3);
        return;
      } 
      AppMain.paint(graphics);
    } 
    catch (Exception ex) {
      ex.printStackTrace();
    } 
  }

  public final void commandAction(Command command, Displayable displayable) {
    AppMain.handleCommand(command);
  }

  public final void sizeChanged(int width, int height) {
    // The canvas is resized only when neither side shrank. Otherwise full-screen mode is requested
    // again.
    if (height >= AppMain.canvasHeight && width >= AppMain.canvasWidth) {
      AppMain.resizeCanvas(width, height);
      return;
    } 
    setFullScreenMode(true);
  }
}
