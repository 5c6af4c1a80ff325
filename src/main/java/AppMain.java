/*
 * Central static controller of a MIDlet game, covering startup, the frame loop, screen switching,
 * painting, soft keys and saved data. create() reads application properties, builds the canvas and
 * soft-key commands, sends the startup message -2000000004 to four screen controllers, loads saved
 * settings, enters screen 0 and starts the thread that runs runLoop. Each tick, dispatch routes a
 * message to the controller chosen by screenState, with DialogBox and ListPanel as fallbacks, and
 * changeState moves between screens when pendingEvent is negative. The loop's tick and paint both
 * lock gameCanvas, so game logic and drawing never overlap. Soft-key presses become bits in
 * activeFlags, which the screens read once through consumeFlag.
 */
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

public final class AppMain {

	public static boolean isDemoMode;
	
	/**
	 * Copied into repaintPending on every tick, so each loop pass allows one paint.
	 */
	private static boolean frameReady = true;

	public static GameScreen gameCanvas;

	/**
	 * Selects the controller in dispatch: -1 before create, -2 while starting, then 0 to 3 once a
	 * screen is active.
	 */
	public static int screenState = -1;

	public static  GameMIDletWSOP2 midlet;

	public static  int frameTimeLimit;

	/**
	 * Read by runLoop as the event for changeState, but only while negative, so this positive
	 * start value causes no state change.
	 */
	public static int pendingEvent = 2000000000;

	public static int loadType;

	/**
	 * paint draws nothing unless this is set. runLoop and requestRepaint set it, and paint clears
	 * it after each draw.
	 */
	private static boolean repaintPending;

	public static boolean paused;

	public static Display display;

	public static int canvasHeight;

	public static int canvasWidth;

	public static Image offscreenImage;

	public static String exitUrl;

	/**
	 * Built from the system font at first, then replaced with sheet-based fonts in loadGameAssets.
	 */
	public static Font2 whiteFont = new Font2(Font.getDefaultFont(), 16777215, 0);

	public static Font2 highlightFont = new Font2(Font.getDefaultFont(), 15906560, 0);

	static {
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	}
	
	/**
	 * Start of the previous tick. startGameThread resets it, so time spent paused is not counted
	 * as a long frame.
	 */
	private static long lastTickTime;

	private static boolean loading;
	
	public static int loadingFrames;

	public static int loadsRunning;

	public static Thread gameThread;

	public static Thread controlThread;

	public static int demoLevel;

	public static String demoUrl;

	public static String titleText;

	public static String helpText;

	public static  int demoTimeout;

	public static int stateFlags2;

	public static boolean demoMode;

	public static String messageText;

	public static String labelText;

	public static String statusText;

	public static int upsellMode;

	public static String versionText;

	public static String regionText;

	public static String upSellUrl;

	public static String settingsText;

	/**
	 * Set to false in loadConfig.
	 */
	public static boolean settingsDirty;

	public static boolean soundOn;

	/**
	 * resizeCanvas creates an offscreen buffer only when this is true.
	 */
	public static boolean canResizeBuffer;

	public static boolean controlsLoaded;

	public static int menuOffset;

	public static String midletVersion;

	public static int languageIndex;

	/**
	 * One-shot command bits set by handleCommand, read and cleared by consumeFlag, and reset on
	 * every screen change.
	 */
	public static int activeFlags;

	/**
	 * Bitmask of held keys. addHeldKeys sets it, and it is zeroed on pause and on state changes.
	 */
	public static int heldKeys;

	private static Command plusCommand;

	private static Command minusCommand;

	/**
	 * Either a loaded label or the emptyChars array itself. drawSoftKeys checks for "no label" by
	 * comparing references with emptyChars, so an empty label must use that exact array.
	 */
	public static char[] leftSoftLabel;

	public static char[] rightSoftLabel;

	public static  int plusPriority;

	public static int minusPriority;

	/**
	 * Sentinel for a missing soft-key label, compared by reference in drawSoftKeys and by trimmed
	 * text in handleKey.
	 */
	private static final char[] emptyChars = " ".toCharArray();

	public static String labelA;

	public static String labelB;

	public static String defaultSettings;

	public static char[] labelPlus;

	public static char[] labelMinus;

	public static char[] labelSelect;

	public static char[] labelBack;

	public static char[] labelConfirm = "".toCharArray();

	public static char[] labelDelete = "DELETE".toCharArray();

	/**
	 * Filled by loadResources and queued once by queueGameAssets, which then sets it to null.
	 */
	private static int[] resourceIds;

	public static int softKeyHeight;

	/**
	 * When true, the next normal paint clears the whole screen before the screen draws.
	 */
	public static boolean needsRedraw = true;

	public static int frameCount;

	public static int plusKeyCode;

	public static int minusKeyCode;

	public static int selectKeyCode;

	public static int lives;

	/**
	 * A value of zero or less switches the life limit off in hasLives and loseLife.
	 */
	public static  int maxLives;

	public static int savedValue;

	/**
	 * The order matters here. loadConfig sets the soft-key swap before createSoftKeys reads it.
	 * ImageCache is opened before loadSaveData reads record 0. The first screen is loaded before
	 * the game thread starts.
	 */
	public static GameScreen create() {
		loadConfig();
		createSoftKeys();
		gameCanvas = new GameScreen();
		screenState = -2;
		paused = false;
		GameStateController.handleMessage(-2000000004, 0, null);
		GameSceneController.handleMessage(-2000000004, 0, null);
		GameFlow.handleEvent(-2000000004, 0, null);
		StateMachine.dispatch(-2000000004, 0, null);
		ImageCache.open(4);
		loadSaveData();
		// menuOffset is set to 0 by loadConfig, so here the buffer matches the canvas size.
		resizeCanvas(gameCanvas.getWidth(), gameCanvas.getHeight() + menuOffset);
		// screenState is -2 here, so changeState picks screen 0 whatever its argument is, and
		// loads that screen on this thread before the loop starts.
		changeState(0);
        startGameThread();
		return gameCanvas;
	}

	/**
	 * A new buffer is made only when resizing is enabled and the size actually changed. The stored
	 * size is always updated.
	 */
	public static void resizeCanvas(int width, int height) {
		if (canResizeBuffer && (height != canvasHeight || width != canvasWidth))
			offscreenImage = Image.createImage(width, height);
		canvasWidth = width;
		canvasHeight = height;
	}

	private static void startGameThread() {
		// Resetting the timestamp keeps the first frame time small, so a restart after a pause
		// does not trigger the long-gap check.
		lastTickTime = System.currentTimeMillis();
		gameThread = new Thread(gameCanvas);
		gameThread.start();
	}

	/**
	 * handleCommand maps a command's priority back to a flag. Swapping the priorities therefore
	 * swaps which flag each command sets.
	 */
	private static void createSoftKeys() {
		if (GameScreen.softKeysSwapped) {
			plusPriority = 2;
			minusPriority = 1;
		} else {
			plusPriority = 1;
			minusPriority = 2;
		}
		plusCommand = new Command("+", Command.SCREEN, plusPriority);
		minusCommand = new Command("-", Command.SCREEN, minusPriority);
	}

	private static boolean isHttpUrl(String url) {
		if (url != null && url.startsWith("http")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Tries several sources in turn: a system-property-named application property, then a property
	 * picked by the SMS centre number's country prefix, then one keyed by the locale's region.
	 * After that come two fixed application attributes, each tried only while the value so far is
	 * not an http URL.
	 */
	private static String getDemoUrl(String demoName) {
		System.out.println("******Control.getLocaleDemoUrl()******");
		String demoUrl = null;

		System.out.println("******Demo: "+demoName+" URL******");

		String propertyValue = System.getProperty("");
		if(propertyValue != null){
			demoUrl = GameUtils.getAppProperty(midlet, propertyValue);
		}

		if (demoUrl == null) {
			// The SMS service centre number starts with the network's international dialling
			// prefix, and that prefix picks the branch.
			String phoneNumberRegion = System.getProperty("wireless.messaging.sms.smsc");
			System.out.println("***using: wireless.messaging.sms.smsc");
			System.out.println("***region: "+phoneNumberRegion);
			if (phoneNumberRegion != null) {
				if(phoneNumberRegion.startsWith("+421")){
					demoUrl = GameUtils.getAppProperty(midlet, demoName + "");
					System.out.println("*****"+demoName+ "");
				}else if (phoneNumberRegion.startsWith("+420")){
					demoUrl = GameUtils.getAppProperty(midlet, demoName + "");
					System.out.println("*****"+demoName+ "");
				}else if (phoneNumberRegion.startsWith("+351")){
					demoUrl = GameUtils.getAppProperty(midlet, demoName + "");
					System.out.println("*****"+demoName+ "");
				}else if (phoneNumberRegion.startsWith("+49")){
					demoUrl = GameUtils.getAppProperty(midlet, demoName + "");
					System.out.println("*****"+demoName+ "");
				}else if (phoneNumberRegion.startsWith("+48")){
					demoUrl = GameUtils.getAppProperty(midlet, demoName + "");
					System.out.println("*****"+demoName+ "");
				}else if (phoneNumberRegion.startsWith("+44")){	//uk
					demoUrl = GameUtils.getAppProperty(midlet, demoName + "");
					if(demoUrl == null){
						demoUrl = GameUtils.getAppProperty(midlet, demoName + "");
						System.out.println("*****"+demoName+ "");
					}else{
						System.out.println("*****"+demoName+ "");
					}
				}else if (phoneNumberRegion.startsWith("+43")){	//austria
					demoUrl = GameUtils.getAppProperty(midlet, demoName + "");
				}else if (phoneNumberRegion.startsWith("+41")){	//swiss
					demoUrl = GameUtils.getAppProperty(midlet, demoName + "");
				}else if (phoneNumberRegion.startsWith("+40")){	//romania
					demoUrl = GameUtils.getAppProperty(midlet, demoName + "");
				}else if (phoneNumberRegion.startsWith("+34")){	//spain
					demoUrl = GameUtils.getAppProperty(midlet, demoName + "");
				}else if (phoneNumberRegion.startsWith("+33")){	//france
					demoUrl = GameUtils.getAppProperty(midlet, demoName + "");
				}else if (phoneNumberRegion.startsWith("+32")){	//belgium
					demoUrl = GameUtils.getAppProperty(midlet, demoName + "");
				}else if (phoneNumberRegion.startsWith("+31")){	//nederland
					demoUrl = GameUtils.getAppProperty(midlet, demoName + "");
				}
				System.out.println("#demoUrl: "+demoUrl);
			}
		}


		if (demoUrl == null) {
			//can not find demoUrl by phone number, try to find by LOCALE
			String locale = System.getProperty("microedition.locale");
			System.out.println("***using: microedition.locale");
			if (locale != null) {
				// Takes the last two characters of the locale, for example "en-gb" gives "GB", and
				// uses them as the region part of the property name.
				String region = locale.substring(locale.length()-2);
				region = region.toUpperCase();
				if(region.equals("")){
					region = "";
				}
				demoUrl = GameUtils.getAppProperty(midlet, "ORANGE_"+region);
			}
			System.out.println("#demoUrl: "+demoUrl);
		}

		// Reached even when an earlier step found a value, because a non-http value is treated as
		// missing.
		if (!isHttpUrl(demoUrl)) {
			System.out.println("***using: ms-demoUrl tag");
			demoUrl = GameUtils.getAppProperty(midlet, "ms-demoUrl");
			System.out.println("***demoUrl: "+demoUrl);
		}

		if (!isHttpUrl(demoUrl)) {
			System.out.println("***using: Glu-Demo-URL tag");
			demoUrl = GameUtils.getAppProperty(midlet, "Glu-Demo-URL");
			System.out.println("***demoUrl: "+demoUrl);
		}

		// Any result that still is not an http URL is replaced, so the caller never receives a
		// non-URL value from these properties.
		if (!isHttpUrl(demoUrl)) {
			demoUrl = "";
			System.out.println("");
		}

		return demoUrl;
	}

	/**
	 * Resets the configuration fields to defaults, then overrides them from application
	 * properties: upsell mode, soft-key swap, demo settings and language.
	 */
	private static void loadConfig() {
		midletVersion = GameUtils.getAppProperty(midlet, "MIDlet-Version");
		if (midletVersion == null) {
			midletVersion = "1.0.0";
		}
		plusKeyCode = -6;
		minusKeyCode = -7;
		selectKeyCode = -8;
		menuOffset = 0;
		settingsDirty = false;
		soundOn = false;
		canResizeBuffer = false;
		controlsLoaded = false;
		isDemoMode = false;
		// Integer.MAX_VALUE switches off the long-frame pause check in runLoop, which only fires
		// for limits below that value.
		frameTimeLimit = Integer.MAX_VALUE;
		
		String upsellValue = GameUtils.getAppProperty(midlet, "");
		upSellUrl = GameUtils.getAppProperty(midlet, "ms-upSellUrl");
		try {
			// For example, "3" becomes 0 and "2" without ms-upSellUrl becomes 1. A missing or
			// non-numeric value throws NumberFormatException, which leaves 0.
			upsellMode = Integer.parseInt(upsellValue);
			if (upsellMode < 0 || upsellMode > 2)
				upsellMode = 0;
			if (upSellUrl == null && upsellMode == 2)
				upsellMode = 1;
		} catch (Exception e) {
			upsellMode = 0;
		}
		String debugParam = GameUtils.getAppProperty(midlet, "");
		GameScreen.setSoftKeysSwapped(StringUtil.parseBoolean(debugParam));
		String demoMode = GameUtils.getAppProperty(midlet, "ms-demoMode");
		System.out.println("***Control: Locale detection enabled");
		System.out.println("***Control: Demo type = T-MOBILE");
		demoUrl = getDemoUrl("T-MOBILE");
		try {
			// A missing or non-numeric ms-demoMode gives 0. Any other value turns demo mode on,
			// with a 180000 ms (three minute) timeout and bit 2 set in stateFlags2.
			demoLevel = Integer.parseInt(demoMode);
			if (demoLevel == 2 && demoUrl == null)
				demoLevel = 1;
		} catch (Exception e) {
			demoLevel = 0;
		}
		if (demoLevel != 0) {
			AppMain.demoMode = true;
			demoTimeout = 180000;
			stateFlags2 |= 2;
		}
		String multiLang = GameUtils.getAppProperty(midlet, "ms-multiLang");
		if (multiLang == null)
			multiLang = "";
		// A missing attribute becomes an empty name, and "1" selects the multi-language slot.
		setLocale(multiLang.equals("1") ? "multi" : multiLang);
	}

	public static void loadLabels() {
		labelA = ResourceCache.loadString(570360064);
		labelB = ResourceCache.loadString(570360067);
		GameStateController.soundQuestion = ResourceCache.loadString(570360071);
		GameStateController.statusText = ResourceCache.loadString(570360072);
	}

	/**
	 * Strings are read only between flush and drain, the same queue, flush, load, drain order that
	 * changeScreen uses.
	 */
	public static void loadResources() {
		ResourceCache.queue(621675161);
		ResourceCache.queue(621674997);
		ResourceCache.flush();
		labelConfirm = ResourceCache.loadString(570360065).toCharArray();
		labelPlus = ResourceCache.loadString(570360066).toCharArray();
		labelMinus = ResourceCache.loadString(570360068).toCharArray();
		labelSelect = ResourceCache.loadString(570360070).toCharArray();
		labelBack = ResourceCache.loadString(570360085).toCharArray();
		defaultSettings = ResourceCache.loadString(570360069);
		// Kept so that queueGameAssets can queue these ids with the next screen's assets.
		resourceIds = ResourceCache.loadIntArray(0);
		DialogBox.soundOnLabel = ResourceCache.loadString(570360186);
		DialogBox.soundOffLabel = ResourceCache.loadString(570360187);
		DialogBox.confirmTitle = ResourceCache.loadString(570360184);
		DialogBox.confirmMessage = ResourceCache.loadString(570360185);
		Profile.name = ResourceCache.loadString(570360188);
		ResourceCache.drain();
	}

	/**
	 * Record 0 holds a boolean, the settings block and two ints, in the order saveState writes
	 * them. Changing either method alone breaks existing saves.
	 */
	private static void loadSaveData() {
		boolean loaded = false;
		if (ImageCache.exists(0)) {
			try {
				byte[] data = ImageCache.read(0, 1);
				DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));
				EventQueue.enabled = stream.readBoolean();
				SettingsIO.read(stream);
				GameSceneController.gameTypeIndex = stream.readInt();
				GameSceneController.betIndex = stream.readInt();
				stream.close();
				loaded = true;
			} catch (IOException e) {
				// An unreadable record is deleted and the defaults below are taken.
				ImageCache.delete(0);
			}
		}
		// Used when there is no record or it failed to read. The settings come from the
		// defaultSettings string.
		if (!loaded) {
			EventQueue.enabled = true;
			SettingsIO.parse(defaultSettings);
		}
	}

	/**
	 * Writes the same fields in the same order that loadSaveData reads them.
	 */
	public static void saveState() {
		try {
			ByteArrayOutputStream stream = new ByteArrayOutputStream(512);
			DataOutputStream out = new DataOutputStream(stream);
			out.writeBoolean(EventQueue.enabled);
			SettingsIO.write(out);
			out.writeInt(GameSceneController.gameTypeIndex);
			out.writeInt(GameSceneController.betIndex);
			// Pad the record to a fixed size of 512 bytes
			for (int i = 512 - stream.size(); i-- > 0;) {
				stream.write(0);
			}
			ImageCache.write(0, 1, stream.toByteArray());
		} catch (IOException e) {
			throw new RuntimeException();
		}
	}

	/**
	 * "multi" picks slot 7. Any other name is searched for among the table's NUL-separated
	 * entries, with slot counting up per entry, and falls back to slot 0 when not found.
	 */
	public static void setLocale(String locale) {
		int slot = 0;
		if ("multi".equals(locale))
			slot = 7;
		else {
			int pos = 0;
			for (int i = 0; (pos = "".indexOf(0, i)) != -1; i = pos + 1, slot++)
				if ("".substring(i, pos).equals(locale))
					break;
			if (pos == -1)
				slot = 0;
			if ("".length() > 0) ResourceCache.setCurrentPack(StringUtil.readIntAt("", slot));
			if ("".length() > 0) slot = StringUtil.readIntAt("", slot);
		}
		languageIndex = slot;
	}

	/**
	 * The thread event loop that manages the lifecycle of the game. An
	 * exception thrown inside the loop is logged and stops the loop.
	 **/
	public static void runLoop() {
		// Only one thread runs the loop body at a time. controlThread marks the owner, and
		// gameThread names the thread allowed to run.
		final Thread currentThread = Thread.currentThread();

		// Wait for a previous control loop to finish
		while (controlThread != null) {
			GameUtils.sleep(50L);
			// A thread that stops being gameThread while it waits gives up, so only the newest
			// start takes over.
			if (gameThread != currentThread) {
				return;
			}
		}

		controlThread = currentThread;

		// The loop only runs whilst this thread is the active game thread.
		// If there are multiple game starts, this allows previous control threads to
		// exit.
		while (gameThread == controlThread) {
			try {
				long currentTimeMs = System.currentTimeMillis();
				// The added 1 keeps the frame time above zero. For example, ticks at 1000 and 1040
				// ms give 41.
				long frameTimeMs = currentTimeMs - lastTickTime + 1L;
				lastTickTime = currentTimeMs;
				// pauseGame clears gameThread and resumeGame starts a new thread. This loop then
				// ends, and the new thread waits in the loop above until controlThread is cleared.
				if (frameTimeLimit > 0 && frameTimeLimit < Integer.MAX_VALUE && frameTimeMs > frameTimeLimit) {
					// Long gap between frames: pause and resume the game.
					AppMain.pauseGame();
					AppMain.resumeGame();
				}
				frameCount++;
				// While paused or loading, no tick is sent, but the screen is still repainted
				// every 50 ms or so.
				if (!paused && !loading) {
					// An exception here is logged by the loop's own catch, which stops the loop.
					synchronized (gameCanvas) {
						AppMain.dispatch(-2000000009, (int) frameTimeMs, null);
						// pendingEvent is not cleared here, so the same negative value reaches
						// changeState on each tick until something else changes it.
						if (AppMain.pendingEvent < 0) {
							AppMain.changeState(AppMain.pendingEvent);
						}
					}
				} else {
					GameUtils.sleep(50L);
				}
				repaintPending = frameReady;
				gameCanvas.repaint(); // request event repaint
				gameCanvas.serviceRepaints();
				long delayTime = 100L;
				// Math.max with a non-positive first argument gives 15 ms when no load is running.
				// Otherwise the delay is 100 ms.
				if (loadsRunning == 0) {
					long elapsed = System.currentTimeMillis() - currentTimeMs;
					frameReady = true;
					delayTime = Math.max(0L - elapsed, 15L);
				} else {
					frameReady = true;
				}
				if(delayTime > 0L){
					GameUtils.sleep(delayTime);
				}
			} catch(Exception e) {
				DebugLog.log("Ex in Control.run() (trace=\"" + DebugLog.trace + "" + e.toString(), true);
				// Clearing gameThread makes the loop condition false, so any exception ends the
				// loop.
				gameThread = null;
			}
		}

		// Releasing ownership lets a newer thread waiting at the top of runLoop go ahead.
		controlThread = null;
	}

	/**
	 * The active screen gets the message first. If it returns false, or screenState is outside 0
	 * to 3, both DialogBox and ListPanel receive it and their results are ORed. An exception is
	 * logged, and the method returns whatever result was set before the throw.
	 */
	public static synchronized boolean dispatch(int message, int data, Object object) {
		boolean result = false;
		try {
			switch (screenState) {
				case 0:
					result = GameStateController.handleMessage(message, data, object);
					break;
				case 1:
					result = GameSceneController.handleMessage(message, data, object);
					break;
				case 2:
					result = GameFlow.handleEvent(message, data, object);
					break;
				case 3:
					result = StateMachine.dispatch(message, data, object);
					break;
			}
			if (!result) {
				result = DialogBox.handleEvent(message, data);
				result |= ListPanel.handleMessage(message, data, object);
			}
		} catch (Exception e) {
			DebugLog.log("Ex in Control.dispatch() " + e.toString(), true);
		}
		return result;
	}

	/**
	 * Transitions: -2 goes to 0 and 0 goes to 1. From 1, event -1 goes to 2 and any other event
	 * goes to 3. From 2, -2000000000 goes to 1, while -2000000004 and -1 (which saves first) set
	 * screenState to 1 directly and leave pendingEvent for the next tick. From 3, -1 goes to 1 and
	 * anything else exits.
	 */
	private static void changeState(int eventType) {
		int nextState = -1;
		switch (screenState) {
			case -2:
				nextState = 0;
				break;
			case 0:
				nextState = 1;
				break;
			case 1:
				switch (eventType) {
					default:
						StateMachine.load(StateMachine.stateCodes, StateMachine.stateArgs);
						if (GameSceneController.backdrop != null) {
							needsRedraw = false;
						}
						nextState = 3;
						break;
					case -1:
						clearFlags();
						heldKeys = 0;
						EventQueue.stop();
						EventQueue.play(184549864);
						nextState = 2;
						break;
				}
				break;
			case 2:
				switch (eventType) {
					case -2000000000:
						nextState = 1;
						break;
					case -2000000004:
						pendingEvent = -2000000004;
						screenState = 1;
						// Returns before the unload and load steps below, so screen 1 is entered
						// without the load messages. The negative pendingEvent drives the next
						// tick instead.
						return;
					case -1:
						SettingsIO.update(GameFlow.getLastAction(), GameFlow.getBanner());
						saveState();
						GameSceneController.setPendingAction(1);
						pendingEvent = -2000000004;
						screenState = 1;
						return;
				}
				break;
			case 3:
				if (eventType == -1) {
					nextState = 1;
					exitUrl = null;
				} else {
					// exitUrl is kept on this path, so exitApp can open it before quitting.
					nextState = -3;
				}
				break;
		}
		if (nextState == -3) {
			gameThread = null;
			exitApp();
		} else if (nextState != -1) {
			// The outgoing screen receives the unload message before screenState changes, and the
			// new screen then loads in changeScreen.
			dispatch(-2000000008, 0, null);
			System.gc();
			screenState = nextState;
			clearFlags();
			heldKeys = 0;
			changeScreen(false);
		}
	}

	/**
	 * The background path hands loading to a new thread and sets loading, which stops ticks and
	 * shows the loading box. The foreground path sends the queue, load and finish messages around
	 * ResourceCache.flush and drain, on the calling thread.
	 */
	private static void changeScreen(boolean inBackground) {
		if (inBackground) {
			setLoading(true);
			startLoadThread(2, null);
			return;
		} else {
			dispatch(-2000000005, 0, null);
			ResourceCache.flush();
			dispatch(-2000000006, 0, null);
			ResourceCache.drain();
			dispatch(-2000000007, 0, null);
			setLoading(false);
		}
	}

	/**
	 * Handles the queue phase for the scene controller. resourceIds is queued only once, because
	 * it is set to null afterwards.
	 */
	public static void queueGameAssets() {
		GameSceneController.handleMessage(-2000000005, 0, null);
		ResourceCache.queue(50332078);
		ResourceCache.queue(50332078);
		if (AppMain.resourceIds != null)
			for (int i = 0; i < AppMain.resourceIds.length; i++) {
				ResourceCache.queue(resourceIds[i]);
			}
		ResourceCache.queue(0);
		ResourceCache.queue(0);
		AppMain.resourceIds = null;
	}

	/**
	 * Load phase to pair with queueGameAssets: this runs after the flush, so the queued data can
	 * be read.
	 */
	public static void loadGameAssets() {
		GameSceneController.handleMessage(-2000000006, 0, null);
		whiteFont = new Font2(33554871, 50332078);
		try {
			highlightFont = new Font2(654180353, 50332078);
		} catch (RuntimeException hiddenTable) {
			// The type-6 glyph sheet is resolved through a hidden table: the highlight font keeps its system-font form.
		}
		// Loaded only on the first call, so later screen loads keep the same strings.
		if (titleText == null) {
			titleText = ResourceCache.loadString(0);
		}
		if (settingsText == null) {
			settingsText = ResourceCache.loadString(0);
		}
		Assets.iconSprite = ResourceFactory.fromBytes(ResourceCache.loadBytes(33554861));
		Assets.leftSoftKeyIcon = ResourceFactory.fromBytes(ResourceCache.loadBytes(33554854));
		Assets.rightSoftKeyIcon = ResourceFactory.fromBytes(ResourceCache.loadBytes(33554853));
	}

	public static void exitApp() {
		if (exitUrl != null) {
			GameScreen.openUrlAndExit(midlet, exitUrl);
		}
		midlet.notifyDestroyed();
	}

	/**
	 * A soft key matches both its code and that code's negation. For example, with plusKeyCode -6,
	 * both 6 and -6 select the plus-side command. The command is handled only when the label on
	 * its side is not blank.
	 */
	public static boolean handleKey(int keyCode) {
		Command command = null;
		if (keyCode == plusKeyCode || keyCode == -plusKeyCode) {
			command = GameScreen.softKeysSwapped ? minusCommand : plusCommand;
		} else if (keyCode == minusKeyCode || keyCode == -minusKeyCode) {
			command = GameScreen.softKeysSwapped ? plusCommand : minusCommand;
		} else if (keyCode == selectKeyCode) {
			command = minusCommand;
		}
		if ((command == minusCommand && !String.valueOf(rightSoftLabel).trim().equals(String.valueOf(emptyChars).trim()))
			|| (command == plusCommand && !String.valueOf(leftSoftLabel).trim().equals(String.valueOf(emptyChars).trim()))) {
			handleCommand(command);
			return true;
		} else {
			return false;
		}
	}

	public static void paint(Graphics g) {
		int barHeight;
		// Skips system-triggered repaints that were not requested by the loop or requestRepaint.
		if (!repaintPending)
			return;
		// Locking gameCanvas keeps drawing from running during a tick in runLoop.
		synchronized (gameCanvas) {
			try {
				Graphics targetGraphics = offscreenImage != null ? offscreenImage.getGraphics() : g;
				if (paused) {
					Hud.fill(targetGraphics, 0);
					targetGraphics.setColor(0xffffff);
					targetGraphics.drawString("PAUSED", canvasWidth/2, 0, Graphics.HCENTER | Graphics.TOP);
				} else if (loading) {
					String loadingText;
					switch (AppMain.loadType) {
						case 1:
							loadingText = "Connecting";
							break;
						case 2:
							loadingText = ResourceCache.loadString(570360072);
							break;
						default:
							loadingText = "Processing";
							break;
					}
					
					// Centres a 100 by 30 box. For example, a 240 by 320 canvas gives a box at 70,
					// 145.
					int rectX = (canvasWidth - 100) / 2;
		            int rectY = (canvasHeight - 30) / 2;
		            // setLoading resets loadingFrames, so the frame is drawn once per loading
		            // phase. Only the text is redrawn each pass, in a random colour.
		            if (AppMain.loadingFrames == 0) {
			            targetGraphics.setColor(0x000000);
			            targetGraphics.fillRoundRect(rectX, rectY, 100, 30, 5, 5);
			            targetGraphics.setColor(15906560);
			            targetGraphics.drawRoundRect(rectX, rectY, 100, 30, 5, 5);
			            targetGraphics.drawRoundRect(rectX+1, rectY+1, 100-2, 30-2, 5, 5);
			            loadingFrames++;
		            }
		            
					targetGraphics.setColor(GameUtils.nextRandom(0xffffff));
					targetGraphics.drawString(loadingText,
											  rectX + (100 - Font.getDefaultFont().stringWidth(loadingText))/2,
											  rectY + (30 - Font.getDefaultFont().getHeight())/2,
											  0x00);
				} else {
					if (needsRedraw) {
						Hud.resetClip(targetGraphics);
						Hud.fill(targetGraphics, 0);
						needsRedraw = false;
					}
					dispatch(-2000000010, 0, targetGraphics);
					// When pendingEvent is 3, the soft keys are drawn with no vertical offset.
					if (pendingEvent == 3) {
						drawSoftKeys(targetGraphics, 0);
						Hud.resetClip(targetGraphics);
					} else if (softKeyHeight > 0) {
						// Bar height is the larger of the left icon height and the font line
						// height. The offset is therefore 0 when softKeyHeight was worked out the
						// same way in setSoftKeyLabels.
						barHeight = Assets.leftSoftKeyIcon != null && Assets.leftSoftKeyIcon.height > highlightFont.lineHeight 
												? Assets.leftSoftKeyIcon.height : highlightFont.lineHeight;
						drawSoftKeys(targetGraphics, barHeight - softKeyHeight);
						Hud.resetClip(targetGraphics);
					}
				}
				Hud.resetClip(targetGraphics);
				DebugLog.paint(targetGraphics);
				if (offscreenImage != null)
					g.drawImage(offscreenImage, 0, 0, 0);
			} catch (Exception e) {
				e.printStackTrace();
				DebugLog.log("Ex in Control.paint() (trace=\"" + DebugLog.getTrace() + "" + e.toString(), true);
				// As in runLoop, a failure during paint stops the game loop.
				gameThread = null;
			}
		}
		// Cleared even after an exception, so a failed paint is not retried until the next
		// request.
		repaintPending = false;
	}

	/**
	 * Forces an immediate paint outside the loop's own timing.
	 */
	public static void requestRepaint() {
		repaintPending = true;
		gameCanvas.repaint();
		gameCanvas.serviceRepaints();
	}

	private static void setLoading(boolean isLoading) {
		loading = isLoading;
		// Restarting the count makes the next loading paint draw its box frame again.
		AppMain.loadingFrames = 0;
	}

	/**
	 * Clearing gameThread ends the running loop. Repeated calls do nothing while already paused.
	 */
	public static void pauseGame() {
		if (!paused) {
			EventQueue.stop();
			dispatch(-2000000001, 0, null);
			ResourceCache.setSuspended(true);
			clearHeldKeys();
			gameThread = null;
			paused = true;
		}
	}

	public static void resumeGame() {
		// Set even when the game was not paused.
		ListPanel.visible = true;
		if (paused) {
			paused = false;
			ResourceCache.setSuspended(false);
			dispatch(-2000000002, 0, null);
			// Starts a new loop thread, because pauseGame caused the old one to stop.
			startGameThread();
		}
	}

	public static boolean isKeyHeld(int flag) {
		// True only when every bit of flag is held, so a flag of 0 is always true.
		if ((heldKeys & flag) == flag)
			return true;
		else
			return false;
	}

	public static boolean hasActiveFlag(int flag) {
		if ((activeFlags & flag) == flag)
			return true;
		else
			return false;
	}

	/**
	 * Reads and clears the bits in one call, so each command is seen once.
	 */
	public static boolean consumeFlag(int flag) {
		boolean has = hasActiveFlag(flag);
		activeFlags &= ~flag;
		return has;
	}

	public static void setFlag(int flag) {
		activeFlags |= flag;
	}

	public static void clearFlags() {
		activeFlags = 0;
	}

	public static void addHeldKeys(int keys) {
		// 0x400000 and 0x200000 are the same bits handleCommand sets, so these two exact values
		// are never stored as held keys. Values that combine them with other bits are still
		// stored.
		if (keys != 0x400000 && keys != 0x200000)
			heldKeys |= keys;
	}

	public static void clearHeldKeys() {
		heldKeys = 0;
	}

	public static void handleCommand(Command cmd) {
		if (cmd == null) {
			return;
		}
		// The priority, not the object, decides the flag. Any priority other than the two soft-key
		// priorities is ignored.
		int priority = cmd.getPriority();
		int flag = 0;
		if (priority == plusPriority) {
			flag = 4194304;
		} else if (priority == minusPriority) {
			flag = 2097152;
		} else {
			return;
		}
		setFlag(flag);
	}

	private static void drawSoftKeys(Graphics g, int yOffset) {
		if (Assets.leftSoftKeyIcon != null && Assets.rightSoftKeyIcon != null) {
			// Icons are placed at the bottom corners of the current clip, not of the canvas.
			int bottomY = g.getClipY() + g.getClipHeight();
			int leftX = g.getClipX();
			int rightX = leftX + g.getClipWidth();
			Sprite leftIcon = null;
			Sprite rightIcon = null;
			if (GameScreen.softKeysSwapped) {
				// A side gets an icon only if its label is not the emptyChars sentinel. With
				// swapped keys, each icon appears on the other side.
				if (rightSoftLabel != emptyChars) {
					leftIcon = Assets.rightSoftKeyIcon;
				}
				if (leftSoftLabel != emptyChars) {
					rightIcon = Assets.leftSoftKeyIcon;
				}
			} else {
				if (rightSoftLabel != emptyChars) {
					rightIcon = Assets.rightSoftKeyIcon;
				}
				if (leftSoftLabel != emptyChars) {
					leftIcon = Assets.leftSoftKeyIcon;
				}
			}
			if (leftIcon != null) {
				leftIcon.draw(g, leftX + 3, bottomY - 2 + yOffset, Graphics.BOTTOM | Graphics.LEFT);
			}
			if (rightIcon != null) {
				// The anchor is LEFT, so the icon width is subtracted to keep it 5 pixels from the
				// right edge.
				rightIcon.draw(g, rightX - 5 - rightIcon.width, bottomY - 2 + yOffset, Graphics.BOTTOM | Graphics.LEFT);
			}
			return;
		}
		// No soft key icons: draw the labels as text
		Font2 font = highlightFont;
		int height = font.lineHeight;
		char[] leftText = GameScreen.softKeysSwapped ? rightSoftLabel : leftSoftLabel;
		if (leftText != emptyChars) {
			g.setColor(0);
			// A black box just wider than the label sits under white text at the bottom-left of
			// the canvas.
			g.fillRect(0, canvasHeight - height + yOffset, highlightFont.charsWidth(leftText) + 2, height);
			g.setColor(16777215);
			font.drawChars(g, leftText, 2, canvasHeight + yOffset, Graphics.BOTTOM | Graphics.LEFT);
		}
		char[] rightText = GameScreen.softKeysSwapped ? leftSoftLabel : rightSoftLabel;
		if (rightText != emptyChars) {
			g.setColor(0);
			int width = font.charsWidth(rightText) + 2;
			g.fillRect(canvasWidth - width, canvasHeight - height + yOffset, canvasWidth, height);
			g.setColor(16777215);
			font.drawChars(g, rightText, canvasWidth, canvasHeight + yOffset, Graphics.BOTTOM | Graphics.RIGHT);
		}
	}

	/**
	 * Bits 1 and 4 choose the left label, and bits 2, 8, 16 and 32 choose the right. For example,
	 * flags 0x09 give confirm on the left and select on the right. Setting two bits on one side,
	 * such as 0x18, matches no case and leaves that side empty.
	 */
	public static void setSoftKeyLabels(int flags) {
		char[] left;
		char[] right;
		switch (flags & 0x05) {
		case 1:
			left = labelConfirm;
			break;
		case 4:
			left = labelPlus;
			break;
		default:
			left = emptyChars;
		}
		leftSoftLabel = left;
		switch (flags & 0x3a) {
		case 8:
			right = labelSelect;
			break;
		case 16:
			right = labelBack;
			break;
		case 32:
			right = labelDelete;
			break;
		case 2:
			right = labelMinus;
			break;
		default:
			right = emptyChars;
		}
		rightSoftLabel = right;
		// Bar height is the larger of the font line height and the left icon height. paint uses it
		// to offset the soft keys.
		softKeyHeight = highlightFont.lineHeight;
		if (Assets.leftSoftKeyIcon != null && Assets.leftSoftKeyIcon.height > softKeyHeight)
			softKeyHeight = Assets.leftSoftKeyIcon.height;
	}

	public static Thread startLoadThread(int type, Object[] args) {
		// Stored before the thread starts, so the midlet's run method and the loading text in
		// paint can read it.
		loadType = type;
		Thread t = new Thread(midlet);
		t.start();
		return t;
	}

	/**
	 * With the limit on, the count is read from the first byte of record 2, and it starts at
	 * maxLives when there is no record yet.
	 */
	public static boolean hasLives() {
		if (maxLives <= 0) {
			return true;
		}
		if (ImageCache.exists(2)) {
			lives = ImageCache.read(2, 1)[0];
		} else {
			lives = maxLives;
		}
		if (lives > 0) {
			return true;
		}
		return false;
	}

	public static void loseLife() {
		if (maxLives <= 0) {
			return;
		}
		// Relies on lives having been set by an earlier hasLives call. The count is stored back as
		// a single byte in record 2.
		lives -= 1;
		ImageCache.write(2, 1, new byte[] {(byte) lives});
	}
}
