import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet entry point. run() is the background loader, and AppMain.loadType selects which
 * asset set it loads.
 */
public class GameMIDletWSOP2 extends MIDlet implements Runnable {

  private static GameScreen screen;
  private static Displayable currentDisplayable;

  public GameMIDletWSOP2() {
    try {
      AppMain.midlet = this;
    } 
    catch (Exception ex) {
      ex.printStackTrace();
      DebugLog.log("Ex in Control.event() [startup] (trace=\"" + DebugLog.getTrace() + "\"): " + ex.toString(), true);
      return;
    }
  }

  public void destroyApp(boolean unconditional) {
  }

  public void pauseApp() {
    AppMain.pauseGame();
  }

  public final void showDisplayable(Displayable disp) {
    Display display;
    // Before AppMain.display exists, the displayable is shown but not stored in
    // currentDisplayable. A null displayable changes nothing.
    if (AppMain.display == null && disp != null) {
      display = Display.getDisplay(this);
    } else if (disp != null) {
      currentDisplayable = disp;
      display = AppMain.display;
    } else {
      return;
    }
    display.setCurrent(disp);
  }

  public void startApp() {
    // screen is static, so a startApp that follows pauseApp reuses the same canvas instead of
    // running AppMain.create() again.
    if (screen == null) {
      screen = AppMain.create();
    } 
    refresh();
  }

  public final void refresh() {
    // On the first call the screen is shown and painted at once through serviceRepaints. Later
    // calls only bring back currentDisplayable if something else took the display.
    if (AppMain.display == null) {
      AppMain.display = Display.getDisplay(this);
      showDisplayable(screen);
      screen.repaint();
      screen.serviceRepaints();
    } else if (null != currentDisplayable && AppMain.display.getCurrent() != currentDisplayable) {
      AppMain.display.setCurrent(currentDisplayable);
    } 
    AppMain.resumeGame();
  }

  public void run() {
    // loadsRunning is raised while the load runs and lowered when it finishes.
    AppMain.loadsRunning = AppMain.loadsRunning + 1;
    switch (AppMain.loadType) {
      case 0:
        {
          AppMain.queueGameAssets();
          ResourceCache.flush();
          AppMain.loadGameAssets();
        }
        break;
      case 3:
        Assets.loadTableAssets();
        GameController.loadLevel();
        // The phase is set only after the table assets and the level have loaded.
        GameFlow.setPhase((byte) 2);
        break;
      default:
    }
    AppMain.loadsRunning = AppMain.loadsRunning - 1;
  }
}
