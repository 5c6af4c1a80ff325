import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Central controller for the game flow.
 *
 * Owns the canvas and display references, manages screen transitions,
 * runs the game loop, handles soft-key dispatch, resource loading,
 * persistence and string table lifecycle.
 */
public final class GameControl {

    // -----------------------------------------------------------------------
    // Static fields — canvas / display
    // -----------------------------------------------------------------------

    /** Reset to false while reading the application settings. */
    public static boolean trialMode;

    /** Copied into repaintPending on every loop iteration. */
    private static boolean frameReady = true;

    /** The canvas that receives rendering and input callbacks. */
    public static MainCanvas gameCanvas;

    /**
     * ID of the currently active screen (0–3).
     * -1 before initialisation, -2 while booting.
     */
    public static int currentScreen = -1;

    /** The MIDlet reference. */
    public static GameMIDletWSOP2 midlet;

    /** A frame gap longer than this pauses and resumes the game. */
    public static int maxFrameTime = 0;

    /**
     * Deferred event code.  Negative values trigger a screen transition
     * on the next loop iteration.
     */
    public static int pendingEvent = 2000000000;

    /** Which caption the loading overlay shows; also passed to the worker thread. */
    public static int loadingState;

    /** Set when a frame should be painted. */
    private static boolean repaintPending = false;

    /** True while the game is paused. */
    public static boolean paused;

    /** The Display instance. */
    public static Display display;

    /** Current render height in pixels. */
    public static int screenHeight;

    /** Current render width in pixels. */
    public static int screenWidth;

    /** Off-screen image used for double-buffered rendering. */
    public static Image backBuffer = null;

    /** URL opened by the canvas before the MIDlet is destroyed. */
    public static String pendingUrl = null;

    // -----------------------------------------------------------------------
    // Shared text-style / font constants (used across all screens)
    // -----------------------------------------------------------------------

    public static TextStyle whiteStyle;
    public static TextStyle highlightStyle;
    public static TextStyle dimStyle;

    public static Font smallFont;
    public static Font defaultFont;

    /** Timestamp of the previous game-loop frame. */
    private static long lastFrameTime;

    /** True while the loading overlay is shown. */
    private static boolean connecting;

    /** Counts how often the overlay box has been drawn since it was shown. */
    public static int boxDrawnCount;

    /** Background loads running; when 0 the loop sleeps based on frame time, otherwise a fixed 100 ms. */
    public static int loadsRunning = 0;

    /** The thread that is supposed to run the game loop. */
    public static Thread gameThread = null;

    /** The thread currently executing the game loop, or null. */
    public static Thread updateThread = null;

    // -----------------------------------------------------------------------
    // Static fields — manifest settings
    // -----------------------------------------------------------------------

    /** Demo mode value (0–2). */
    public static int sessionDemoMode;

    /** Demo link read from the manifest. */
    public static String demoUrl;

    /** Generic label text, loaded lazily from the string table. */
    public static String labelText;

    /** Demo time limit in milliseconds. */
    public static int demoTimer;

    /** Feature bitfield; bit 0x02 is set when a demo mode is active. */
    public static int featureFlags;

    /** Set when a demo mode is active. */
    public static boolean linkEnabled;

    public static String linkUrl;

    public static String secondaryUrl;

    public static String rightUrl;

    /** Up-sell mode (0–2). */
    public static int linkMode;

    public static String leftUrl;

    public static String infoUrl;

    /** Up-sell link read from ms-upSellUrl. */
    public static String upsellUrl;

    /** Subtitle text, loaded lazily from the string table. */
    public static String subtitleText;

    public static boolean demoActive;

    public static boolean registered;

    /** When set, a back-buffer is allocated on a size change. */
    public static boolean needsBuffer;

    public static boolean purchased;

    /** Application version string read from MIDlet-Version. */
    public static String version;

    /** Current language index. */
    public static int languageIndex;

    // -----------------------------------------------------------------------
    // Static fields — input flags
    // -----------------------------------------------------------------------

    /** Pending key flags. */
    public static int pendingFlags;

    /** Keys held down. */
    public static int heldKeys;

    // -----------------------------------------------------------------------
    // Static fields — commands
    // -----------------------------------------------------------------------

    private static Command plusCommand;

    private static Command minusCommand;

    /** Left soft-key label. */
    public static char[] leftSoftLabel;

    /** Right soft-key label. */
    public static char[] rightSoftLabel;

    /** Priority of plusCommand (1, or 2 when the soft keys are swapped). */
    public static int plusPriority;

    /** Priority of minusCommand (2, or 1 when the soft keys are swapped). */
    public static int minusPriority;

    /** Blank label used as the "no label" sentinel, compared by identity. */
    private static final char[] blankLabel;

    // -----------------------------------------------------------------------
    // Static fields — string tables / labels
    // -----------------------------------------------------------------------

    public static String titleText;

    public static String aboutText;

    /** Name used to initialise a fresh save state. */
    public static String defaultSaveName;

    public static char[] labelBack;

    public static char[] labelLeft;

    public static char[] labelRight;

    public static char[] labelSelect;

    public static char[] labelConfirm;

    public static char[] labelDelete;

    /** String-table resource IDs queued by queueGameAssets(). */
    private static int[] resourceIds;

    // -----------------------------------------------------------------------
    // Static fields — rendering / misc
    // -----------------------------------------------------------------------

    /** Height of the bottom soft-key bar. */
    public static int bottomBarHeight = 0;

    /** When set, the HUD is fully redrawn on the next normal frame. */
    public static boolean needsFullRedraw = true;

    /** Overlay sprite drawn instead of the normal frame when set. */
    public static Sprite overlay;

    /** Time of the last backlight flash. */
    private static long lastBlinkTime;

    /** Incremented on every game-loop iteration. */
    public static int frameCount;

    /** Key codes of the left, right and back soft keys. */
    public static int softLeftKey;
    public static int softRightKey;
    public static int softBackKey;

    /** When set, soft-key labels are not painted. */
    public static boolean hudHidden;

    /** Remaining credits. */
    public static int creditCount;

    /** Credit limit; 0 or less means unlimited. */
    public static int maxCredits;

    public static int creditReserve;

    // -----------------------------------------------------------------------
    // Static initializer
    // -----------------------------------------------------------------------

    static {
        currentScreen = -1;
        GameControl.maxFrameTime = 0;
        pendingEvent = 2000000000;
        repaintPending = false;
        backBuffer = null;
        pendingUrl = null;

        // Colour style constants
        whiteStyle     = new TextStyle(Font.getDefaultFont(), 16777215, 0);
        highlightStyle = new TextStyle(Font.getDefaultFont(), 15906560, 0);
        dimStyle       = new TextStyle(Font.getDefaultFont(), 5921370, 0);

        // Font constants: small = FACE_SYSTEM + SIZE_SMALL (8)
        smallFont    = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        defaultFont  = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

        GameControl.loadsRunning = 0;
        GameControl.linkEnabled = false;
        GameControl.demoActive = false;
        registered = false;
        GameControl.needsBuffer = false;
        purchased = false;
        blankLabel = " ".toCharArray();
        labelConfirm  = "".toCharArray();           // filled by loadStringTables()
        labelDelete = "DELETE".toCharArray();
        bottomBarHeight = 0;
        needsFullRedraw = true;
        lastBlinkTime = 0L;
        frameCount = 0;
        hudHidden = false;
        creditCount = 0;
    }

    // -----------------------------------------------------------------------
    // Lifecycle / initialisation
    // -----------------------------------------------------------------------

    /**
     * Initializes the application and returns the canvas.
     */
    public static MainCanvas initialize() {
        loadAppSettings();
        createCommands();

        gameCanvas = new MainCanvas();

        // Boot state; the first transition leads to screen 0.
        currentScreen = -2;
        paused = false;

        // Send the initialisation message to every screen.
        MenuScreen.handleMessage(-2000000004, 0, null);
        GameScene.handleMessage(-2000000004, 0, null);
        OptionsScreen.handleMessage(-2000000004, 0, null);
        HelpScreen.handleMessage(-2000000004, 0, null);

        SaveStorage.reset(4);

        // Load the save data or initialise a fresh state.
        loadState();

        setScreenSize(240, 320);
        changeScreen(0);

        // Create and start the main game loop thread.
        startGameThread();
        return gameCanvas;
    }

    /**
     * Records the new canvas dimensions and reallocates the back-buffer
     * when buffering is enabled and the size changed.
     *
     * @param width  pixel width  of the drawable area
     * @param height pixel height of the drawable area
     */
    public static void setScreenSize(int width, int height) {
        if (needsBuffer && (height != screenHeight || width != screenWidth)) {
            backBuffer = Image.createImage(width, height);
        }
        screenWidth  = width;
        screenHeight = height;
    }

    /**
     * Starts a new thread running the canvas.
     */
    private static void startGameThread() {
        lastFrameTime = System.currentTimeMillis();
        gameThread = new Thread(gameCanvas);
        gameThread.start();
    }

    // -----------------------------------------------------------------------
    // Command creation
    // -----------------------------------------------------------------------

    /**
     * Creates the two soft-key Commands (+ and −); their priorities depend
     * on whether the canvas swaps the soft keys.
     */
    private static void createCommands() {
        if (MainCanvas.softKeysSwapped) {
            plusPriority = 2;
            minusPriority = 1;
        } else {
            plusPriority = 1;
            minusPriority = 2;
        }
        plusCommand  = new Command("+", Command.SCREEN, plusPriority);
        minusCommand = new Command("-", Command.SCREEN, minusPriority);
    }

    // -----------------------------------------------------------------------
    // Application settings (manifest)
    // -----------------------------------------------------------------------

    /**
     * Reads the manifest properties and applies them to the static fields.
     */
    private static void loadAppSettings() {
        // ---- Version ----
        version = GameUtils.getAppProperty(midlet, "MIDlet-Version");
        if (version == null) version = "1.0.0";

        // ---- Default soft-key codes ----
        softLeftKey = -6;
        softRightKey = -7;
        softBackKey = -8;

        demoActive = false;
        registered = false;
        GameControl.needsBuffer = false;
        purchased = false;

        trialMode = false;

        maxFrameTime = Integer.MAX_VALUE;

        GameUtils.getAppProperty(midlet, "");

        // ---- ms-upSellUrl ----
        upsellUrl = GameUtils.getAppProperty(midlet, "ms-upSellUrl");

        String upsellModeStr = "0";
        try {
            linkMode = Integer.parseInt(upsellModeStr);
            if (linkMode < 0 || linkMode > 2) linkMode = 0;
            if (upsellUrl == null && linkMode == 2) linkMode = 1;
        } catch (Exception ex) {
            linkMode = 0;
        }

        MainCanvas.decodeUrlFlags(LanguageCodec.decodeConfig(GameUtils.getAppProperty(midlet, "")));

        // ---- Demo settings ----
        GameUtils.getAppProperty(midlet, "ms-demoMode");
        demoUrl = GameUtils.getAppProperty(midlet, "ms-demoUrl");

        String demoModeStr = "2";
        demoUrl = GameUtils.getAppProperty(midlet, "VF_LINK");
        if (demoUrl == null) {
            demoModeStr = "0";
        }
        try {
            sessionDemoMode = Integer.parseInt(demoModeStr);
            if (sessionDemoMode == 2 && demoUrl == null) {
                sessionDemoMode = 1;
            }
        } catch (Exception ex) {
            sessionDemoMode = 0;
        }

        if (sessionDemoMode != 0) {
            linkEnabled = true;
            demoTimer = 180000;
            featureFlags |= 2;
        }

        // ---- ms-multiLang selection ----
        String langStr = GameUtils.getAppProperty(midlet, "ms-multiLang");
        if (langStr == null) langStr = "";
        if (langStr.equals("1")) {
            setLanguage("multi");
        } else {
            setLanguage(langStr);
        }
    }

    // -----------------------------------------------------------------------
    // Localised string-label loading
    // -----------------------------------------------------------------------

    /**
     * Loads the title, about and menu screen label strings.
     */
    public static void loadLabels() {
        titleText  = StringTable.getString(570360086);
        aboutText = StringTable.getString(570360089);

        MenuScreen.titleLabel = StringTable.getString(570360093);
        MenuScreen.footerLabel = StringTable.getString(570360094);
    }

    /**
     * Loads the soft-key labels, the default save name, the resource ID
     * list and the key map labels.
     */
    public static void loadStringTables() {
        StringTable.loadTable(621609630);
        StringTable.loadTable(621609467);
        StringTable.beginLoad();

        labelConfirm = StringTable.getString(570360087).toCharArray();
        labelBack = StringTable.getString(570360088).toCharArray();
        labelLeft = StringTable.getString(570360090).toCharArray();
        labelRight = StringTable.getString(570360092).toCharArray();
        labelSelect = StringTable.getString(570360107).toCharArray();
        defaultSaveName = StringTable.getString(570360091);
        resourceIds = StringTable.getIntArray(0);

        KeyMap.keyLeftLabel  = StringTable.getString(570360208);
        KeyMap.keyRightLabel  = StringTable.getString(570360209);
        KeyMap.keyOkLabel = StringTable.getString(570360206);
        KeyMap.keyBackLabel   = StringTable.getString(570360207);

        StringTable.endLoad();
    }

    // -----------------------------------------------------------------------
    // Save-data persistence (record slot 0)
    // -----------------------------------------------------------------------

    /**
     * Loads the stored game state, or initialises a fresh one.
     *
     * Layout: boolean first-run flag, serialised state, two ints.
     */
    private static void loadState() {
        boolean loaded = false;

        if (SaveStorage.exists(0)) {
            try {
                DataInputStream in = new DataInputStream(
                        new ByteArrayInputStream(
                                SaveStorage.read(0, 1)));

                GameState.firstRun = in.readBoolean();

                StateSerializer.readState(in);

                GameScene.gameTypeIndex = in.readInt();
                GameScene.betIndex = in.readInt();

                in.close();
                loaded = true;
            } catch (IOException ex) {
                // An unreadable record is deleted and a fresh state is set up below.
                SaveStorage.delete(0);
            }
        }

        if (!loaded) {
            GameState.firstRun = true;
            StateSerializer.initState(defaultSaveName);
        }
    }

    /**
     * Writes the current state to the record store in the same format
     * that loadState reads back (512-byte padded blob).
     */
    public static void saveState() {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream(512);
            DataOutputStream out = new DataOutputStream(baos);

            out.writeBoolean(GameState.firstRun);
            StateSerializer.writeState(out);

            out.writeInt(GameScene.gameTypeIndex);
            out.writeInt(GameScene.betIndex);

            // Pad to a fixed 512-byte block
            int pad = 512 - baos.size();
            while (pad-- > 0) baos.write(0);

            SaveStorage.write(0, 1, baos.toByteArray());
        } catch (IOException ex) {
            throw new RuntimeException();
        }
    }

    // -----------------------------------------------------------------------
    // Language / locale switching
    // -----------------------------------------------------------------------

    /**
     * Sets the active language and passes it to the string table.
     *
     * @param langCode a language code or the special token "multi"
     */
    public static void setLanguage(String langCode) {
        if ("multi".equals(langCode)) {
            languageIndex = 7;
            return;
        }

        int idx = 0;
        int pos = 0;
        int len = 0;
        while ((len = "".indexOf(0, pos)) != -1) {
            if ("".substring(pos, len).equals(langCode)) break;
            pos = len + 1;
            idx++;
        }
        if (len == -1) idx = 0;

        StringTable.setLanguageIndex(LanguageCodec.decodeIndex("", idx));
        languageIndex = LanguageCodec.decodeIndex("", idx);
    }

    // -----------------------------------------------------------------------
    // Main game loop (called on the game thread)
    // -----------------------------------------------------------------------

    /**
     * The game loop: computes frame ticks, dispatches the tick event,
     * performs pending screen transitions and repaints the canvas.
     *
     * <p>Returns once gameThread no longer refers to the running thread.
     */
    public static void runLoop() {
        Thread self = Thread.currentThread();

        // Wait until any previous loop thread has finished.
        while (updateThread != null) {
            GameUtils.sleep(50L);
            if (gameThread != self) return;
        }
        updateThread = self;

        while (gameThread == updateThread) {
            try {
                // ---- Compute delta-time ----
                long now = System.currentTimeMillis();
                long frameDelta = now - lastFrameTime + 1L;
                lastFrameTime = now;

                // A long gap between frames pauses and resumes the game
                if (maxFrameTime > 0 && maxFrameTime < Integer.MAX_VALUE
                        && frameDelta > maxFrameTime) {
                    pauseGame();
                    resumeGame();
                }

                frameCount++;

                // ---- Event dispatch ----
                if (!paused && !connecting) {
                    // An exception here goes to the loop's own catch, which restarts the loop.
                    synchronized(gameCanvas) {
                    dispatchEvent(-2000000009, (int) frameDelta, null);
                    if (pendingEvent < 0) {
                        changeScreen(pendingEvent);
                    }
                    }
                } else {
                    GameUtils.sleep(50L);
                }

                // ---- Flash the backlight every 20 seconds ----
                if (now - lastBlinkTime >= 20000L) {
                    lastBlinkTime = now;
                    display.flashBacklight(1);
                }

                // ---- Request canvas repaint ----
                repaintPending = frameReady;
                gameCanvas.repaint();
                gameCanvas.serviceRepaints();

                // ---- Frame-pacing sleep ----
                long sleep = 100L;
                if (loadsRunning == 0) {
                    long elapsed = System.currentTimeMillis() - now;
                    frameReady = true;
                    sleep = Math.max(0L - elapsed, 15L);
                } else {
                    frameReady = true;
                }
                if (sleep > 0L) GameUtils.sleep(sleep);

            } catch (Exception ex) {
                // Restart the loop thread and reset the loop state.
                startGameThread();
                repaintPending = false;
                paused = false;
            }
        }

        updateThread = null;
    }

    // -----------------------------------------------------------------------
    // Event dispatch & screen transitions
    // -----------------------------------------------------------------------

    /**
     * Dispatches an event to the currently active screen.  If the screen
     * does not consume it, the key map and the selection menu get it.
     *
     * @param eventCode event constant
     * @param param     integer argument (e.g. frame delta)
     * @param canvas    the Graphics target when eventCode == -2000000010
     * @return true if the event was consumed
     */
    public static synchronized boolean dispatchEvent(int eventCode, int param, Object canvas) {
        boolean consumed = false;
        try {
            switch (currentScreen) {
                case 0:
                    consumed = MenuScreen.handleMessage(eventCode, param, canvas);
                    break;
                case 1:
                    consumed = GameScene.handleMessage(eventCode, param, canvas);
                    break;
                case 2:
                    consumed = OptionsScreen.handleMessage(eventCode, param, canvas);
                    break;
                case 3:
                    consumed = HelpScreen.handleMessage(eventCode, param, canvas);
                    break;
            }
            if (!consumed) {
                consumed = KeyMap.handleKey(eventCode, param)
                         | SelectionMenu.handleEvent(eventCode, param, canvas);
            }
        } catch (Exception ex) {
            DebugLog.log("Ex in Control.dispatchEvent() " + ex.toString(), true);
            gameThread = null;   // stop the game loop on an unhandled exception
        }
        return consumed;
    }

    /**
     * Changes the active screen depending on the current screen and the
     * event code.
     */
    private static void changeScreen(int eventCode) {
        int nextScreen = -1;

        switch (currentScreen) {

            // ---- Boot ----
            case -2:
                nextScreen = 0;
                break;

            case 0:
                nextScreen = 1;
                break;

            case 1:
                if (eventCode == -1) {
                    clearPendingFlags();
                    heldKeys = 0;
                    GameState.reset();
                    GameState.setStage(184549869);
                    nextScreen = 2;
                } else {
                    HelpScreen.showHelp(HelpScreen.helpTopic, HelpScreen.helpIndex);
                    if (GameScene.backdrop != null) needsFullRedraw = false;
                    nextScreen = 3;
                }
                break;

            case 2:
                if (eventCode == -2000000000) {
                    nextScreen = 1;
                    break;
                }
                if (eventCode == -1) {
                    StateSerializer.storeSelection(OptionsScreen.getChosenValue(), OptionsScreen.getChosenIndex());
                    saveState();
                    GameScene.enter(1);
                } else if (eventCode != -2000000004) {
                    break;
                }
                // Return to screen 1 without a full transition
                pendingEvent = -2000000004;
                currentScreen = 1;
                return;

            case 3:
                if (eventCode == -1) {
                    pendingUrl = null;
                    nextScreen = 1;
                } else {
                    nextScreen = -3;   // exit
                }
                break;
        }

        if (nextScreen == -3) {
            gameThread = null;
            exitApp();
        } else if (nextScreen != -1) {
            dispatchEvent(-2000000008, 0, null);
            System.gc();
            currentScreen = nextScreen;
            clearPendingFlags();
            heldKeys = 0;
            switchScreen(false);
        }
    }

    /**
     * Either shows the loading overlay and starts the worker thread, or
     * sends the load events to the new screen directly.
     */
    private static void switchScreen(boolean showConnecting) {
        if (showConnecting) {
            setConnecting(true);
            startThread(2, null);
            return;
        }

        dispatchEvent(-2000000005, 0, null);

        StringTable.beginLoad();

        dispatchEvent(-2000000006, 0, null);
        StringTable.endLoad();

        dispatchEvent(-2000000007, 0, null);
        setConnecting(false);
    }

    /**
     * Queues the string-table resources of the game scene.
     */
    public static void queueGameAssets() {
        GameScene.handleMessage(-2000000005, 0, null);

        StringTable.loadTable(50332083);
        StringTable.loadTable(50332083);

        if (resourceIds != null) {
            for (int i = 0; i < resourceIds.length; i++) {
                StringTable.loadTable(resourceIds[i]);
            }
        }

        StringTable.loadTable(0);
        StringTable.loadTable(0);

        resourceIds = null;
    }

    /**
     * Loads the resources of the game scene: text styles, label texts
     * and header icons.
     */
    public static void loadResources() {
        GameScene.handleMessage(-2000000006, 0, null);

        whiteStyle     = new TextStyle(33554876, 50332083);
        highlightStyle = new TextStyle(654180353, 50332083);
        dimStyle       = new TextStyle(0, 50332083);

        if (labelText == null) {
            labelText = StringTable.getString(0);
        }

        if (subtitleText == null) {
            subtitleText = StringTable.getString(0);
        }

        HeaderPainter.centerIcon = ImageLoader.load(
                StringTable.getBytes(33554866));
        HeaderPainter.rightIcon = ImageLoader.load(
                StringTable.getBytes(33554859));
        HeaderPainter.leftIcon = ImageLoader.load(
                StringTable.getBytes(33554858));
    }

    // -----------------------------------------------------------------------
    // Application exit
    // -----------------------------------------------------------------------

    /**
     * Opens the pending URL if one is set, then destroys the MIDlet.
     */
    public static void exitApp() {
        if (pendingUrl != null) MainCanvas.openUrl(midlet, pendingUrl);
        midlet.notifyDestroyed();
    }

    // -----------------------------------------------------------------------
    // Soft-key handling
    // -----------------------------------------------------------------------

    /**
     * Converts a soft-key code into the corresponding Command and
     * dispatches it via handleCommand() if that key has a label.
     *
     * @param keyCode the raw key code pressed
     * @return true if the key was handled
     */
    public static boolean handleSoftKey(int keyCode) {
        Command cmd;

        if (keyCode == softLeftKey || keyCode == -softLeftKey) {
            cmd = MainCanvas.softKeysSwapped ? minusCommand : plusCommand;
        } else if (keyCode == softRightKey || keyCode == -softRightKey) {
            cmd = MainCanvas.softKeysSwapped ? plusCommand : minusCommand;
        } else if (keyCode == softBackKey) {
            cmd = minusCommand;
        } else {
            return false;
        }

        if (cmd == minusCommand && !String.valueOf(rightSoftLabel).trim().equals(" " .trim())
                || cmd == plusCommand && !String.valueOf(leftSoftLabel).trim().equals(" " .trim())) {
            handleCommand(cmd);
            return true;
        }
        return false;
    }

    // -----------------------------------------------------------------------
    // Canvas paint
    // -----------------------------------------------------------------------

    /**
     * Renders the current frame.
     *
     *   1. If an overlay is set on a 320-pixel-wide canvas, draw only it.
     *   2. If paused, draw "PAUSED".
     *   3. If connecting, draw the loading box.
     *   4. Otherwise let the active screen draw and add the soft keys.
     *   5. Copy the back-buffer to the screen if there is one.
     */
    public static void paint(Graphics g) {
        if (overlay != null && gameCanvas.getWidth() == 320) {
            paused = true;
            connecting = true;
            g.setClip(0, 0, 240, 320);
            overlay.draw(g, 0, 0);
            return;
        }

        if (!repaintPending) return;

        synchronized(gameCanvas) {
        try {
            Graphics targetGraphics = backBuffer != null
                    ? backBuffer.getGraphics() : g;

            if (paused) {
                HudRenderer.renderHud(targetGraphics, 0);
                targetGraphics.setColor(0xFFFFFF);
                targetGraphics.drawString("PAUSED",
                        screenWidth / 2, 0,
                        Graphics.HCENTER | Graphics.TOP);

            } else if (connecting) {
                // ------ Loading overlay ------
                String caption;
                switch (loadingState) {
                    case 1:  caption = "Connecting";            break;
                    case 2:  caption = StringTable.getString(570360094);  break;
                    default: caption = "Processing";           break;
                }

                int rectX = (screenWidth  - 100) / 2;
                int rectY = (GameControl.screenHeight - 30)  / 2;
                if (boxDrawnCount == 0) {
                    // Paint the box frame once per loading session
                    targetGraphics.setColor(0x000000);
                    targetGraphics.fillRoundRect(rectX, rectY, 100, 30, 5, 5);
                    targetGraphics.setColor(15906560);
                    targetGraphics.drawRoundRect(rectX, rectY, 100, 30, 5, 5);
                    targetGraphics.drawRoundRect(rectX + 1, rectY + 1, 98, 28, 5, 5);
                    boxDrawnCount++;
                }

                targetGraphics.setColor(GameUtils.nextRandom(0xFFFFFF));
                targetGraphics.drawString(caption, rectX + (100 - Font.getDefaultFont().stringWidth(caption)) / 2,
                        rectY + (30 - Font.getDefaultFont().getHeight()) / 2,
                        0);

            } else {
                // ------ Normal game frame ------
                if (needsFullRedraw) {
                    HudRenderer.render(targetGraphics);
                    HudRenderer.renderHud(targetGraphics, 0);
                    needsFullRedraw = false;
                }

                // Let the active screen draw its content
                dispatchEvent(-2000000010, 0, targetGraphics);

                if (pendingEvent == 3) {
                    paintSoftKeys(targetGraphics, 0);
                    HudRenderer.render(targetGraphics);
                } else {
                    if (bottomBarHeight > 0) {
                        if (HeaderPainter.rightIcon != null
                                && HeaderPainter.rightIcon.height > highlightStyle.lineHeight) {
                            paintSoftKeys(targetGraphics, HeaderPainter.rightIcon.height - bottomBarHeight);
                        } else {
                            paintSoftKeys(targetGraphics, highlightStyle.lineHeight - bottomBarHeight);
                        }
                        HudRenderer.render(targetGraphics);
                    }
                }
            }

            HudRenderer.render(targetGraphics);
            DebugLog.render(targetGraphics);

            // Flush back-buffer to screen
            if (backBuffer != null) {
                g.drawImage(backBuffer, 0, 0, 0);
            }

        } catch (Exception ex) {
            // Render error — log and stop the game loop
            ex.printStackTrace();
            DebugLog.log(
                    "Ex in Control.paint() (trace=\""
                    + DebugLog.getTrace()
                    + "" + ex.toString(),
                    true);
            gameThread = null;
        }
        } // synchronized gameCanvas

        repaintPending = false;
    }

    /** Paints a frame immediately. */
    public static void requestRepaint() {
        repaintPending = true;
        gameCanvas.repaint();
        gameCanvas.serviceRepaints();
    }

    /** Toggles the loading overlay state. */
    private static void setConnecting(boolean enabled) {
        connecting  = enabled;
        boxDrawnCount = 0;   // box is redrawn on next show
    }

    // -----------------------------------------------------------------------
    // Pause / resume
    // -----------------------------------------------------------------------

    /**
     * Pauses the game: resets the game state, notifies the active screen,
     * suspends the string table and stops the game loop.
     */
    public static void pauseGame() {
        if (paused) return;
        GameState.reset();
        dispatchEvent(-2000000001, 0, null);
        StringTable.setSuspended(true);
        clearHeldKeys();
        gameThread = null;
        paused = true;
    }

    /**
     * Resumes the game from a paused state: notifies the active screen and
     * starts a fresh game loop.
     */
    public static void resumeGame() {
        SelectionMenu.showSelect = true;
        if (!paused) return;
        paused = false;
        StringTable.setSuspended(false);
        dispatchEvent(-2000000002, 0, null);
        startGameThread();
    }

    // -----------------------------------------------------------------------
    // Pending flags / held keys
    // -----------------------------------------------------------------------

    /** Returns true if ALL given flag bits are set in heldKeys. */
    public static boolean isKeyHeld(int flag) {
        if ((heldKeys & flag) == flag) return true;
        return false;
    }

    /** Returns true if ALL given flag bits are set in pendingFlags. */
    public static boolean hasPendingFlag(int flag) {
        if ((pendingFlags & flag) == flag) return true;
        return false;
    }

    /**
     * Clears the given flag bits from pendingFlags and returns true
     * if ALL of them were set.
     */
    public static boolean consumePendingFlag(int flag) {
        boolean wasSet = hasPendingFlag(flag);
        pendingFlags &= ~flag;
        return wasSet;
    }

    /** Sets (ORs in) the given flag bits in pendingFlags. */
    public static void addPendingFlag(int flag) {
        pendingFlags |= flag;
    }

    /** Clears all pending flags. */
    public static void clearPendingFlags() {
        pendingFlags = 0;
    }

    /** Sets (ORs in) the given flag bits in heldKeys, except the two
     *  command flags 0x400000 and 0x200000. */
    public static void addHeldKeys(int flag) {
        if (flag != 0x400000 && flag != 0x200000) {
            heldKeys |= flag;
        }
    }

    /** Clears all held keys. */
    public static void clearHeldKeys() {
        heldKeys = 0;
    }

    /** Translates a Command into the corresponding pending-flag bits
     *  (0x400000 for plus, 0x200000 for minus). */
    public static void handleCommand(Command cmd) {
        if (cmd != null) {
            int priority = cmd.getPriority();
            if (priority == plusPriority) {
                addPendingFlag(0x400000);
            } else if (priority == minusPriority) {
                addPendingFlag(0x200000);
            }
        }
    }

    // -----------------------------------------------------------------------
    // Soft-key label painting
    // -----------------------------------------------------------------------

    /**
     * Paints the soft-key labels at the bottom of the given Graphics
     * context, as icons when both header icons are loaded, otherwise as text.
     *
     * @param g    the Graphics target
     * @param offY vertical offset
     */
    private static void paintSoftKeys(Graphics g, int offY) {
        if (hudHidden) return;

        if (HeaderPainter.rightIcon != null && HeaderPainter.leftIcon != null) {
            int bottomY = g.getClipY() + g.getClipHeight();
            int rightX = g.getClipX() + g.getClipWidth();

            Sprite leftIcon = null, rightIcon = null;
            if (MainCanvas.softKeysSwapped) {
                if (rightSoftLabel != blankLabel) leftIcon = HeaderPainter.leftIcon;
                if (leftSoftLabel != blankLabel) rightIcon = HeaderPainter.rightIcon;
            } else {
                if (rightSoftLabel != blankLabel) rightIcon = HeaderPainter.leftIcon;
                if (leftSoftLabel != blankLabel) leftIcon = HeaderPainter.rightIcon;
            }

            if (leftIcon != null) {
                leftIcon.draw(g, g.getClipX() + 3, bottomY - 2 + offY, Graphics.BOTTOM | Graphics.LEFT);
            }
            if (rightIcon != null) {
                rightIcon.draw(g, rightX - 5 - rightIcon.width, bottomY - 2 + offY, Graphics.BOTTOM | Graphics.LEFT);
            }
        } else {
            int lh = highlightStyle.lineHeight;

            // Left soft-key
            char[] sk;
            if ((sk = MainCanvas.softKeysSwapped ? rightSoftLabel : leftSoftLabel) != blankLabel) {
                g.setColor(0x000000);
                g.fillRect(0, screenHeight - lh + offY, highlightStyle.measure(sk) + 2, lh);
                g.setColor(0xFFFFFF);
                highlightStyle.draw(g, sk, 2, screenHeight + offY, Graphics.BOTTOM | Graphics.LEFT);
            }

            // Right soft-key
            if ((sk = MainCanvas.softKeysSwapped ? leftSoftLabel : rightSoftLabel) != blankLabel) {
                g.setColor(0x000000);
                int labelW = highlightStyle.measure(sk);
                g.fillRect(screenWidth - labelW - 2, screenHeight - lh + offY, screenWidth, lh);
                g.setColor(0xFFFFFF);
                highlightStyle.draw(g, sk, screenWidth, screenHeight + offY, Graphics.BOTTOM | Graphics.RIGHT);
            }
        }
    }

    /**
     * Sets the soft-key labels from a bitmask and updates the bottom bar
     * height.
     *
     * @param keyFlags bitmask describing which labels to show
     */
    public static void setSoftKeyLabels(int keyFlags) {
        switch (keyFlags & 0x05) {
            case 1:  leftSoftLabel = labelConfirm;  break;   // flag 0x01
            case 4:  leftSoftLabel = labelBack;     break;   // flag 0x04
            default: leftSoftLabel  = blankLabel;     break;
        }

        switch (keyFlags & 0x3a) {
            case 2:  rightSoftLabel = labelLeft;  break;   // flag 0x02
            case 8:  rightSoftLabel = labelRight;      break;   // flag 0x08
            case 0x10: rightSoftLabel = labelSelect;  break;   // flag 0x10
            case 0x20: rightSoftLabel = labelDelete; break;   // flag 0x20
            default: rightSoftLabel  = blankLabel;       break;
        }

        // Bottom bar height: the larger of line height and icon height
        bottomBarHeight = highlightStyle.lineHeight;
        if (HeaderPainter.rightIcon != null && HeaderPainter.rightIcon.height > bottomBarHeight) {
            bottomBarHeight = HeaderPainter.rightIcon.height;
        }
    }

    // -----------------------------------------------------------------------
    // Thread factory
    // -----------------------------------------------------------------------

    /**
     * Stores the loading state and starts a new thread running the MIDlet.
     *
     * @param loadingState loading state value
     * @param data         unused
     * @return the started Thread
     */
    public static Thread startThread(int loadingState, Object[] data) {
        GameControl.loadingState = loadingState;
        Thread t = new Thread(midlet);
        t.start();
        return t;
    }

    // -----------------------------------------------------------------------
    // Credits
    // -----------------------------------------------------------------------

    /**
     * Reads the credit count from the record store and returns whether
     * playing is allowed:
     *   - maxCredits <= 0 → always allowed
     *   - no credit record → credit count starts at maxCredits
     *   - otherwise allowed while the credit count is positive
     */
    public static boolean checkCredits() {
        if (GameControl.maxCredits <= 0) return true;

        byte[] stored;
        if (SaveStorage.exists(2)) {
            stored          = SaveStorage.read(2, 1);
            GameControl.creditCount = stored[0];
        } else {
            GameControl.creditCount = GameControl.maxCredits;
        }

        if (GameControl.creditCount > 0) return true;
        return false;
    }

    /**
     * Deducts one credit and writes the count back to the record store.
     */
    public static void spendCredit() {
        if (GameControl.maxCredits <= 0) return;

        GameControl.creditCount--;
        byte[] data = new byte[]{ (byte) GameControl.creditCount };
        SaveStorage.write(2, 1, data);
    }
}
