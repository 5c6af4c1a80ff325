/*
 * Runs the start-up sequence as a state machine driven through handleMessage: one message id
 * paints, one advances by a time delta, and others load or drop the main sprite or restart from
 * STATE_START. The current state is kept in AppMain.pendingEvent. enterState sets up a state's
 * panel, timers and soft keys before storing it, and updateState reads it each tick to pick the
 * next transition. paintState draws from the position and frame fields that updateState leaves
 * behind. From STATE_START it passes through an optional language list, label loading, an optional
 * sound question, a sliding and bouncing sprite, a three-frame greeting, a background load with a
 * progress panel, a striped fade and a logo held by ListPanel, with timer slot 1 of CooldownTimers
 * reused by the greeting, hold and fade states.
 */
import javax.microedition.lcdui.Graphics;

public final class GameStateController {
  // Frontend start-up state machine: language selection, dialog, logo
  // animation, loading and splash images.
  private static final int STATE_LOAD_LABELS = 1;
  /**
   * A value far from the small state numbers. While AppMain.pendingEvent holds it,
   * ListPanel.paintPanel draws neither the scene backdrop nor its red frame, and enterState leaves
   * the soft-key labels unchanged.
   */
  private static final int STATE_START = 2000000001;
  private static final int STATE_SOUND_QUESTION = 3;
  private static final int STATE_LOAD_SPLASH = 4;
  private static final int STATE_GREETING_IN = 5;
  private static final int STATE_GREETING_HOLD = 6;
  private static final int STATE_SPLASH_FADE = 8;
  private static final int STATE_GREETING_WAIT = 7;
  private static final int STATE_LOGO = 9;
  /**
   * Shows a full-screen backdrop over black and waits for flag 0x400000. It then goes to the
   * language list or to label loading, using the same languageIndex test as STATE_START.
   */
  private static final int FRONTEND_DISCLAIMER = 10;
  private static String[] languageNames = { "ENGLISH", "FRANÃ‡AIS", "DEUTSCH", "ITALIANO", "ESPAÃ‘OL", "PORTUGUÃŠS" };
  public static byte[] accentBytesFr = { -57 };
  public static byte[] accentBytesEs = { -47 };
  public static byte[] accentBytesPt = { -54 };
  // Locale codes in the order of languageNames.
  private static final String[] languageCodes = { "en", "fr", "de", "it", "es", "pt" };
  public static String soundQuestion;
  public static Sprite mainSprite;
  public static Sprite backdrop;
  private static int spriteX;
  private static int spriteY;
  private static int slideDistance;
  private static int waveAmplitude;
  private static int frameTick;
  private static int startX;
  private static int startY;
  private static Sprite[] animFrames;
  public static Sprite currentFrame;
  private static Thread loadThread;
  public static String statusText;
  private static int frameIndex;
  private static Sprite[] staticFrames = { null };

  static {
    // Entries 1, 4 and 5 are rebuilt at class load, each joining text with new String of a
    // one-byte array, which decodes with the platform default charset.
    languageNames[1] = "FRAN" + new String(accentBytesFr) + "AIS";
    languageNames[4] = "ESPA" + new String(accentBytesEs) + "OL";
    languageNames[5] = "PORTUGU" + new String(accentBytesPt) + "S";
  }

  /**
   * Only message -2000000004 returns true; every other id returns false, whether it is handled or
   * not. For -2000000009, messageArg is the elapsed time that updateState uses.
   */
  public static boolean handleMessage(int messageId, int messageArg, Object payload) {
    boolean handled = false;
    switch (messageId) {
      case -2000000010:
        paintState((Graphics) payload);
        break;
      case -2000000009:
        updateState(messageArg);
        break;
      case -2000000008:
        for (int idx = 0; idx < animFrames.length; idx++) {
          animFrames[idx] = null;
        }
        for (int idx = 0; idx < staticFrames.length; idx++) {
          staticFrames[idx] = null;
        }
        animFrames = null;
        staticFrames = null;
        mainSprite = null;
        currentFrame = null;
        break;
      case -2000000007:
        // Restarting shows the first logo image again, because STATE_LOGO picks
        // staticFrames[frameIndex].
        frameIndex = 0;
        enterState(STATE_START);
        break;
      case -2000000006:
        mainSprite = ResourceFactory.fromId(33554936);
        break;
      case -2000000004:
        handled = true;
        break;
      default:
        break;
    }
    return handled;
  }

  private static void enterState(int newState) {
    // Every transition re-enables the panel, because ListPanel.paintPanel only sleeps while
    // visible is false.
    ListPanel.visible = true;
    int labelSet = 0;
    switch (newState) {
      case 0:
        ListPanel.showItems(languageNames, AppMain.whiteFont, AppMain.highlightFont, null, null, null, 0);
        // Flags 176 centre the panel on both axes and fit its height to the wrapped list, with a
        // width of nine tenths of the canvas.
        ListPanel.open(AppMain.canvasWidth / 2, AppMain.canvasHeight / 2, AppMain.canvasWidth * 9 / 10, 0, 176, 0);
        // Label set 1 is used by states that wait for a key. Every other state except
        // STATE_START gets set 0.
        labelSet = 1;
        break;
      case STATE_SOUND_QUESTION:
        backdrop = null;
        DialogBox.show(2, soundQuestion, null);
        labelSet = 1;
        break;
      case STATE_LOAD_SPLASH: {
        AppMain.loadResources();
        // While ready is false, ListPanel ignores every message, so the previous panel is neither
        // painted nor updated during the splash.
        ListPanel.ready = false;
        int spriteHeight = mainSprite.height;
        animFrames = new Sprite[3];
        animFrames[0] = new Sprite(mainSprite, 0, 0, 60, spriteHeight);
        animFrames[1] = new Sprite(mainSprite, 0, 0, 79, spriteHeight);
        animFrames[2] = mainSprite;
        frameTick = 0;
        // Example: canvas 240 wide, sprite 100 wide gives slideDistance 170 and startX 70. The slide in
        // updateState ends at 240 - 170 = 70, which is startX.
        slideDistance = (AppMain.canvasWidth + mainSprite.width) >> 1;
        // This is both the bounce height and the resting y, which is the sprite's top when it is
        // vertically centred.
        waveAmplitude = (AppMain.canvasHeight - spriteHeight) / 2;
        startX = (AppMain.canvasWidth - mainSprite.width) / 2;
        startY = waveAmplitude;
        EventQueue.play(184549864, 1);
        break;
      }
      case STATE_GREETING_IN:
        frameTick = 0;
        spriteX = startX;
        spriteY = startY;
        // Timer slot 1 repeats every 250 ms, and each expiry seen in updateState steps one
        // greeting frame.
        CooldownTimers.startRepeating(1, 250);
        break;
      case STATE_GREETING_HOLD:
        currentFrame = mainSprite;
        CooldownTimers.start(1, 800);
        break;
      case STATE_GREETING_WAIT: {
        // showProgress resets the panel to a progress bar at 0 of 1, titled with statusText.
        ListPanel.showProgress(statusText, null);
        int panelWidth = mainSprite.width;
        int statusWidth = AppMain.highlightFont.stringWidth(statusText);
        if (statusWidth > panelWidth) {
          panelWidth = statusWidth;
        }
        // Flag 16 centres the 10-pixel-high bar horizontally, just below the sprite with one font
        // line of room for the title. Its width is the wider of the sprite and the status text.
        ListPanel.open(AppMain.canvasWidth / 2, startY + mainSprite.height + AppMain.highlightFont.height + 10, panelWidth, 10, 16, 0);
        // updateState polls the returned thread, and loading counts as finished once the thread is
        // no longer alive.
        loadThread = AppMain.startLoadThread(0, null);
        break;
      }
      case STATE_SPLASH_FADE:
        frameTick = 0;
        ListPanel.ready = false;
        CooldownTimers.start(1, 1000);
        break;
      case STATE_LOGO:
        ListPanel.showSprite(staticFrames[frameIndex], 3000);
        // Flags 240 centre the panel on the canvas and shrink it to the logo sprite's size.
        // ListPanel then closes itself after 3000 ms or on an active key.
        ListPanel.open(AppMain.canvasWidth / 2, AppMain.canvasHeight / 2, 0, 0, 240, 0);
        EventQueue.play(184549865, 1);
        break;
      case FRONTEND_DISCLAIMER:
        ListPanel.mode = 5;
        backdrop = new Sprite(ResourceCache.loadBytes(0));
        labelSet = 1;
        break;
    }
    if (newState != STATE_START) {
      AppMain.setSoftKeyLabels(labelSet);
    }
    // The current state lives only here; updateState, paintState and ListPanel.paintPanel all read
    // it.
    AppMain.pendingEvent = newState;
    AppMain.clearFlags();
  }

  private static void updateState(int deltaTime) {
    boolean keyHeld = AppMain.activeFlags != 0;
    int languageIndex = ListPanel.getSelectedIndex();
    int listMode = ListPanel.mode;
    // Positions are reset every tick, so only STATE_LOAD_SPLASH moves the sprite, and every later
    // state draws it at the centred rest position.
    spriteX = startX;
    spriteY = startY;
    switch (AppMain.pendingEvent) {
      case 0:
        boolean firePressed = AppMain.consumeFlag(0x10);
        if (AppMain.consumeFlag(0x400000) || firePressed) {
          // languageIndex indexes languageCodes, which follows the order of languageNames.
          AppMain.setLocale(languageCodes[languageIndex]);
          enterState(STATE_LOAD_LABELS);
        }
        break;
      case STATE_LOAD_LABELS:
        AppMain.loadLabels();
        enterState(2);
        break;
      case 2:
        if (!AppMain.soundOn) {
          enterState(STATE_SOUND_QUESTION);
        } else {
          EventQueue.setEnabled(false);
          enterState(STATE_LOAD_SPLASH);
        }
        break;
      case STATE_SOUND_QUESTION: {
        int dialogResult;
        // A non-negative result keeps waiting. Any negative one continues to the splash, and only
        // -1 enables the event queue.
        if ((dialogResult = DialogBox.result) >= 0) {
          break;
        }
        EventQueue.setEnabled(dialogResult == -1);
        enterState(STATE_LOAD_SPLASH);
        break;
      }
      case STATE_LOAD_SPLASH:
        // Each tick adds at most 200 ms, so after a 900 ms stall the sprite advances as if only
        // 200 ms had passed.
        frameTick = frameTick + Math.min(deltaTime, 200);
        if (keyHeld) {
          enterState(STATE_GREETING_WAIT);
        } else if (frameTick > 1500) {
          enterState(STATE_GREETING_IN);
        } else {
          // wobble runs from -250 to 249 in each 500 ms, and squared over 62500 it scales
          // waveAmplitude from 1 down to 0 and back. For example, tick 0 gives y = waveAmplitude
          // (centred), and tick 250 gives y = 0 (the top edge).
          int wobble = frameTick % 500 - 250;
          spriteY = waveAmplitude * (wobble * wobble) / 62500;
          // x slides from canvasWidth at tick 0 to canvasWidth - slideDistance at tick 1500.
          spriteX = AppMain.canvasWidth - slideDistance + slideDistance * (1500 - frameTick) / 1500;
          currentFrame = animFrames[0];
        }
        break;
      case STATE_GREETING_IN:
        if (keyHeld) {
          enterState(STATE_GREETING_WAIT);
        } else {
          if (CooldownTimers.consume(1, deltaTime)) {
            frameTick = frameTick + 1;
          }
          // Each timer expiry shows the next frame. The third expiry, which brings frameTick to 3,
          // moves to STATE_GREETING_HOLD.
          if (frameTick < animFrames.length) {
            currentFrame = animFrames[frameTick];
          } else {
            enterState(STATE_GREETING_HOLD);
          }
        }
        break;
      case STATE_GREETING_HOLD:
        if (keyHeld || CooldownTimers.consume(1, deltaTime)) {
          enterState(STATE_GREETING_WAIT);
        }
        break;
      case STATE_GREETING_WAIT:
        if (loadThread != null && !loadThread.isAlive()) {
          // The logo sprite is built before its cached resource is released, and it replaces
          // staticFrames with a one-element array.
          staticFrames = new Sprite[] { ResourceFactory.fromId(33554928) };
          ResourceCache.release(33554928);
          enterState(STATE_SPLASH_FADE);
        }
        break;
      case STATE_SPLASH_FADE:
        if (keyHeld || CooldownTimers.consume(1, deltaTime)) {
          enterState(STATE_LOGO);
        } else {
          // frameTick restarts at 0 on entry and gives paintState the elapsed fade time in
          // milliseconds.
          frameTick = frameTick + deltaTime;
        }
        break;
      case STATE_LOGO:
        // ListPanel sets this closed mode when the logo's hold time ends or a key is active.
        // enterState has no case for this value, so it only sets soft-key labels 0 and stores the
        // value as the state.
        if (listMode == -2000000000) {
          frameIndex = frameIndex + 1;
          enterState(-2000000000);
        }
        break;
      case FRONTEND_DISCLAIMER:
        DebugLog.trace = "tick ST_DISCLAIMER";
        if (AppMain.consumeFlag(0x400000)) {
          // languageIndex 7 shows the language list first, and every other value goes straight to
          // loading labels.
          enterState(AppMain.languageIndex == 7 ? 0 : STATE_LOAD_LABELS);
        }
        DebugLog.trace = "tick ST_DISCLAIMER END";
        break;
      case STATE_START:
        if (AppMain.demoMode) {
          AppMain.hasLives();
        }
        if (AppMain.languageIndex == 7) {
          enterState(0);
        } else {
          enterState(STATE_LOAD_LABELS);
        }
        break;
    }
  }
  
  private static void paintState(Graphics g) {
    AppMain.needsRedraw = true;
    switch (AppMain.pendingEvent) {
      case 0:
      case STATE_SOUND_QUESTION:
        AppMain.needsRedraw = true;
        break;
      case STATE_LOAD_SPLASH:
      case STATE_GREETING_IN:
      case STATE_GREETING_HOLD:
        AppMain.needsRedraw = true;
        // Drawing waits until updateState has set a frame.
        if (currentFrame != null) {
          currentFrame.draw(g, spriteX, spriteY);
          Hud.resetClip(g);
        }
        break;
      case STATE_GREETING_WAIT:
        AppMain.needsRedraw = true;
        mainSprite.draw(g, startX, startY, 0);
        break;
      case STATE_SPLASH_FADE:
        AppMain.needsRedraw = true;
        g.setColor(0);
        mainSprite.draw(g, startX, startY, 0);
        // Each integer step truncates in order. For example, sprite height 90 and frameTick 750
        // give 270000/1000 = 270, /10 = 27, /3 = 9, +1 = 10 lines per band. Each of the 10 bands
        // is 9 rows tall, so the sprite is fully covered.
        int fadeLines = mainSprite.height * frameTick * 4 / 1000 / 10 / 3 + 1;
        for (int i = 0; i < 10; i++) {
          int y = spriteY + mainSprite.height * i / 10;
          for (int j = 0; j < fadeLines; j++) {
            g.drawLine(spriteX, y + j, spriteX + mainSprite.width, y + j);
          }
        }
        break;
      case FRONTEND_DISCLAIMER:
        g.setColor(0);
        g.fillRect(0, 0, AppMain.canvasWidth, AppMain.canvasHeight);
        backdrop.draw(g, 0, 0);
        break;
    }
  }
}
