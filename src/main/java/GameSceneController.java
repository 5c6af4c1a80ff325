/*
 * Runs the menu shell around a card game: handleMessage takes lifecycle and frame messages,
 * loading every label and three sprites once, creating the navigation stacks and a pool of boxed
 * Integers, painting, and ticking. showScreen sets up ListPanel or DialogBox for a scene id and
 * records that id in AppMain.pendingEvent. updateState reads the id on each tick, consumes input
 * flags, updates Profile and the table choices, and passes the next scene id back to showScreen.
 * sceneStack and valueStack are pushed and popped as pairs, so scene id 8 can restore an earlier
 * scene together with its highlighted row. Message -2000000004 must arrive before any scene is
 * shown, and the loading message must arrive before scenes that read the labels.
 */
import java.io.IOException;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Every member is static, so all callers share one set of scene, selection and label state.
 */
public final class GameSceneController {

    // members
    private static boolean showBonus = false;
    /**
     * Main menu row saved when the chosen item matches no other label. The shell scene re-pushes
     * it under pendingAction 2, so the next scene 8 restores that highlight.
     */
    private static int savedSelection;
    /**
     * Copied from AppMain.regionText so scene 0 can match it by equals. When non-null and
     * upsellMode is above 0 it appears in the menu: first in demo mode, just before the exit item
     * otherwise.
     */
    public static String resumeText;
    /**
     * Loaded only when AppMain.demoUrl is set and demoLevel is 2.
     */
    public static String demoLabel;
    /**
     * Main menu entry that opens scene 13. It is left out of the menu in demo mode.
     */
    private static String careerLabel;
    /**
     * Loaded from a different resource in demo mode. It opens scene 14, or scene 38 or 36 in demo
     * mode.
     */
    private static String playLabel;
    /**
     * Added to the main menu only while AppMain.soundOn is false. It opens scene 5.
     */
    private static String soundLabel;
    /**
     * Shown only outside demo mode. It opens the confirmation scene 15.
     */
    private static String resetLabel;
    private static String aboutLabel;
    /**
     * No branch in updateState compares against it, so choosing it takes the final else branch,
     * which saves the row and requests scene -2000000000.
     */
    private static String exitLabel;
    public static String helpLabel;
    /**
     * First row of the career list on scene 13. It opens the table chooser, scene 16.
     */
    private static String tablesLabel;
    /**
     * Second career row. It opens scene 18, which fills statsFormat.
     */
    private static String statsLabel;
    private static String secondGameTypeText;
    private static String firstGameTypeText;
    private static String thirdGameTypeText;
    /**
     * Three names, indexed by gameTypeIndex, used in the option rows, the blinds line and the
     * tournament-won text.
     */
    private static String[] gameTypeNames;
    /**
     * Title of the reset confirmation, scene 15.
     */
    private static String promptText;
    /**
     * Body of scene 47, shown after a confirmed profile reset.
     */
    private static String resetDoneText;
    /**
     * Prefix for the chip count header used by scenes 13, 16 and 18.
     */
    private static String chipsPrefix;
    /**
     * Wrapped and painted on scene 16 when bit 1 of Profile.flags is set.
     */
    private static String tournamentText;
    /**
     * Painted under tournamentText on scene 16, starting at four sixths of the canvas height.
     */
    private static String tournamentHintText;
    /**
     * Read once by shell scene 2000000001 and then cleared. 1 shows scene 2 with main menu row 0
     * underneath, 2 returns to savedSelection, and any other value goes to the main menu.
     */
    private static int pendingAction = 0;
    /**
     * Set only at the end of the loading message. It stops strings and sprites from loading twice
     * and stops resources from being queued once loading is done.
     */
    public static boolean initialized = false;
    /**
     * Ids of scenes the player confirmed out of, kept in step with valueStack. Scene 21 reads its
     * top without popping it.
     */
    private static Stack sceneStack;
    /**
     * Selected row for each entry of sceneStack. Scene 8 pops it to restore the highlight.
     */
    private static Stack valueStack;
    /**
     * Integers 0 to 49 shared by every push, so pushIndices needs both the scene id and the row to
     * be below 50.
     */
    private static Integer[] intPool;
    /**
     * Drawn centred in the title bar by paintScene. showScreen resets it to an empty string each
     * time.
     */
    public static String currentTitle;
    public static String[] menuItems;
    public static String[] careerItems;
    /**
     * Two rows of scene 14: the opponent name between angle brackets, and the current game type
     * option.
     */
    public static String[] selectionLabels;
    /**
     * Two rows of scene 16: game type option and bet option.
     */
    private static String[] statusLabels;
    /**
     * Position in TableData.orderTable[0], changed with left and right on scene 14. showScreen
     * resets it to 0 each time scene 14 opens.
     */
    private static int opponentIndex = 0;
    /**
     * One entry per game type name, built from the same format string.
     */
    private static String[] gameTypeOptions;
    /**
     * Shared by scenes 14, 16 and 21 and passed to Game.setup as the game type.
     */
    public static int gameTypeIndex = 0;
    /**
     * Four entries: the first three fill one format with 1, 2 and 3, and the last is a separate
     * string.
     */
    private static String[] betOptions;
    /**
     * Selects the table as 1 + betIndex, plus a round offset when a game starts.
     */
    public static int betIndex = 0;
    /**
     * Drawn at 0,0 before every painted scene. If it is null, paintScene uses Hud.fill.
     */
    public static Sprite backdrop;
    /**
     * Its height feeds the layout in showScreen and paintScene, so it must be loaded before any
     * scene is shown.
     */
    private static Sprite titleBar;
    public static Sprite selector;

    // texts
    private static String blindsFormat;
    /**
     * Used instead of blindsFormat on scene 16 for tables above 3. Both take the small blind, the
     * big blind and the game type name.
     */
    private static String tournamentBlindsFormat;
    /**
     * Filled with the table cost to make the second line of scene 16.
     */
    private static String buyInFormat;
    /**
     * Wrapped to three quarters of the canvas width and painted on scene 15.
     */
    private static String resetBodyText;
    /**
     * Second line of scene 16 when table 1 + betIndex is above Profile.betLimit.
     */
    private static String lockedText;
    /**
     * Filled with eleven values on scene 18.
     */
    private static String statsFormat;
    /**
     * Format 570360168 with %0S replaced. It titles the tournament result texts on scene 21.
     */
    private static String tournamentResultTitle;
    private static String gameResultTitle;
    private static String messagePrefix;
    /**
     * Joins an amount text with one of the lost-round texts.
     */
    private static String messageTemplate;
    private static String lostRound1Text;
    private static String lostRound2Text;
    private static String lostRound3Text;
    /**
     * %0S is replaced by round2Name or round3Name when scene 21 reports a round passed.
     */
    private static String nextRoundFormat;
    private static String round2Name;
    /**
     * Chosen over round2Name whenever bit 4 of Profile.flags is set.
     */
    private static String round3Name;
    private static String tournamentWonFormat;
    private static String winAmountFormat;
    private static String winText;
    private static String loseText;
    private static String rebuyTitle;
    /**
     * %0S is replaced by the fixed rebuy amount 4500 on scenes 22 and 46.
     */
    private static String rebuyAmountFormat;

    /**
     * Dispatches lifecycle and frame messages by id and returns true only for -2000000004, the
     * message that creates the stacks.
     */
    public static boolean handleMessage(int msgId, int data, Object arg) {
        boolean retVal = false;
        switch (msgId) {
            case -2000000010:
                // The paint message carries the Graphics in arg.
                paintScene((Graphics) arg);
                break;
            case -2000000009:
                // The tick message runs one input and navigation step.
                updateState();
                break;
            case -2000000007:
                // Both stacks are emptied together so they stay paired. The shell id 2000000001 is
                // then recorded, and its tick loads the profile.
                sceneStack.removeAllElements();
                valueStack.removeAllElements();
                showScreen(2000000001);
                break;
            case -2000000006:
                // Repeated loading messages do nothing once the strings and sprites are in place.
                if (!initialized) {
                    // set strings
                    DialogBox.closeLabel = ResourceCache.loadString(570360068);
                    DialogBox.menuHelp = ResourceCache.loadString(570360206);
                    DialogBox.menuRules = ResourceCache.loadString(570360207);
                    DialogBox.menuAbout = ResourceCache.loadString(570360211);
                    DialogBox.menuStats = ResourceCache.loadString(570360208);
                    DialogBox.menuTips = ResourceCache.loadString(570360209);
                    DialogBox.menuCredits = ResourceCache.loadString(570360210);
                    DialogBox.helpPage = ResourceCache.loadString(570360212);
                    DialogBox.rulesPage = ResourceCache.loadString(570360213);
                    DialogBox.tipsPage = ResourceCache.loadString(570360215);
                    DialogBox.creditsPage = ResourceCache.loadString(570360216);
                    DialogBox.statsPage = ResourceCache.loadString(570360214);
                    DialogBox.aboutText = ResourceCache.loadString(570360217);
                    System.out.println("ViewUtil.textHelpAboutWSOP: " + DialogBox.aboutText);

                    // The help dialog lists its items in this order.
                    DialogBox.items = new String[] {DialogBox.menuHelp, DialogBox.menuRules, DialogBox.menuAbout,
                            DialogBox.menuStats, DialogBox.menuTips, DialogBox.menuCredits};

                    AppMain.versionText = ResourceCache.loadString(570360189);
                    AppMain.regionText = ResourceCache.loadString(570360189);

                    // upsellMode 2 with an upsell URL puts the soft key label into the text,
                    // picked by GameScreen.softKeysSwapped. Mode 1 uses a fixed string, and any
                    // other mode leaves settingsText unchanged.
                    if (AppMain.upSellUrl != null && AppMain.upsellMode == 2) {
                        String tmp = StringUtil.substituteArgs(ResourceCache.loadString(570360190), new String[] {
                                ResourceCache.loadString(GameScreen.softKeysSwapped ? 570360193 : 570360192)});
                        AppMain.settingsText = tmp;
                    } else if (AppMain.upsellMode == 1) {
                        String tmp = ResourceCache.loadString(570360191);
                        AppMain.settingsText = tmp;
                    }

                    // resumeText is set before the menu is built, because the menu checks it for
                    // null.
                    resumeText = AppMain.regionText;

                    // demoLabel and the two-part message exist only with a demo URL and demoLevel
                    // 2. demoLevel 1 gets a single fixed message.
                    if (AppMain.demoUrl != null && AppMain.demoLevel == 2) {
                        demoLabel = ResourceCache.loadString(570360195);
                        String tmp = StringUtil.substituteArgs(ResourceCache.loadString(570360199), new String[] {
                                ResourceCache.loadString(GameScreen.softKeysSwapped ? 570360193 : 570360192)});
                        AppMain.messageText = tmp;
                    } else if (AppMain.demoLevel == 1) {
                        String tmp = ResourceCache.loadString(570360198);
                        AppMain.messageText = tmp;
                    }

                    // %U becomes the demo timeout in whole seconds. Example: 30000 ms gives "30",
                    // and 1500 ms gives "1".
                    AppMain.helpText = StringUtil.replaceAll(ResourceCache.loadString(570360200), "%U",
                            "" + (AppMain.demoTimeout / 1000));
                    ResourceCache.loadString(570360194);
                    AppMain.labelText = ResourceCache.loadString(570360196);
                    AppMain.statusText = ResourceCache.loadString(570360197);

                    if (AppMain.demoUrl != null && AppMain.demoLevel == 2) {
                        String tmp = StringUtil.substituteArgs(ResourceCache.loadString(570360199), new String[] {
                                ResourceCache.loadString(GameScreen.softKeysSwapped ? 570360193 : 570360192)});
                        AppMain.messageText = tmp;
                    } else if (AppMain.demoLevel == 1) {
                        String tmp = ResourceCache.loadString(570360198);
                        AppMain.messageText = tmp;
                    }

                    // retrieve main menu strings
                    careerLabel = ResourceCache.loadString(570360073);
                    // In demo mode the play entry takes the same resource as AppMain.labelText.
                    playLabel = ResourceCache.loadString(AppMain.demoMode ? 570360196 : 570360074);
                    soundLabel = ResourceCache.loadString(570360083);
                    helpLabel = ResourceCache.loadString(570360076);
                    resetLabel = ResourceCache.loadString(570360075);
                    aboutLabel = ResourceCache.loadString(570360084);
                    exitLabel = ResourceCache.loadString(570360085);

                    // build menu items array based on current upsell mode
                    Vector combinedItems = new Vector(10);

                    // The order of additions is the on-screen row order. updateState matches rows
                    // by text, so reordering them changes only the layout.
                    if (resumeText != null && AppMain.upsellMode > 0 && AppMain.demoMode) {
                        combinedItems.addElement(resumeText);
                    }

                    // In demo mode this entry is added whenever demoLevel is 2, without checking
                    // demoUrl.
                    if (AppMain.demoMode && AppMain.demoLevel == 2) {
                        combinedItems.addElement(demoLabel);
                    }

                    if (!AppMain.demoMode) {
                        combinedItems.addElement(careerLabel);
                    }
                    combinedItems.addElement(playLabel);

                    if (!AppMain.soundOn) {
                        combinedItems.addElement(soundLabel);
                    }

                    if (!AppMain.demoMode) {
                        combinedItems.addElement(resetLabel);
                    }

                    combinedItems.addElement(helpLabel);
                    combinedItems.addElement(aboutLabel);

                    // Only one of the two resume checks can hold, because they test opposite
                    // values of demoMode.
                    if (resumeText != null && AppMain.upsellMode > 0 && !AppMain.demoMode) {
                        combinedItems.addElement(resumeText);
                    }

                    combinedItems.addElement(exitLabel);
                    // menuItems is built once. Changes to soundOn or upsellMode after loading do
                    // not change it.
                    menuItems = StringUtil.toArray(combinedItems);

                    // game
                    gameTypeNames = new String[] {
                        ResourceCache.loadString(570360080),
                        ResourceCache.loadString(570360079),
                        ResourceCache.loadString(570360081)
                    };

                    // prepare menu items for game options
                    firstGameTypeText = StringUtil.replaceAll(ResourceCache.loadString(570360078), "%0S", gameTypeNames[0]);
                    // Each option is the shared format with %0S replaced by its name, so the three
                    // differ only in that name.
                    secondGameTypeText = StringUtil.replaceAll(ResourceCache.loadString(570360078), "%0S", gameTypeNames[1]);
                    thirdGameTypeText = StringUtil.replaceAll(ResourceCache.loadString(570360078), "%0S", gameTypeNames[2]);
                    gameTypeOptions = new String[] {firstGameTypeText, secondGameTypeText, thirdGameTypeText};

                    // gameTypeIndex must be 0..2 here. Scene 14 sets it back to 0 when shown.
                    selectionLabels = new String[] {"", gameTypeOptions[gameTypeIndex]};

                    // The career list has exactly these two rows, matched by text on scene 13.
                    tablesLabel = ResourceCache.loadString(570360096);
                    statsLabel = ResourceCache.loadString(570360097);
                    careerItems = new String[] {tablesLabel, statsLabel};

                    // The bet rows are the same format filled with 1, 2 and 3, followed by a
                    // fourth separate string.
                    betOptions = new String[] {
                            StringUtil.substituteArgs(ResourceCache.loadString(570360106), new String[] {"1"}),
                            StringUtil.substituteArgs(ResourceCache.loadString(570360106), new String[] {"2"}),
                            StringUtil.substituteArgs(ResourceCache.loadString(570360106), new String[] {"3"}),
                            ResourceCache.loadString(570360107)};

                    // statusLabels mirrors gameTypeIndex and betIndex. Every code path that changes
                    // either index rewrites the matching slot.
                    statusLabels = new String[] {gameTypeOptions[gameTypeIndex], betOptions[betIndex]};

                    // These texts are read by showScreen and paintScene, so loading must finish
                    // before those scenes appear.
                    promptText = ResourceCache.loadString(570360099);
                    resetDoneText = ResourceCache.loadString(570360100);
                    chipsPrefix = ResourceCache.loadString(570360102);
                    tournamentText = ResourceCache.loadString(570360103);
                    tournamentHintText = ResourceCache.loadString(570360104);
                    blindsFormat = ResourceCache.loadString(570360109);
                    tournamentBlindsFormat = ResourceCache.loadString(570360110);
                    buyInFormat = ResourceCache.loadString(570360111);
                    resetBodyText = ResourceCache.loadString(570360108);
                    lockedText = ResourceCache.loadString(570360077);
                    statsFormat = ResourceCache.loadString(570360105);

                    // holds processed result titles
                    tournamentResultTitle = StringUtil.replaceAll(ResourceCache.loadString(570360168), "%0S",
                            ResourceCache.loadString(570360166));
                    // Both result titles share one format and differ only in the string that
                    // replaces %0S.
                    gameResultTitle = StringUtil.replaceAll(ResourceCache.loadString(570360168), "%0S",
                            ResourceCache.loadString(570360167));

                    // holds various strings used in game readouts and messages
                    messagePrefix = ResourceCache.loadString(570360169);
                    messageTemplate = ResourceCache.loadString(570360170);
                    lostRound1Text = ResourceCache.loadString(570360171);
                    lostRound2Text = ResourceCache.loadString(570360172);
                    lostRound3Text = ResourceCache.loadString(570360173);
                    nextRoundFormat = ResourceCache.loadString(570360174);
                    round2Name = ResourceCache.loadString(570360175);
                    round3Name = ResourceCache.loadString(570360176);
                    tournamentWonFormat = ResourceCache.loadString(570360177);
                    winAmountFormat = ResourceCache.loadString(570360178);
                    winText = ResourceCache.loadString(570360179);
                    loseText = ResourceCache.loadString(570360180);
                    rebuyTitle = ResourceCache.loadString(570360181);
                    rebuyAmountFormat = ResourceCache.loadString(570360182);

                    // GameFlow.overlayText takes resource 0 here.
                    GameFlow.overlayText = ResourceCache.loadString(0);
                    // Card tables are prepared once, together with the strings.
                    CardTables.init();

                    // load and init views
                    backdrop = ResourceFactory.fromBytes(ResourceCache.loadBytes(33554850));
                    // Each byte block is released as soon as its sprite is built from it.
                    ResourceCache.release(33554850);

                    titleBar = ResourceFactory.fromBytes(ResourceCache.loadBytes(33554851));
                    ResourceCache.release(33554851);

                    selector = ResourceFactory.fromBytes(ResourceCache.loadBytes(33554852));
                    ResourceCache.release(33554852);

                    // The flag is set only after every string and sprite has loaded.
                    initialized = true;

                    // The cache is cleared once everything needed has been copied into fields.
                    ResourceCache.clear();
                }
                break;
            case -2000000005:
                // queue the screen resources before the strings are loaded
                if (!initialized) {
                    // Before loading, the screen resources are queued so the load step can read
                    // them.
                    ResourceCache.queue(621674994);
                }
                break;
            case -2000000004:
                // Fresh stacks drop any earlier navigation history.
                sceneStack = new Stack();
                valueStack = new Stack();

                // The pool is built only once, even if this message arrives again.
                if (intPool == null) {
                    intPool = new Integer[50];

                    for (int i = 0; i < intPool.length; i++) {
                        // Entry i holds the value i, so intPool[sceneId] boxes the scene id
                        // without allocating.
                        intPool[i] = new Integer(i);
                    }
                }

                retVal = true;
                break;
            default:
                break;
        }
        return retVal;
    }

    /**
     * The shell scene reads the stored action on its next tick and then resets it to 0.
     */
    public static void setPendingAction(final int action) {
        pendingAction = action;
    }

    // scenes
    public static void showScreen(int sceneId) {
        // showScreen sets up the panel for sceneId, restores a popped row for id 8, sets the soft
        // keys and records the shown id in AppMain.pendingEvent. selected is the row to highlight
        // and defaults to 0.
        int selected = 0;
        currentTitle = "";
        // Value passed to AppMain.setSoftKeyLabels. 2 is ORed in below when sceneStack has
        // entries.
        int keys = 0;

        // vertical middle of the area between the title bar and the HUD
        int midy = (AppMain.canvasHeight + titleBar.height - Assets.leftSoftKeyIcon.height) >> 1;

        // showBonus is cleared here, so the icon appears only when scene 21 takes its
        // tournament-won branch.
        ListPanel.visible = true;
        showBonus = false;

        // handle some special cases explicitly
        if (sceneId == 0) {
            // Opening the main menu clears all history.
            clearStacks();
        } else if (sceneId == 8) {
            // Id 8 means go back: the popped scene id replaces sceneId and the popped row becomes
            // the highlight, so no case handles 8 itself.
            sceneId = popSceneId();
            selected = popValue();
        }
        // Built for every scene but used only by scenes 13, 16 and 18. Example: a prefix "Chips: "
        // and 4500 chips give "Chips: 4500".
        String header = chipsPrefix + new Integer(Profile.chips).toString();

        AppMain.needsRedraw = true;

        switch (sceneId) {
            case 0:
                // The main menu is centred on the whole canvas rather than on midy.
                ListPanel.showItems(menuItems, AppMain.whiteFont, AppMain.highlightFont, "", "", titleBar, 7);
                ListPanel.open(AppMain.canvasWidth / 2, AppMain.canvasHeight / 2, 0, AppMain.canvasHeight, 432, 0);
                keys = 3;
                break;
            case 2:
                drawList(SettingsIO.getNames(), SettingsIO.getScores());
                break;
            case 5:
                currentTitle = soundLabel;
                DialogBox.show(1, null, null);
                keys = 4;
                break;
            case 6:
                currentTitle = helpLabel;
                DialogBox.show(0, null, "");
                // midy centres the list between the title bar and the soft key icon. Example:
                // canvas height 320, bar height 40 and icon height 20 give (320 + 40 - 20) >> 1 =
                // 170.
                ListPanel.open(AppMain.canvasWidth / 2, midy, 0, 0, 432, 0);
                keys = 1;
                break;
            case 13:
                currentTitle = careerLabel;
                // The career list shows the chip header above its two rows.
                ListPanel.showItems(careerItems, AppMain.whiteFont, AppMain.highlightFont, header, "", selector, 0);
                ListPanel.open(AppMain.canvasWidth / 2, midy, 0, 0, 432, 0);
                keys = 1;
                break;
            case 14:
                // + binds tighter than >>, so this adds (height + 15) / 2. Example: a 50 pixel
                // portrait moves the menu down by 32.
                midy += Assets.portraits[0].height + 15 >> 1;
                // Both indices are reset on every visit, so scene 14 always opens on the first
                // opponent and the first game type.
                opponentIndex = 0;
                gameTypeIndex = 0;
                selectionLabels[1] = gameTypeOptions[gameTypeIndex];
                // Row 0 shows the seat name of orderTable[0][0] between angle brackets, the form
                // that left and right keep.
                selectionLabels[0] = "< " + TableData.seatNames[TableData.orderTable[0][0]] + " >";
                currentTitle = playLabel;
                ListPanel.showItems(selectionLabels, AppMain.whiteFont, AppMain.highlightFont, null, null, selector, 0);
                ListPanel.open(AppMain.canvasWidth / 2, midy, 0, 0, 432, 0);
                keys = 1;
                break;
            case 15:
                currentTitle = promptText;
                DialogBox.show(2, null, null);
                // The reset prompt opens with row 1 highlighted.
                selected++;
                keys = 1;
                break;
            case 16:
                // With bit 1 of Profile.flags clear, scene 16 is the table chooser. With it set, a
                // dialog is shown and paintScene draws the tournament texts.
                if ((Profile.flags & 1) != 1) {
                    currentTitle = tablesLabel;
                    // Scene 14 may have changed gameTypeIndex, so slot 0 is refreshed before the
                    // list is shown.
                    statusLabels[0] = gameTypeOptions[gameTypeIndex];
                    ListPanel.showItems(statusLabels, AppMain.whiteFont, AppMain.highlightFont, header, "", selector, 0);
                    ListPanel.open(AppMain.canvasWidth / 2, midy, 0, 0, 432, 0);
                    keys = 1;
                    break;
                }
                DialogBox.show(2, null, null);
                keys = 1;
                // The dialog title is the round-two name, or the round-three name when bit 4 is
                // also set.
                currentTitle = round2Name;
                if ((Profile.flags & 4) == 4) {
                    currentTitle = round3Name;
                }
                break;
            case 17: {
                // The about text joins a fixed heading, the MIDlet version and three loaded lines,
                // with the third line placed before the second.
                String line1 = ResourceCache.loadString(570360088);
                String line2 = ResourceCache.loadString(570360089);
                String line3 = ResourceCache.loadString(570360090);
                String prefix = "";
                // Any demoLevel above 0 adds the demo prefix.
                if (AppMain.demoLevel > 0) {
                    prefix = "DEMO ";
                }
                String about = prefix + "WSOP Pro Challenge".toUpperCase() + "\nv" + AppMain.midletVersion + "\n"
                        + "Northbay Games".toUpperCase() + "\n\n" + line1 + "\n\n" + line3 + "\n\n" + line2;
                currentTitle = aboutLabel;
                ListPanel.showTitled(about, AppMain.whiteFont, null, null, Graphics.TOP | Graphics.LEFT);
                ListPanel.open(AppMain.canvasWidth / 2, AppMain.canvasHeight / 6, AppMain.canvasWidth * 9 / 10,
                        AppMain.canvasHeight * 3 / 4, 20, 0);
                break;
            }
            case 18: {
                // The eleven values must match the placeholders of statsFormat in order. The
                // header comes first, and Profile.wins appears in two places.
                String[] values = {header, new Integer(Profile.playerWins).toString(),
                        new Integer(Profile.opponentWins).toString(), new Integer(Profile.wins).toString(),
                        new Integer(Profile.playerRunoffWins).toString(), new Integer(Profile.opponentRunoffWins).toString(),
                        new Integer(Profile.wins).toString(), new Integer(Profile.getTournamentWins()).toString(),
                        new Integer(Profile.getTournamentLosses()).toString(), new Integer(Profile.bestScore).toString(),
                        new Integer(Profile.rebuys).toString()};
                String stats = StringUtil.substituteArgs(statsFormat, values);
                currentTitle = statsLabel;
                ListPanel.showTitled(stats, AppMain.highlightFont, null, null, Graphics.TOP | Graphics.LEFT);
                ListPanel.open(AppMain.canvasWidth / 2, AppMain.canvasHeight / 6, AppMain.canvasWidth * 9 / 10,
                        AppMain.canvasHeight * 3 / 4, 20, 0);
                break;
            }
            case 20:
                // updateState shows this scene when the chips are below the cost of the chosen
                // table.
                ListPanel.showTitled(ResourceCache.loadString(570360160), AppMain.highlightFont, null, null, Graphics.TOP | Graphics.LEFT);
                ListPanel.open(AppMain.canvasWidth / 2, midy, AppMain.canvasWidth * 2 / 3, 0, 176, 0);
                break;
            case 21: {
                String text;
                // The top of sceneStack stays in place. An entry of 14 means the game started from
                // scene 14, so only a win or lose text is shown.
                if (((Integer) sceneStack.lastElement()).intValue() == 14) {
                    currentTitle = gameResultTitle;
                    text = winText;
                    if (!Profile.lastWon) {
                        text = loseText;
                    }
                    ListPanel.showTitled(text, AppMain.highlightFont, null, null, Graphics.TOP | Graphics.HCENTER);
                } else if ((Profile.flags & 1) == 1) {
                    String blind = round2Name;
                    if ((Profile.flags & 4) == 4) {
                        blind = round3Name;
                    }
                    ListPanel.showTitled(StringUtil.replaceAll(nextRoundFormat, "%0S", blind), AppMain.highlightFont, null, null, Graphics.TOP | Graphics.HCENTER);
                    currentTitle = tournamentResultTitle;
                } else {
                    // With bit 1 clear, flags above 1 end a tournament. The flags and both
                    // remembered opponents are cleared and committed after the text is chosen.
                    if (Profile.flags > 1) {
                        String amountText = StringUtil.substituteArgs(messagePrefix,
                                new String[] {new Integer(Profile.lastDelta).toString()});
                        if ((Profile.flags & 4) == 4) {
                            text = StringUtil.substituteArgs(messageTemplate, new String[] {amountText, lostRound3Text});
                        } else if ((Profile.flags & 2) == 2) {
                            text = StringUtil.substituteArgs(messageTemplate, new String[] {amountText, lostRound2Text});
                        } else {
                            // Here flags is above 1 with neither bit 4 nor bit 2 set. The bonus
                            // icon is drawn, and the text moves down by half the icon height.
                            text = StringUtil.substituteArgs(tournamentWonFormat, new String[] {amountText, gameTypeNames[gameTypeIndex]});
                            showBonus = true;
                            midy += Assets.iconSprite.height >> 1;
                        }
                        Profile.flags = 0;
                        Profile.lastOpponent = -1;
                        Profile.previousOpponent = -1;
                        Profile.commit();
                        currentTitle = tournamentResultTitle;
                    } else if (Profile.lastDelta > 0) {
                        String amountText = StringUtil.substituteArgs(winAmountFormat,
                                new String[] {new Integer(Profile.lastDelta).toString()});
                        betIndex++;
                        statusLabels[1] = betOptions[betIndex];
                        text = amountText + winText;
                        currentTitle = gameResultTitle;
                    } else {
                        String amountText = StringUtil.substituteArgs(messagePrefix, new String[] {"0"});
                        currentTitle = gameResultTitle;
                        text = amountText + loseText;
                        // A lastDelta of exactly 0 uses the message template with the none text.
                        // A negative one keeps the lose text.
                        if (Profile.lastDelta == 0) {
                            currentTitle = tournamentResultTitle;
                            text = StringUtil.substituteArgs(messageTemplate, new String[] {amountText, lostRound1Text});
                        }
                    }
                    ListPanel.showTitled(text, AppMain.highlightFont, null, null, Graphics.TOP | Graphics.HCENTER);
                }
                // Scene 21 returns early. It sets soft keys 1 itself and skips the highlight reset
                // and the back-key bit.
                ListPanel.open(AppMain.canvasWidth / 2, midy, 0, 0, 432, 0);
                AppMain.setSoftKeyLabels(1);
                AppMain.pendingEvent = sceneId;
                AppMain.clearFlags();
                return;
            }
            case 22:
                // rebuy
                currentTitle = rebuyTitle;
                // The rebuy sets the chips to 4500 rather than adding, counts the rebuy and
                // commits it.
                Profile.chips = 4500;
                Profile.rebuys++;
                Profile.commit();
                ListPanel.showTitled(StringUtil.replaceAll(rebuyAmountFormat, "%0S", new Integer(4500).toString()),
                        AppMain.highlightFont, null, null, Graphics.TOP | Graphics.HCENTER);
                AppMain.setSoftKeyLabels(1);
                ListPanel.open(AppMain.canvasWidth / 2, midy, 0, 0, 432, 0);
                AppMain.pendingEvent = sceneId;
                AppMain.clearFlags();
                return;
            // The switch has already picked this case, so the remapped id 40 or 41 is shown by a
            // second call, which opens its message box and sets its soft keys.
            case 36:
                // demoLevel 2 leads to the message with three soft keys. Any other level leads to
                // the one with two.
                if (AppMain.demoLevel == 2) {
                    sceneId = 41;
                } else {
                    sceneId = 40;
                }
                showScreen(sceneId);
                return;
            case 38:
                // The demo help text carries the timeout in seconds, set during loading.
                currentTitle = AppMain.labelText;
                ListPanel.showTitled(AppMain.helpText, AppMain.whiteFont, null, null, Graphics.HCENTER | Graphics.VCENTER);
                ListPanel.open(AppMain.canvasWidth / 2, AppMain.canvasHeight / 6, AppMain.canvasWidth * 9 / 10,
                        AppMain.canvasHeight * 3 / 4, 20, 0);
                keys = 3;
                break;
            // Scenes 40 and 41 show the same message and differ only in their soft key value.
            case 40:
                currentTitle = AppMain.statusText;
                ListPanel.showTitled(AppMain.messageText, AppMain.whiteFont, null, null, Graphics.TOP | Graphics.LEFT);
                ListPanel.open(AppMain.canvasWidth / 2, AppMain.canvasHeight / 6, AppMain.canvasWidth * 9 / 10,
                        AppMain.canvasHeight * 3 / 4, 20, 0);
                keys = 2;
                break;
            case 41:
                currentTitle = AppMain.statusText;
                ListPanel.showTitled(AppMain.messageText, AppMain.whiteFont, null, null, Graphics.TOP | Graphics.LEFT);
                ListPanel.open(AppMain.canvasWidth / 2, AppMain.canvasHeight / 6, AppMain.canvasWidth * 9 / 10,
                        AppMain.canvasHeight * 3 / 4, 20, 0);
                keys = 3;
                break;
            case 44:
                currentTitle = AppMain.versionText;
                // The upsell or settings text is wrapped into lines before it is shown.
                ListPanel.showTitled(TextFormat.wrapLines(AppMain.settingsText), AppMain.whiteFont, null, null, Graphics.TOP | Graphics.LEFT);
                ListPanel.open(AppMain.canvasWidth / 2, AppMain.canvasHeight / 6, AppMain.canvasWidth * 9 / 10,
                        AppMain.canvasHeight * 3 / 4, 20, 0);
                break;
            // Same rebuy as scene 22 without a title. updateState opens it when pendingEvent is
            // -2000000004.
            case 46:
                Profile.chips = 4500;
                Profile.rebuys++;
                Profile.commit();
                ListPanel.showTitled(StringUtil.replaceAll(rebuyAmountFormat, "%0S", new Integer(4500).toString()),
                        AppMain.highlightFont, null, null, Graphics.TOP | Graphics.HCENTER);
                ListPanel.open(AppMain.canvasWidth / 2, midy, 0, 0, 432, 0);
                AppMain.setSoftKeyLabels(1);
                AppMain.pendingEvent = sceneId;
                AppMain.clearFlags();
                return;
            case 47:
                // Shown directly from scene 15 after a confirmed reset.
                ListPanel.showTitled(resetDoneText, AppMain.whiteFont, null, null, Graphics.HCENTER | Graphics.VCENTER);
                ListPanel.open(AppMain.canvasWidth / 2, AppMain.canvasHeight / 6, AppMain.canvasWidth * 9 / 10,
                        AppMain.canvasHeight * 3 / 4, 20, 0);
                keys = 1;
                break;
            default:
                break;
        }
        // do selection here, too
        ListPanel.setSelectedIndex(selected);

        // Scenes 40, 41, 46 and 47 and the in-game id -1 never get the back bit, even with history
        // on the stack.
        if (hasStackEntries() && sceneId != 40 && sceneId != 41 && sceneId != 46 && sceneId != -1 && sceneId != 47) {
            keys |= 2;
        }

        // update soft key labels
        if (sceneId != 2000000001 && sceneId != -2000000000) {
            // The two shell ids leave the soft key labels unchanged.
            AppMain.setSoftKeyLabels(keys);
        }
        // updateState and paintScene both switch on this id on later frames.
        AppMain.pendingEvent = sceneId;
        AppMain.clearFlags();
        AppMain.needsRedraw = true;
    }

    /**
     * Runs one tick for the scene recorded in pendingEvent. It consumes the back, left, right and
     * confirm flags, changes state, and shows the resulting scene unless nextScene keeps its
     * 2000000000 default.
     */
    private static void updateState() {
        int sceneId = AppMain.pendingEvent;
        // 2000000000 keeps the current scene
        int nextScene = 2000000000;
        // This id opens the rebuy scene 46 before any input is read.
        if (sceneId == -2000000004) {
            showScreen(46);
            return;
        }

        boolean backPressed = false;
        byte table = 0;
        // opponent starts as the seat picked on scene 14. Only scene 16 draws a different opponent.
        byte opponent = TableData.orderTable[0][opponentIndex];
        // Stays 0 unless scene 16 picks a table.
        byte aiLevel = 0;
        if (sceneId == 6) {
            // While DialogBox.result is 3 the tick ends before any flag is consumed.
            if (DialogBox.result == 3) {
                return;
            }
            // On scene 6 input goes on only when flag 2097152 was set or the close item is
            // selected. While DialogBox.result is 3 all input is ignored.
            if (!(backPressed = AppMain.consumeFlag(2097152))
                    && !ListPanel.getSelectedItem().equals(DialogBox.closeLabel)) {
                return;
            }
        } else if (sceneId != 21) {
            // On scene 21 the back flag stays unconsumed, so only the confirm flags in case 21
            // move on.
            backPressed = AppMain.consumeFlag(2097152);
        }
        // Left and right are consumed on every tick, so a press never carries over to a later
        // scene.
        boolean leftPressed = AppMain.consumeFlag(64);
        boolean rightPressed = AppMain.consumeFlag(32);

        if (backPressed) {
            // Leaving the sound dialog saves the application state.
            if (sceneId == 5) {
                AppMain.saveState();
            }

            // Back from -2000000003 opens the main menu. Back from the main menu requests
            // -2000000000.
            if (sceneId == -2000000003) {
                nextScene = 0;
            } else if (sceneId == 0) {
                nextScene = -2000000000;
            } else {
                // The rebuy scene 46 ignores back.
                if (sceneId == 46) {
                    return;
                }
                if (sceneId != 40 && sceneId != 41) {
                    if (sceneId == 16) {
                        // Each showScreen(8) pops one pair, so back from 16 keeps popping until a
                        // scene other than 16 is shown.
                        do {
                            showScreen(8);
                        } while (AppMain.pendingEvent == 16);
                        return;
                    }
                    // Without history, back leaves the scene as it is.
                    if (!sceneStack.empty()) {
                        nextScene = 8;
                    }
                } else {
                    // Back from 40 or 41 always returns to the main menu, and nextScene keeps its
                    // default so nothing else is shown.
                    showScreen(0);
                }
            }
        } else {
            switch (sceneId) {
                case 0:
                case 6:
                case 13:
                case 14:
                case 15:
                case 16:
                case 36:
                case 38:
                case 41:
                case 46:
                case 47: {
                    // Either confirm flag activates. Because of ||, the second flag stays queued
                    // when the first is set.
                    boolean activated = AppMain.consumeFlag(16) || AppMain.consumeFlag(4194304);
                    // A left or right press ends the tick after the row change, so a confirm in
                    // the same tick is dropped.
                    if (leftPressed | rightPressed) {
                        // left/right cycles the value of the selected row
                        int row = ListPanel.getSelectedIndex();
                        int increment = -1;
                        if (rightPressed) {
                            increment = 1;
                        }
                        switch (sceneId) {
                            case 14:
                                switch (row) {
                                    case 0:
                                        // The count is added before the modulo because Java's %
                                        // keeps the sign of a negative left side. Example: count
                                        // 5, index 0, increment -1 gives (5 + 0 - 1) % 5 = 4 and
                                        // not -1. opponentIndex also indexes TableData.orderTable[0],
                                        // which therefore needs at least getOpponentCount() entries.
                                        opponentIndex = (Profile.getOpponentCount() + opponentIndex + increment) % Profile.getOpponentCount();
                                        selectionLabels[0] = "< " + TableData.seatNames[TableData.orderTable[0][opponentIndex]] + " >";
                                        break;
                                    case 1:
                                        // Same wrap over the three game-type options: index 2 plus 1
                                        // gives (3 + 2 + 1) % 3 = 0.
                                        gameTypeIndex = (gameTypeOptions.length + gameTypeIndex + increment) % gameTypeOptions.length;
                                        selectionLabels[1] = gameTypeOptions[gameTypeIndex];
                                        break;
                                    default:
                                        break;
                                }
                                // The panel gets the rewritten labels, so the change shows at
                                // once.
                                ListPanel.setItems(selectionLabels);
                                break;
                            case 16:
                                // In tournament mode scene 16 ignores left and right.
                                if ((Profile.flags & 1) != 1) {
                                    switch (row) {
                                        case 0:
                                            gameTypeIndex = (gameTypeOptions.length + gameTypeIndex + increment) % gameTypeOptions.length;
                                            statusLabels[0] = gameTypeOptions[gameTypeIndex];
                                            break;
                                        case 1:
                                            // The bet wraps over four options. Example: index 3
                                            // plus 1 gives (4 + 3 + 1) % 4 = 0.
                                            betIndex = (betOptions.length + betIndex + increment) % betOptions.length;
                                            statusLabels[1] = betOptions[betIndex];
                                            break;
                                        default:
                                            break;
                                    }
                                    ListPanel.setItems(statusLabels);
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    if (activated) {
                        String selectedItem = ListPanel.getSelectedItem();
                        // The help dialog's close item steps back without pushing.
                        if (DialogBox.closeLabel.equals(selectedItem)) {
                            nextScene = 8;
                            break;
                        }
                        // The current scene and row are pushed before branching, so a later scene
                        // 8 can return here. Branches that stay, such as scene 15's cancel, pop
                        // the pair again.
                        pushIndices(sceneId, ListPanel.getSelectedIndex());
                        boolean startGame = false;
                        switch (sceneId) {
                            case 0:
                                if (selectedItem.equals(careerLabel)) {
                                    nextScene = 13;
                                } else if (selectedItem.equals(playLabel)) {
                                    nextScene = 14;
                                    if (AppMain.demoMode) {
                                        // In demo mode with bit 4 of stateFlags2 set, scene 38
                                        // opens while lives remain and scene 36 when none are
                                        // left. With the bit clear, scene 38 opens.
                                        nextScene = (AppMain.stateFlags2 & 4) != 0
                                                ? AppMain.lives > 0 ? 38 : 36 : 38;
                                    }
                                } else if (selectedItem.equals(resetLabel)) {
                                    nextScene = 15;
                                } else if (selectedItem.equals(aboutLabel)) {
                                    nextScene = 17;
                                } else if (selectedItem.equals(soundLabel)) {
                                    nextScene = 5;
                                } else if (selectedItem.equals(helpLabel)) {
                                    nextScene = 6;
                                } else if (selectedItem.equals(resumeText)) {
                                    // In upsell mode 2 the upsell URL becomes the exit URL and the
                                    // app exits. Other modes show scene 44.
                                    if (AppMain.upsellMode == 2) {
                                        // open upsell url
                                        AppMain.exitUrl = AppMain.upSellUrl;
                                        showScreen(-2000000000);
                                        AppMain.exitApp();
                                    } else {
                                        nextScene = 44;
                                    }
                                } else if (AppMain.demoMode && AppMain.demoLevel == 2 && selectedItem.equals(demoLabel)) {
                                    // The demo entry opens the demo URL through GameScreen.
                                    GameScreen.openUrlAndExit(AppMain.midlet, AppMain.demoUrl);
                                } else {
                                    // remember the selected index and return to it afterwards
                                    savedSelection = ListPanel.getSelectedIndex();
                                    // Action 2 makes the shell scene return to savedSelection on
                                    // the main menu.
                                    setPendingAction(2);
                                    nextScene = -2000000000;
                                }
                                break;
                            case 13:
                                if (selectedItem.equals(tablesLabel)) {
                                    nextScene = 16;
                                } else if (selectedItem.equals(statsLabel)) {
                                    nextScene = 18;
                                }
                                break;
                            case 14:
                                // Scene 14 starts a game at once with table 0 and the opponent
                                // picked on that scene.
                                startGame = true;
                                break;
                            case 15:
                                // AppMain.labelA confirms the reset: the profile resets, the bet
                                // returns to row 0, slot 1 is rewritten and scene 47 opens
                                // directly.
                                if (selectedItem.equals(AppMain.labelA)) {
                                    Profile.reset();
                                    betIndex = 0;
                                    statusLabels[1] = betOptions[betIndex];
                                    showScreen(47);
                                    return;
                                }
                                // Any other choice removes the pair pushed above, and scene 8 then
                                // pops the main menu entry.
                                popSceneId();
                                popValue();
                                nextScene = 8;
                                break;
                            case 16: {
                                // Bit 4 adds 2 and bit 2 adds 1, so roundOffset runs 0..3. Example:
                                // flags 6 gives 2 + 1 = 3, and with betIndex 1 table = 1 + 1 + 3 = 5.
                                // table indexes TableData.costs, smallBlinds, bigBlinds and
                                // orderTable, so each table needs an entry for it.
                                int roundOffset = ((Profile.flags & 4) >> 1) + ((Profile.flags & 2) >> 1);
                                // In tournament mode the bet is forced to row 3, the highest
                                // option.
                                if ((Profile.flags & 1) == 1) {
                                    betIndex = 3;
                                } else if (betIndex >= Profile.betLimit) {
                                    nextScene = 8;
                                    break;
                                }
                                int p = betIndex;
                                // aiLevel is capped at 2, so betIndex 3 still gives AI
                                // level 2.
                                aiLevel = (byte) Math.min(0 + p, 2);
                                // Example: betIndex 2 with roundOffset 0 gives table 3.
                                table = (byte) (1 + p + roundOffset);
                                if ((Profile.flags & 1) == 1) {
                                    // AppMain.labelB leaves tournament mode: flags and both
                                    // remembered opponents are cleared and committed, and scene 16
                                    // opens again, or the rebuy scene 22 when fewer than 1500
                                    // chips remain.
                                    if (selectedItem.equals(AppMain.labelB)) {
                                        Profile.flags = 0;
                                        Profile.lastOpponent = -1;
                                        Profile.previousOpponent = -1;
                                        nextScene = 16;
                                        Profile.commit();
                                        if (Profile.chips < 1500) {
                                            nextScene = 22;
                                        }
                                        break;
                                    }
                                } else if ((Profile.flags & 1) != 1) {
                                    // Outside tournament mode the table cost is taken from the
                                    // chips before the game starts. Example: 4500 chips and a cost
                                    // of 1000 leave 3500.
                                    int cost = TableData.costs[table];
                                    if (Profile.chips < cost) {
                                        nextScene = 20;
                                        break;
                                    }
                                    Profile.chips -= cost;
                                }
                                // pick an opponent that is not one of the excluded choices
                                while ((opponent = TableData.orderTable[table][GameUtils.nextRandom(TableData.orderTable[table].length)])
                                        == Profile.lastOpponent || opponent == Profile.previousOpponent) {
                                }
                                startGame = true;
                                break;
                            }
                            case 36:
                                // This choice matches the routing of scene 36 in showScreen: 41
                                // for demoLevel 2 and 40 otherwise.
                                nextScene = AppMain.demoLevel == 2 ? 41 : 40;
                                break;
                            case 38:
                                // The demo help leads on to the normal opponent selection, scene
                                // 14.
                                nextScene = 14;
                                break;
                            case 41:
                                // Scene 41 opens the demo URL and stays on scene 41.
                                GameScreen.openUrlAndExit(AppMain.midlet, AppMain.demoUrl);
                                nextScene = 41;
                                break;
                            case 46:
                                // Confirming the rebuy scene 46 returns to the main menu.
                                showScreen(0);
                                return;
                            case 47:
                                // The stack holds main menu, 15 and 47 entries here. Two pops
                                // remove the 47 and 15 pairs, and scene 8 then pops the main menu
                                // entry, restoring the reset row.
                                popSceneId();
                                popValue();
                                popSceneId();
                                popValue();
                                nextScene = 8;
                                break;
                            default:
                                break;
                        }
                        // nextScene -1 leaves every menu scene, and Match.phase 10 is set last,
                        // after the players and deck are in place.
                        if (startGame) {
                            // -1 leaves the menu scenes. In demo mode with bit 4 of stateFlags2
                            // set, starting a game uses up one life.
                            nextScene = -1;
                            if ((AppMain.stateFlags2 & 4) != 0) {
                                AppMain.loseLife();
                            }
                            // The game type passed is gameTypeIndex, and the blinds and buy-in
                            // come from the same table index.
                            Game.setup(table, (byte) (0 + gameTypeIndex), TableData.smallBlinds[table],
                                    TableData.bigBlinds[table], TableData.costs[table]);
                            GameController.opponent = opponent;
                            GameController.level = aiLevel;
                            // Both players start with the buy-in Game.setup set up, and the second
                            // player takes the profile name.
                            Match.playerOne.stack = Game.buyIn;
                            Match.playerTwo.name = Profile.name;
                            Match.playerTwo.stack = Game.buyIn;
                            Match.phase = 10;
                        }
                    }
                    break;
                }
                case 21:
                    // Only a confirm flag leaves the result scene.
                    if (!(AppMain.consumeFlag(16) || AppMain.consumeFlag(4194304))) {
                        break;
                    }
                    Profile.commit();
                    // Bit 4 of stateFlags2 sends the result back to the main menu, otherwise to
                    // the previous scene. When the game did not start from scene 14, tournament
                    // mode returns to 16, or below 1500 chips to the rebuy scene 22.
                    nextScene = (AppMain.stateFlags2 & 4) != 0 ? 0 : 8;
                    if (((Integer) sceneStack.lastElement()).intValue() != 14) {
                        if ((Profile.flags & 1) == 1) {
                            nextScene = 16;
                        } else if (Profile.chips < 1500) {
                            nextScene = 22;
                        }
                    }
                    break;
                case 22:
                    if (AppMain.consumeFlag(16) || AppMain.consumeFlag(4194304)) {
                        // Confirming the rebuy returns to the table chooser, scene 16.
                        nextScene = 16;
                    }
                    break;

                // activate shell from main menu
                case 2000000001:
                    // try and pick up any saved state and return to requested action
                    if (ImageCache.exists(3)) {
                        // When ImageCache reports entry 3 the profile is loaded; otherwise
                        // Profile.reset sets up a new one.
                        try {
                            Profile.loadProfile();
                        } catch (IOException ioex) {
                            // A failed load is only printed, and the shell continues with whatever
                            // state Profile holds.
                            System.out.println("Problems loading profile in SceneSchell.tick() " + ioex.getMessage());
                        }
                    } else {
                        Profile.reset();
                    }

                    switch (pendingAction) {
                        case 1:
                            // Row 0 of the main menu is pushed so that back from scene 2 returns
                            // to the menu.
                            pushIndices(0, 0);
                            nextScene = 2;
                            break;
                        case 2:
                            // Example: savedSelection 4 is pushed with scene 0, and scene 8 then
                            // pops it to open the main menu with row 4 highlighted.
                            pushIndices(0, savedSelection);
                            nextScene = 8;
                            break;
                        default:
                            nextScene = 0;
                            break;
                    }
                    // Clearing the action makes later shell visits open the main menu.
                    pendingAction = 0;
                    break;
                default:
                    break;
            }
        }
        // show next screen
        if (nextScene != 2000000000) {
            // Scenes a tick did not change are not shown again.
            showScreen(nextScene);
        }
    }

    /**
     * Draws the backdrop, then each scene's extras. Scene ids that are not listed return before
     * the title bar; listed ones finish with the title bar and currentTitle.
     */
    private static void paintScene(Graphics g) {
        // paint the background, then the scene contents
        if (backdrop != null) {
            backdrop.draw(g, 0, 0);
        } else {
            Hud.fill(g, 0);
        }
        switch (AppMain.pendingEvent) {
            case 5:
            case 6:
            case 7:
            case 13:
            case 17:
            case 18:
            case 22:
            case 36:
            case 38:
            case 40:
            case 41:
            case 44:
                break;
            case 14: {
                // The portrait follows the opponent currently shown on scene 14, so it changes as
                // left and right cycle it.
                byte opponent = TableData.orderTable[0][opponentIndex];
                Sprite view = Assets.portraits[opponent];
                int anchor = Graphics.TOP | Graphics.LEFT;
                // Example: clip x 0 and width 240 put an even index at x 240, anchored on the
                // right.
                int fx = g.getClipX();
                // 2 is the title bar's y offset, so the portrait sits 15 pixels below the bar.
                // Example: bar height 40 gives y 57.
                int fy = 2 + (titleBar.height + 15);
                // Even opponent indices are anchored TOP | RIGHT at the right clip edge. Odd
                // indices TOP | LEFT at the left edge.
                if (opponentIndex % 2 == 0) {
                    anchor = Graphics.TOP | Graphics.RIGHT;
                    fx = fx + g.getClipWidth();
                }
                view.draw(g, fx, fy, anchor);
                break;
            }
            case 15: {
                // wrap returns the characters in slot 0 and per-line values in slots 1 and 2. Line
                // i is drawn lineHeight * i below a fifth of the canvas height.
                char[][] textLines = AppMain.whiteFont.wrap(resetBodyText, AppMain.canvasWidth * 3 / 4);
                for (int i = 0; i < textLines[1].length; i++) {
                    AppMain.whiteFont.drawChars(g, textLines[0], textLines[1][i], textLines[2][i], AppMain.canvasWidth / 2,
                            AppMain.canvasHeight / 5 + AppMain.whiteFont.lineHeight * i, 0, 0,
                            AppMain.canvasWidth, AppMain.canvasHeight, Graphics.TOP | Graphics.HCENTER);
                }
                break;
            }
            case 16: {
                if ((Profile.flags & 1) != 1) {
                    // table uses the same 1 + betIndex as in updateState, without the round offset.
                    // Tables up to 3 use the blinds format, and bets above the limit show only the
                    // hint.
                    byte table = (byte) (1 + betIndex);
                    // Locked text is the default, replaced by the buy-in line only for tables
                    // within betLimit.
                    String status = lockedText;
                    if (table <= Profile.betLimit) {
                        Integer big = new Integer(TableData.bigBlinds[table]);
                        Integer small = new Integer(TableData.smallBlinds[table]);
                        Integer buyIn = new Integer(TableData.costs[table]);
                        // Example: betIndex 2 gives table 3, which still uses blindsFormat, and
                        // betIndex 3 gives table 4, which uses tournamentBlindsFormat.
                        String str = StringUtil.substituteArgs(table <= 3 ? blindsFormat : tournamentBlindsFormat,
                                new String[] {small.toString(), big.toString(), gameTypeNames[gameTypeIndex]});
                        status = StringUtil.substituteArgs(buyInFormat, new String[] {buyIn.toString()});
                        // Example: canvas height 300 puts the blinds line at y 200 and the status
                        // line one lineHeight lower.
                        AppMain.whiteFont.drawString(g, str, AppMain.canvasWidth / 2, AppMain.canvasHeight * 2 / 3, Graphics.TOP | Graphics.HCENTER);
                    }
                    AppMain.whiteFont.drawString(g, status, AppMain.canvasWidth / 2,
                            AppMain.canvasHeight * 2 / 3 + AppMain.whiteFont.lineHeight, Graphics.TOP | Graphics.HCENTER);
                    break;
                }
                // large text box mode
                char[][] textLines = AppMain.whiteFont.wrap(tournamentText, AppMain.canvasWidth * 3 / 4);
                for (int i = 0; i < textLines[1].length; i++) {
                    AppMain.whiteFont.drawChars(g, textLines[0], textLines[1][i], textLines[2][i], AppMain.canvasWidth / 2,
                            AppMain.canvasHeight / 5 + AppMain.whiteFont.lineHeight * i, 0, 0,
                            AppMain.canvasWidth, AppMain.canvasHeight, Graphics.TOP | Graphics.HCENTER);
                }
                // The hint wraps to the same width and starts at four sixths of the canvas height.
                char[][] hintLines = AppMain.whiteFont.wrap(tournamentHintText, AppMain.canvasWidth * 3 / 4);
                for (int i = 0; i < hintLines[1].length; i++) {
                    AppMain.whiteFont.drawChars(g, hintLines[0], hintLines[1][i], hintLines[2][i], AppMain.canvasWidth / 2,
                            AppMain.canvasHeight * 4 / 6 + AppMain.whiteFont.lineHeight * i, 0, 0,
                            AppMain.canvasWidth, AppMain.canvasHeight, Graphics.TOP | Graphics.HCENTER);
                }
                break;
            }
            case 21:
                if (showBonus) {
                    // The icon sits at a sixth of the canvas height, which is why showScreen moved
                    // the text down by half its height.
                    Assets.iconSprite.draw(g, AppMain.canvasWidth / 2, AppMain.canvasHeight / 6, Graphics.TOP | Graphics.HCENTER);
                }
                break;
            default:
                return;
        }
        // title bar
        titleBar.draw(g, (g.getClipWidth() - titleBar.width) / 2, 2);
        // Centres the font in the bar and adds 7. Example: bar height 40 and lineHeight 16 give 2
        // + ((40 - 16) / 2 + 7) = 21.
        int titleY = 2 + ((titleBar.height - AppMain.whiteFont.lineHeight) / 2 + 7);
        AppMain.highlightFont.drawString(g, currentTitle, g.getClipWidth() / 2, titleY, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Shows the names with their matching values in a list three quarters of the canvas width
     * wide, centred on the canvas.
     */
    private static void drawList(String[] list, int[] states) {
        ListPanel.showValueList(list, states, AppMain.highlightFont, null, null);
        ListPanel.open(AppMain.canvasWidth / 2, AppMain.canvasHeight / 2, AppMain.canvasWidth * 3 / 4, 0, 176, 0);
    }

    // supporting routines
    private static void pushIndices(final int sceneId, final int selectionIndex) {
        // Both stacks grow together, so each pop of a scene id must be matched by a pop of its
        // row.
        sceneStack.push(intPool[sceneId]);
        valueStack.push(intPool[selectionIndex]);
    }

    private static int popSceneId() {
        // The caller must know that sceneStack is not empty.
        return ((Integer) sceneStack.pop()).intValue();
    }

    private static int popValue() {
        return ((Integer) valueStack.pop()).intValue();
    }

    private static void clearStacks() {
        // Emptying both stacks together keeps the pairs aligned.
        sceneStack.removeAllElements();
        valueStack.removeAllElements();
    }

    /**
     * true when at least one scene is waiting to be returned to.
     */
    private static boolean hasStackEntries() {
        if (!sceneStack.empty()) {
            return true;
        }
        return false;
    }
}
