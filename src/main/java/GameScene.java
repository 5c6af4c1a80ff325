/*
 * Runs the menus, table selection, betting set-up and result screens as a state machine kept
 * entirely in static fields, drawing with the MIDP Graphics API. handleMessage is the single entry
 * point: one command builds the history stacks, another loads every string and image once, a tick
 * command runs updateState and a paint command runs paint. updateState reads the current scene id
 * from GameControl.pendingEvent and the key flags, then picks the next id. changeState builds that
 * scene's ResultPanel content and stores the id back in GameControl.pendingEvent for the next tick
 * and paint. sceneStack and paramStack hold the history as paired scene ids and selected indices,
 * and the pseudo-state 8 pops one pair to go back.
 */
import java.io.IOException;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Holds only static state, so there is exactly one scene controller. Command -2000000004 must run
 * before any history push or pop, because it creates the stacks and the Integer cache. Command
 * -2000000006 must run before the first changeState, because changeState reads logo.height and the
 * label fields that it loads.
 */
public final class GameScene {

    /**
     * 0 means none, 1 opens the high scores and 2 returns to the menu on savedSelection. It is
     * consumed once in state 2000000001.
     */
    private static int pendingCommand = 0;
    /**
     * Index of a main-menu entry that was left through -2000000000. The 2000000001 state restores
     * it when pendingCommand is 2.
     */
    private static int savedSelection;
    /**
     * Scene ids of the history, pushed and popped in lockstep with paramStack so that the top
     * pairs always belong together.
     */
    private static Stack sceneStack;
    /**
     * Selected index of each scene in sceneStack. State 8 pops it and hands it to
     * ResultPanel.setSelectedIndex, so going back lands on the entry that was chosen.
     */
    private static Stack paramStack;
    /**
     * Shared Integer objects for the values 0 to 49, used by pushPair. Every scene id and selected
     * index pushed must be in that range, or the array lookup throws. All the scene ids pushed by
     * updateState (0, 6, 13 to 16, 36, 38, 41, 46, 47) are below 50.
     */
    private static Integer[] cachedIntegers;

    /**
     * Title drawn under the logo by paint. changeState resets it to an empty string at the start
     * of each call, so scenes that set no title show none.
     */
    public static String currentTitle;
    /**
     * Main-menu entries, built once during loading. Their order depends on the link, URL and
     * registration flags, and updateState identifies a choice by comparing its label text, not by
     * its position.
     */
    public static String[] menuItems;
    /**
     * Copy of GameControl.trialText. When it is null, the trial entry is left out of the menu, and
     * equals(null) in updateState never matches it.
     */
    public static String trialMode;
    public static String bonusLabel;
    public static String helpLabel;
    /**
     * The two entries of scene 13, tablesLabel followed by summaryLabel.
     */
    public static String[] careerItems;

    /**
     * The labels below are both displayed and used as keys, because updateState compares the
     * selected text against them in a fixed order. If two labels held the same text, the one
     * tested first would always win.
     */
    private static String careerLabel;
    private static String playLabel;
    private static String soundLabel;
    private static String resetLabel;
    private static String aboutLabel;
    private static String exitLabel;
    private static String tablesLabel;
    private static String summaryLabel;

    /**
     * Three game-type names, indexed by gameTypeIndex, that paint and the tournament-won message
     * insert into formatted text.
     */
    private static String[] gameTypeNames;
    private static String firstGameTypeText;
    private static String secondGameTypeText;
    private static String thirdGameTypeText;
    private static String promptText;
    private static String resetDoneText;
    private static String chipsPrefix;
    private static String tournamentText;
    private static String tournamentHintText;
    /**
     * Takes the minimum, the maximum and a game-type name. paint uses it for tables up to 3 and
     * uses tournamentBlindsFormat for higher tables.
     */
    private static String blindsFormat;
    private static String tournamentBlindsFormat;
    private static String buyInFormat;
    private static String resetBodyText;
    private static String lockedText;
    /**
     * Template with eleven placeholders that scene 18 fills from the MaxFrameTime statistics.
     */
    private static String summaryTemplate;
    private static String tournamentResultTitle;
    private static String gameResultTitle;
    private static String messagePrefix;
    /**
     * Two-argument template that joins an amount message with one of the lost-round texts.
     */
    private static String messageTemplate;
    private static String lostRound1Text;
    private static String lostRound2Text;
    private static String lostRound3Text;
    private static String nextRoundFormat;
    private static String round2Name;
    private static String round3Name;
    /**
     * Takes the amount message and the current game-type name. It is shown when a tournament
     * result has neither bit 2 nor bit 4 set.
     */
    private static String tournamentWonFormat;
    private static String winAmountFormat;
    private static String continueWinText;
    private static String continueLoseText;
    private static String bankruptText;
    /**
     * Its %0S is replaced with the fixed rebuy amount 4500 in scenes 22 and 46.
     */
    private static String rebuyPromptText;

    /**
     * Rows of scene 14: the opponent shown as "< name >" and the selected game-type label. They
     * are edited in place and then pushed to ResultPanel.setItems.
     */
    public static String[] rowLabels;
    /**
     * Rows of scene 16: the game-type label and the bet option at betIndex.
     */
    private static String[] betRows;
    /**
     * Position in BetTable.betOrder[0], wrapped by MaxFrameTime.getTableCount(). Entering scene 14
     * resets it to 0.
     */
    private static int opponentIndex = 0;
    private static String[] gameTypeOptions;
    /**
     * Index into gameTypeOptions and gameTypeNames, in 0..2.
     */
    public static int gameTypeIndex = 0;
    private static String[] betOptions;
    /**
     * Index into betOptions, in 0..3.
     */
    public static int betIndex = 0;

    /**
     * Full-screen background drawn at 0,0 by paint. When it is null, HudRenderer.drawBackground
     * draws instead.
     */
    public static BitmapSprite backdrop;
    /**
     * Besides being drawn, its height sets the vertical layout in changeState and paint, so it
     * must be loaded before either runs.
     */
    private static BitmapSprite logo;
    public static BitmapSprite panelImage;
    /**
     * Cleared by every changeState. Only the tournament-won branch of scene 21 sets it, and paint
     * draws SpriteBank.overlaySprite in scene 21 only while it is true.
     */
    private static boolean showOverlay = false;

    /**
     * Guards the one-time loading in command -2000000006 and the preload in -2000000005. It is set
     * to true before StringTable.finishLoading is called.
     */
    public static boolean initialized = false;

    /**
     * Dispatches lifecycle commands by code: -2000000010 paints, -2000000009 ticks, -2000000007
     * restarts the history, -2000000006 loads resources, -2000000005 preloads and -2000000004
     * creates the history stacks. It returns true only for -2000000004; every other code, known or
     * not, returns false. arg must be a Graphics object for the paint command.
     */
    public static boolean handleMessage(int cmd, int data, Object arg) {
        boolean consumed = false;
        switch (cmd) {
            case -2000000010:
            {
                paint((Graphics) arg);
                break;
            }
            case -2000000009:
            {
                updateState();
                break;
            }
            case -2000000007:
            {
                // Both stacks are emptied together to keep them paired. The switch to 2000000001
                // makes the next tick reload or clear the profile and then apply pendingCommand.
                sceneStack.removeAllElements();
                paramStack.removeAllElements();
                changeState(2000000001);
                break;
            }
            case -2000000006:
            {
                // Runs only until the first full load. A later call finds initialized true and
                // does nothing.
                if (!initialized) {
                    KeyMap.backLabel = StringTable.getString(570360090);
                    KeyMap.helpItemOne = StringTable.getString(570360214);
                    KeyMap.helpItemTwo = StringTable.getString(570360215);
                    KeyMap.helpItemThree = StringTable.getString(570360219);
                    KeyMap.helpItemFour = StringTable.getString(570360216);
                    KeyMap.helpItemFive = StringTable.getString(570360217);
                    KeyMap.helpItemSix = StringTable.getString(570360218);
                    KeyMap.textOne = StringTable.getString(570360080);
                    KeyMap.textTwo = StringTable.getString(570360081);
                    KeyMap.textThree = StringTable.getString(570360083);
                    KeyMap.textFour = StringTable.getString(570360084);
                    KeyMap.textFive = StringTable.getString(570360082);
                    KeyMap.aboutText = StringTable.getString(570360085);
                    // Writes the about text to standard output.
                    System.out.println(new StringBuffer().append("ViewUtil.textHelpAboutWSOP: ").append(KeyMap.aboutText).toString());
                    // The help list keeps this order, which matters because the fifth help string
                    // is loaded before the fourth but listed after it.
                    KeyMap.helpItems = new String[] {
                            KeyMap.helpItemOne, KeyMap.helpItemTwo, KeyMap.helpItemThree, KeyMap.helpItemFour, KeyMap.helpItemFive, KeyMap.helpItemSix
                    };
                    GameControl.helpTitle = StringTable.getString(570360211);
                    GameControl.trialText = StringTable.getString(570360211);
                    // linkLabel gets the formatted text only when primaryUrl is set and urlMode is
                    // 2. urlMode 1 uses a plain string, and any other mode leaves linkLabel as it
                    // was.
                    if (GameControl.primaryUrl != null && GameControl.urlMode == 2) {
                        GameControl.linkLabel = LanguageCodec.format(StringTable.getString(570360212), new String[] {
                            StringTable.getString(AppSettings.trialMode ? 570360070 : 570360069)
                        });
                    } else if (GameControl.urlMode == 1) {
                        GameControl.linkLabel = StringTable.getString(570360213);
                    }
                    trialMode = GameControl.trialText;
                    // bonusLabel is assigned only in this branch, when linkUrl is set and linkMode
                    // is 2. Otherwise it keeps its earlier value.
                    if (GameControl.linkUrl != null && GameControl.linkMode == 2) {
                        bonusLabel = StringTable.getString(570360073);
                        GameControl.hintText = LanguageCodec.format(StringTable.getString(570360065), new String[] {
                            StringTable.getString(AppSettings.trialMode ? 570360070 : 570360069)
                        });
                    } else if (GameControl.linkMode == 1) {
                        GameControl.hintText = StringTable.getString(570360064);
                    }
                    LanguageCodec.replaceToken(StringTable.getString(570360071), "%U", new StringBuffer().append("").append(GameControl.timeoutMs / 1000).toString());
                    StringTable.getString(570360075);
                    GameControl.secondaryText = StringTable.getString(570360074);
                    GameControl.tertiaryText = StringTable.getString(570360076);
                    if (GameControl.linkUrl != null && GameControl.linkMode == 2) {
                        GameControl.hintText = LanguageCodec.format(StringTable.getString(570360065), new String[] {
                            StringTable.getString(AppSettings.trialMode ? 570360070 : 570360069)
                        });
                    } else if (GameControl.linkMode == 1) {
                        GameControl.hintText = StringTable.getString(570360064);
                    }
                    careerLabel = StringTable.getString(570360095);
                    // The play entry text depends on linkEnabled, while updateState matches it by
                    // this field either way.
                    playLabel = StringTable.getString(GameControl.linkEnabled ? 570360074 : 570360096);
                    soundLabel = StringTable.getString(570360105);
                    helpLabel = StringTable.getString(570360098);
                    resetLabel = StringTable.getString(570360097);
                    aboutLabel = StringTable.getString(570360106);
                    exitLabel = StringTable.getString(570360107);
                    // The menu is assembled from flags. For example, with linkEnabled false,
                    // registered false, a non-null trialMode and urlMode 1, the result is career,
                    // play, sound, reset, help, about, trial, exit. With linkEnabled true,
                    // linkMode 2 and registered true, it is trial, bonus, play, help, about, exit.
                    Vector items = new Vector(10);
                    // The trial entry goes first when links are enabled. Otherwise the check at
                    // the end of the list places it just before exit, and never in both places.
                    if (trialMode != null && GameControl.urlMode > 0 && GameControl.linkEnabled) {
                        items.addElement(trialMode);
                    }
                    if (GameControl.linkEnabled && GameControl.linkMode == 2) {
                        items.addElement(bonusLabel);
                    }
                    if (!GameControl.linkEnabled) {
                        items.addElement(careerLabel);
                    }
                    items.addElement(playLabel);
                    // The sound entry is offered only while GameControl.registered is false.
                    if (!GameControl.registered) {
                        items.addElement(soundLabel);
                    }
                    if (!GameControl.linkEnabled) {
                        items.addElement(resetLabel);
                    }
                    items.addElement(helpLabel);
                    items.addElement(aboutLabel);
                    if (trialMode != null && GameControl.urlMode > 0 && !GameControl.linkEnabled) {
                        items.addElement(trialMode);
                    }
                    items.addElement(exitLabel);
                    // Freezes the Vector into the String array that ResultPanel shows in scene 0.
                    menuItems = LanguageCodec.toArray(items);
                    gameTypeNames = new String[] {
                            StringTable.getString(570360102), StringTable.getString(570360101), StringTable.getString(570360103)
                    };
                    // The three game-type labels share one template and differ only in the %0S name.
                    firstGameTypeText = LanguageCodec.replaceToken(StringTable.getString(570360100), "%0S", gameTypeNames[0]);
                    secondGameTypeText = LanguageCodec.replaceToken(StringTable.getString(570360100), "%0S", gameTypeNames[1]);
                    thirdGameTypeText = LanguageCodec.replaceToken(StringTable.getString(570360100), "%0S", gameTypeNames[2]);
                    // These three labels are what scenes 14 and 16 display, while gameTypeNames
                    // holds the bare names for formatted text.
                    gameTypeOptions = new String[] {
                            firstGameTypeText, secondGameTypeText, thirdGameTypeText
                    };
                    // rowLabels and betRows are edited in place later, whenever the opponent,
                    // gameTypeIndex or betIndex change.
                    rowLabels = new String[] {
                            "", gameTypeOptions[gameTypeIndex]
                    };
                    tablesLabel = StringTable.getString(570360118);
                    summaryLabel = StringTable.getString(570360119);
                    careerItems = new String[] {
                            tablesLabel, summaryLabel
                    };
                    // Four bet options: three numbered ones and a final one, matching betIndex
                    // 0..3.
                    betOptions = new String[] {
                            LanguageCodec.format(StringTable.getString(570360128), new String[] {
                                "1"
                            }), LanguageCodec.format(StringTable.getString(570360128), new String[] {
                                "2"
                            }), LanguageCodec.format(StringTable.getString(570360128), new String[] {
                                "3"
                            }), StringTable.getString(570360129)
                    };
                    // Starts on the current indices, but changeState rewrites betRows[0] on every
                    // entry to scene 16.
                    betRows = new String[] {
                            gameTypeOptions[gameTypeIndex], betOptions[betIndex]
                    };
                    promptText = StringTable.getString(570360121);
                    resetDoneText = StringTable.getString(570360122);
                    chipsPrefix = StringTable.getString(570360124);
                    tournamentText = StringTable.getString(570360125);
                    tournamentHintText = StringTable.getString(570360126);
                    blindsFormat = StringTable.getString(570360131);
                    tournamentBlindsFormat = StringTable.getString(570360132);
                    buyInFormat = StringTable.getString(570360133);
                    resetBodyText = StringTable.getString(570360130);
                    lockedText = StringTable.getString(570360099);
                    summaryTemplate = StringTable.getString(570360127);
                    // Both result titles share one template and differ only in the %0S text.
                    tournamentResultTitle = LanguageCodec.replaceToken(StringTable.getString(570360190), "%0S", StringTable.getString(570360188));
                    gameResultTitle = LanguageCodec.replaceToken(StringTable.getString(570360190), "%0S", StringTable.getString(570360189));
                    messagePrefix = StringTable.getString(570360191);
                    messageTemplate = StringTable.getString(570360192);
                    lostRound1Text = StringTable.getString(570360193);
                    lostRound2Text = StringTable.getString(570360194);
                    lostRound3Text = StringTable.getString(570360195);
                    nextRoundFormat = StringTable.getString(570360196);
                    round2Name = StringTable.getString(570360197);
                    round3Name = StringTable.getString(570360198);
                    tournamentWonFormat = StringTable.getString(570360199);
                    winAmountFormat = StringTable.getString(570360200);
                    continueWinText = StringTable.getString(570360201);
                    continueLoseText = StringTable.getString(570360202);
                    bankruptText = StringTable.getString(570360203);
                    rebuyPromptText = StringTable.getString(570360204);
                    CommonText.backText = StringTable.getString(0);
                    TextLoader.load();
                    // Each image resource is read, decoded into a sprite and released before the
                    // next one is read, so only one raw resource is held at a time.
                    backdrop = ImageLoader.loadSprite(StringTable.readResource(33554855));
                    StringTable.releaseResource(33554855);
                    logo = ImageLoader.loadSprite(StringTable.readResource(33554856));
                    StringTable.releaseResource(33554856);
                    panelImage = ImageLoader.loadSprite(StringTable.readResource(33554857));
                    StringTable.releaseResource(33554857);
                    // The flag is set before finishLoading, so a failure inside finishLoading
                    // still leaves the loaded fields marked as loaded.
                    initialized = true;
                    StringTable.finishLoading();
                }
                break;
            }
            case -2000000005:
            {
                if (!initialized) {
                    // Starts loading ahead of command -2000000006. Once loading has finished, the
                    // flag skips it.
                    StringTable.preload(621609464);
                }
                break;
            }
            case -2000000004:
            {
                // New, empty stacks replace any existing history on every call, while the Integer
                // cache is built only on the first call.
                sceneStack = new Stack();
                paramStack = new Stack();
                if (cachedIntegers == null) {
                    cachedIntegers = new Integer[50];
                    for (int i = 0; i < cachedIntegers.length; i++) {
                        cachedIntegers[i] = new Integer(i);
                    }
                }
                // This is the only command whose handling reports itself as consumed to the
                // caller.
                consumed = true;
                break;
            }
            default:
                break;
        }
        return consumed;
    }

    /**
     * Records the command that the 2000000001 state runs once after loading the profile.
     */
    public static void setPending(int value) {
        pendingCommand = value;
    }

    /**
     * Builds the panel for nextState and records it in GameControl.pendingEvent. The pseudo-state
     * 8 is first replaced by the popped history pair. Scenes 21, 22 and 46 return early after
     * adding flag 1; the others set the selected index, add their menuStyle flags and request a
     * refresh.
     */
    public static void changeState(int nextState) {
        // Demo mode covers exactly the two demo-screen scenes, 38 and 41.
        GameControl.demoMode = nextState == 38 || nextState == 41;

        int selIndex = 0;
        currentTitle = "";
        int menuStyle = 0;
        // Centre line between the logo and the bottom bar. For example, screenHeight 320, logo
        // height 60 and bar height 20 give (320 + 60 - 20) >> 1 = 180.
        int startY = (GameControl.screenHeight + logo.height - SpriteBank.bottomBar.height) >> 1;
        ResultPanel.needsLayout = true;
        showOverlay = false;
        // Entering the main menu empties the history, so the menu is always the root and going
        // back never leaves it.
        if (nextState == 0) {
            clearStacks();
        } else if (nextState == 8) {
            // return to the previous scene and its selected entry
            nextState = popSceneId();
            // Popping with an empty history throws EmptyStackException, so every path that
            // requests 8 relies on a pair having been pushed earlier.
            selIndex = popParam();
        }
        // Rebuilt on each call so that scenes 13 and 16 show the current MaxFrameTime.chips.
        String chipsText = new StringBuffer().append(chipsPrefix).append(new Integer(MaxFrameTime.chips).toString()).toString();
        GameControl.dirty = true;
        switch (nextState) {
            case 0:
            {
                ResultPanel.showOptions(menuItems, GameControl.textRenderer, GameControl.highlightStyle, "", "", logo, 7);
                ResultPanel.setBounds(GameControl.screenWidth / 2, GameControl.screenHeight / 2, 0, GameControl.screenHeight, 432, 0);
                // The menuStyle value becomes GameControl flags near the end of the method. Bit 2
                // may be added to it later when history exists.
                menuStyle = 3;
                break;
            }
            case 2:
            {
                // High scores are shown as name and score pairs through showOptions.
                showOptions(HighScores.getNames(), HighScores.getScores());
                break;
            }
            case 5:
            {
                currentTitle = soundLabel;
                KeyMap.showPanel(1, null, null);
                menuStyle = 4;
                break;
            }
            case 6:
            {
                currentTitle = helpLabel;
                KeyMap.showPanel(0, null, "");
                ResultPanel.setBounds(GameControl.screenWidth / 2, startY, 0, 0, 432, 0);
                menuStyle = 1;
                break;
            }
            case 13:
            {
                currentTitle = careerLabel;
                ResultPanel.showOptions(careerItems, GameControl.textRenderer, GameControl.highlightStyle, chipsText, "", panelImage, 0);
                ResultPanel.setBounds(GameControl.screenWidth / 2, startY, 0, 0, 432, 0);
                menuStyle = 1;
                break;
            }
            case 14:
            {
                // Leaves room for the opponent sprite above the rows. The shift is applied before
                // the >> 1, so a card height of 40 gives (40 + 15) >> 1 = 27 pixels.
                startY = startY + (SpriteBank.cardSprites[0].height + 15 >> 1);
                // Both indices return to their first entries on every entry, including a return
                // through 8, so left and right choices made earlier are not kept.
                opponentIndex = 0;
                gameTypeIndex = 0;
                rowLabels[1] = gameTypeOptions[gameTypeIndex];
                // opponent is a byte id taken from BetTable.betOrder[0], which indexes
                // BetTable.tableNames here and SpriteBank.cardSprites in paint.
                byte opponent = BetTable.betOrder[0][opponentIndex];
                rowLabels[0] = new StringBuffer().append("< ").append(BetTable.tableNames[opponent]).append(" >").toString();
                currentTitle = playLabel;
                ResultPanel.showOptions(rowLabels, GameControl.textRenderer, GameControl.highlightStyle, null, null, panelImage, 0);
                ResultPanel.setBounds(GameControl.screenWidth / 2, startY, 0, 0, 432, 0);
                menuStyle = 1;
                break;
            }
            case 15:
            {
                currentTitle = promptText;
                KeyMap.showPanel(2, null, null);
                // Moves the selection one entry past the restored index, so a fresh entry with
                // index 0 starts on entry 1.
                selIndex++;
                menuStyle = 1;
                break;
            }
            case 16:
            {
                // Bit 1 of MaxFrameTime.flags selects tournament mode. When it is clear, the
                // regular table rows are shown; when it is set, a panel is shown under a round
                // title.
                if ((MaxFrameTime.flags & 1) != 1) {
                    currentTitle = tablesLabel;
                    // Refreshed because scene 14 or earlier left and right presses may have
                    // changed gameTypeIndex since the rows were last set.
                    betRows[0] = gameTypeOptions[gameTypeIndex];
                    ResultPanel.showOptions(betRows, GameControl.textRenderer, GameControl.highlightStyle, chipsText, "", panelImage, 0);
                    ResultPanel.setBounds(GameControl.screenWidth / 2, startY, 0, 0, 432, 0);
                    menuStyle = 1;
                    break;
                }
                KeyMap.showPanel(2, null, null);
                menuStyle = 1;
                currentTitle = round2Name;
                // Bit 4 takes precedence, so flags 7 shows round3Name.
                if ((MaxFrameTime.flags & 4) == 4) {
                    currentTitle = round3Name;
                }
                break;
            }
            case 17:
            {
                String prefix = StringTable.getString(570360110);
                String middle = StringTable.getString(570360111);
                String suffix = StringTable.getString(570360112);
                // The about text stacks fixed title lines and the version name, then the three
                // loaded strings in the order prefix, suffix, middle, with blank lines between
                // them.
                String about = new StringBuffer().append("Demo WSOP Pro Challenge".toUpperCase()).append("\nv")
                        .append(GameControl.versionName).append("\n").append("Example Games".toUpperCase()).append("\n\n")
                        .append(prefix).append("\n\n").append(suffix).append("\n\n").append(middle).toString();
                currentTitle = aboutLabel;
                ResultPanel.showMessage(about, GameControl.textRenderer, null, null, 20);
                ResultPanel.setBounds(GameControl.screenWidth / 2, GameControl.screenHeight / 6, GameControl.screenWidth * 9 / 10, GameControl.screenHeight * 3 / 4, 20, 0);
                break;
            }
            case 18:
            {
                // Arguments follow the placeholder order of summaryTemplate. biggestWin fills both
                // the fourth and the seventh position.
                String[] args = new String[] {
                        chipsText, new Integer(MaxFrameTime.handsPlayed).toString(), new Integer(MaxFrameTime.handsWon).toString(),
                        new Integer(MaxFrameTime.biggestWin).toString(), new Integer(MaxFrameTime.bestHand).toString(),
                        new Integer(MaxFrameTime.rounds).toString(), new Integer(MaxFrameTime.biggestWin).toString(),
                        new Integer(MaxFrameTime.getCredit()).toString(), new Integer(MaxFrameTime.getRank()).toString(),
                        new Integer(MaxFrameTime.streak).toString(), new Integer(MaxFrameTime.bonusCount).toString()
                };
                String summary = LanguageCodec.format(summaryTemplate, args);
                currentTitle = summaryLabel;
                ResultPanel.showMessage(summary, GameControl.highlightStyle, null, null, 20);
                ResultPanel.setBounds(GameControl.screenWidth / 2, GameControl.screenHeight / 6, GameControl.screenWidth * 9 / 10, GameControl.screenHeight * 3 / 4, 20, 0);
                break;
            }
            case 20:
            {
                // Shown when updateState finds fewer chips than the table cost.
                ResultPanel.showMessage(StringTable.getString(570360182), GameControl.highlightStyle, null, null, 20);
                ResultPanel.setBounds(GameControl.screenWidth / 2, startY, GameControl.screenWidth * 2 / 3, 0, 176, 0);
                break;
            }
            case 21:
            {
                String msg = null;
                // The top of the history is the scene that started the deal. The value 14 means
                // the deal came from the opponent scene, so only the continue text is shown.
                // lastElement throws when the history is empty.
                if (((Integer) sceneStack.lastElement()).intValue() == 14) {
                    currentTitle = gameResultTitle;
                    msg = continueWinText;
                    if (!MaxFrameTime.lastWasWin) {
                        msg = continueLoseText;
                    }
                    ResultPanel.showMessage(msg, GameControl.highlightStyle, null, null, 17);
                } else if ((MaxFrameTime.flags & 1) == 1) {
                    String reason = round2Name;
                    if ((MaxFrameTime.flags & 4) == 4) {
                        reason = round3Name;
                    }
                    msg = LanguageCodec.replaceToken(nextRoundFormat, "%0S", reason);
                    ResultPanel.showMessage(msg, GameControl.highlightStyle, null, null, 17);
                    currentTitle = tournamentResultTitle;
                } else {
                    // In this branch bit 1 is clear, so a value above 1 means bit 2, bit 4 or a
                    // higher bit is set. Bit 4 is tested before bit 2, so flags 6 shows
                    // lostRound3Text.
                    if (MaxFrameTime.flags > 1) {
                        String[] args = new String[] {
                            new Integer(MaxFrameTime.lastBet).toString()
                        };
                        msg = LanguageCodec.format(messagePrefix, args);
                        if ((MaxFrameTime.flags & 4) == 4) {
                            args = new String[] {
                                    msg, lostRound3Text
                            };
                            msg = LanguageCodec.format(messageTemplate, args);
                        } else if ((MaxFrameTime.flags & 2) == 2) {
                            args = new String[] {
                                    msg, lostRound2Text
                            };
                            msg = LanguageCodec.format(messageTemplate, args);
                        } else {
                            args = new String[] {
                                    msg, gameTypeNames[gameTypeIndex]
                            };
                            msg = LanguageCodec.format(tournamentWonFormat, args);
                            showOverlay = true;
                            startY += SpriteBank.overlaySprite.height >> 1;
                        }
                        // Clears the round bits, both excluded opponents and the bets, so the next
                        // deal starts from a blank round.
                        MaxFrameTime.flags = 0;
                        MaxFrameTime.excludedA = -1;
                        MaxFrameTime.excludedB = -1;
                        MaxFrameTime.resetBets();
                        currentTitle = tournamentResultTitle;
                    } else if (MaxFrameTime.lastBet > 0) {
                        String[] args = new String[] {
                            new Integer(MaxFrameTime.lastBet).toString()
                        };
                        msg = LanguageCodec.format(winAmountFormat, args);
                        // Moves to the next bet option. betOptions has four entries, so betIndex
                        // must be at most 2 on arrival or the lookup below throws.
                        betIndex++;
                        betRows[1] = betOptions[betIndex];
                        msg = new StringBuffer().append(msg).append(continueWinText).toString();
                        currentTitle = gameResultTitle;
                    } else {
                        String[] args = new String[] {
                            "0"
                        };
                        String amountText = LanguageCodec.format(messagePrefix, args);
                        currentTitle = gameResultTitle;
                        msg = new StringBuffer().append(amountText).append(continueLoseText).toString();
                        if (MaxFrameTime.lastBet == 0) {
                            currentTitle = tournamentResultTitle;
                            args = new String[] {
                                    amountText, lostRound1Text
                            };
                            msg = LanguageCodec.format(messageTemplate, args);
                        }
                    }
                    ResultPanel.showMessage(msg, GameControl.highlightStyle, null, null, 17);
                }
                // Scene 21 returns here, so it skips setSelectedIndex and the menuStyle flags at
                // the end and adds only flag 1.
                ResultPanel.setBounds(GameControl.screenWidth / 2, startY, 0, 0, 432, 0);
                GameControl.addFlags(1);
                GameControl.pendingEvent = nextState;
                GameControl.refresh();
                return;
            }
            case 22:
            {
                currentTitle = bankruptText;
                // The rebuy restores a fixed 4500 chips, counts one more bonus and clears the bets
                // before the prompt is shown.
                MaxFrameTime.chips = 4500;
                MaxFrameTime.bonusCount++;
                MaxFrameTime.resetBets();
                ResultPanel.showMessage(LanguageCodec.replaceToken(rebuyPromptText, "%0S", new Integer(4500).toString()), GameControl.highlightStyle, null, null, 17);
                GameControl.addFlags(1);
                ResultPanel.setBounds(GameControl.screenWidth / 2, startY, 0, 0, 432, 0);
                GameControl.pendingEvent = nextState;
                GameControl.refresh();
                return;
            }
            case 36:
            {
                // Redirects to the link screen 41 when linkMode is 2, and to the hint screen 40
                // otherwise. Only the recorded scene id changes, because the switch has already
                // been passed.
                if (GameControl.linkMode == 2) {
                    nextState = 41;
                } else {
                    nextState = 40;
                }
                break;
            }
            case 38:
            {
                currentTitle = GameControl.secondaryText;
                String gameTitle = StringTable.getString(570360079);
                currentTitle = new StringBuffer().append(gameTitle).append(" ").append("Demo WSOP Pro Challenge").toString();
                // The demo screen is the same for 38 and 41 apart from the id passed, 6 or 7, and
                // the menuStyle of both is 3.
                ResultPanel.showDemoScreen(6);
                ResultPanel.setBounds(GameControl.screenWidth / 2, GameControl.screenHeight / 6, GameControl.screenWidth * 9 / 10, GameControl.screenHeight * 3 / 4, 20, 0);
                menuStyle = 3;
                break;
            }
            case 40:
            {
                currentTitle = GameControl.tertiaryText;
                ResultPanel.showMessage(GameControl.hintText, GameControl.textRenderer, null, null, 20);
                ResultPanel.setBounds(GameControl.screenWidth / 2, GameControl.screenHeight / 6, GameControl.screenWidth * 9 / 10, GameControl.screenHeight * 3 / 4, 20, 0);
                menuStyle = 2;
                break;
            }
            case 41:
            {
                currentTitle = GameControl.tertiaryText;
                String gameTitle = StringTable.getString(570360079);
                currentTitle = new StringBuffer().append(gameTitle).append(" ").append("Demo WSOP Pro Challenge").toString();
                ResultPanel.showDemoScreen(7);
                ResultPanel.setBounds(GameControl.screenWidth / 2, GameControl.screenHeight / 6, GameControl.screenWidth * 9 / 10, GameControl.screenHeight * 3 / 4, 20, 0);
                menuStyle = 3;
                break;
            }
            case 44:
            {
                currentTitle = GameControl.helpTitle;
                // linkLabel is passed through TextRenderer.fitText before display.
                String linkText = TextRenderer.fitText(GameControl.linkLabel);
                ResultPanel.showMessage(linkText, GameControl.textRenderer, null, null, 20);
                ResultPanel.setBounds(GameControl.screenWidth / 2, GameControl.screenHeight / 6, GameControl.screenWidth * 9 / 10, GameControl.screenHeight * 3 / 4, 20, 0);
                break;
            }
            case 46:
            {
                // Same rebuy as scene 22, but currentTitle stays empty, and updateState leaves
                // this scene on select or through the -2000000004 event.
                MaxFrameTime.chips = 4500;
                MaxFrameTime.bonusCount++;
                MaxFrameTime.resetBets();
                ResultPanel.showMessage(LanguageCodec.replaceToken(rebuyPromptText, "%0S", new Integer(4500).toString()), GameControl.highlightStyle, null, null, 17);
                ResultPanel.setBounds(GameControl.screenWidth / 2, startY, 0, 0, 432, 0);
                GameControl.addFlags(1);
                GameControl.pendingEvent = nextState;
                GameControl.refresh();
                return;
            }
            case 47:
            {
                // Confirms a profile reset. Selecting any entry here unwinds two history pairs in
                // updateState.
                ResultPanel.showMessage(resetDoneText, GameControl.textRenderer, null, null, 3);
                ResultPanel.setBounds(GameControl.screenWidth / 2, GameControl.screenHeight / 6, GameControl.screenWidth * 9 / 10, GameControl.screenHeight * 3 / 4, 20, 0);
                menuStyle = 1;
                break;
            }
            default:
                break;
        }
        // selIndex is 0 unless state 8 restored it, or scene 15 advanced it.
        ResultPanel.setSelectedIndex(selIndex);

        // Adds bit 2 to the flags whenever history exists, except for scenes 40, 41, 46 and 47 and
        // the deal state -1.
        if (hasScenes() && nextState != 40 && nextState != 41 && nextState != 46 && nextState != -1 && nextState != 47) {
            menuStyle |= 2;
        }

        // The load state 2000000001 and the exit sentinel -2000000000 add no menu flags.
        if (nextState != 2000000001 && nextState != -2000000000) {
            GameControl.addFlags(menuStyle);
        }

        // This id is what updateState and paint switch on in the following calls.
        GameControl.pendingEvent = nextState;
        GameControl.refresh();
        GameControl.dirty = true;
    }

    /**
     * Runs on each tick command. Flag 2097152 is back, 64 is left, 32 is right, and 16 or 4194304
     * is select. The next scene stays at 2000000000 when nothing applies, and changeState runs at
     * the end only for a real change.
     */
    private static void updateState() {
        // 2000000000 means "stay in the current scene"
        int nextState = 2000000000;

        int sceneId = GameControl.pendingEvent;

        // Seeing -2000000004 as the current scene goes straight to the rebuy scene 46.
        if (sceneId == -2000000004) {
            changeState(46);
            return;
        }

        boolean backPressed = false;
        byte table = 0;
        // Default opponent for a deal started from scene 14. Scene 16 replaces it with a random
        // pick.
        byte opponent = BetTable.betOrder[0][opponentIndex];
        byte aiLevel = 0;

        if (sceneId == 6) {
            // In state 6 input is ignored while KeyMap.screenState is 3. Otherwise only back or
            // a highlighted back entry lets it through.
            if (KeyMap.screenState == 3) {
                return;
            }
            backPressed = GameControl.hasFlag(2097152);
            if (!backPressed && !ResultPanel.getSelectedItem().equals(KeyMap.backLabel)) {
                return;
            }
        } else if (sceneId != 21) {
            backPressed = GameControl.hasFlag(2097152);
        }

        boolean leftPressed = GameControl.hasFlag(64);
        boolean rightPressed = GameControl.hasFlag(32);

        if (backPressed) {
            // Leaving the sound scene through back calls GameControl.resetMenu before the history
            // step.
            if (sceneId == 5) {
                GameControl.resetMenu();
            }

            // Back moves directly: -2000000003 to the menu, 0 to the exit sentinel, 40 or 41 to
            // the menu, and 38 navigates. 46 is ignored, and any other state steps back when
            // history exists.
            if (sceneId == -2000000003) {
                nextState = 0;
            } else if (sceneId == 0) {
                nextState = -2000000000;
            } else if (sceneId == 46) {
                return;
            } else if (sceneId == 40 || sceneId == 41) {
                changeState(0);
            } else if (sceneId == 16) {
                changeState(8);
                // Betting rounds can leave several 16 entries on the history. Popping continues
                // until the restored scene is no longer 16, so back leaves the betting scene in
                // one step.
                while (GameControl.pendingEvent == 16) {
                    changeState(8);
                }
            } else if (sceneId == 38) {
                GameControl.navigate();
            } else if (!sceneStack.empty()) {
                nextState = 8;
            }
        } else {
            dispatch:
            switch (sceneId) {
                case 13:
                case 14:
                case 15:
                case 16:
                case 47:
                case 46:
                case 36:
                case 38:
                case 41:
                case 6:
                case 0:
                {
                    // Either select flag counts as a press.
                    boolean anyPressed = GameControl.hasFlag(16) || GameControl.hasFlag(4194304);
                    // The non-short-circuit | evaluates both flags. When left or right was
                    // pressed, the break below ends the tick, so a select press in the same tick
                    // is ignored.
                    if (leftPressed | rightPressed) {
                        int selIndex = ResultPanel.getSelectedIndex();
                        int step = -1;
                        if (rightPressed) {
                            step = 1;
                        }
                        switch (sceneId) {
                            case 14:
                            {
                                switch (selIndex) {
                                    case 0:
                                    {
                                        // Adding the table count keeps the left operand
                                        // non-negative, since Java's % keeps the sign of the
                                        // dividend. With 4 tables, index 0 and step -1 give (4 + 0
                                        // - 1) % 4 = 3.
                                        opponentIndex = (MaxFrameTime.getTableCount() + opponentIndex + step) % MaxFrameTime.getTableCount();
                                        rowLabels[0] = new StringBuffer().append("< ").append(BetTable.tableNames[BetTable.betOrder[0][opponentIndex]]).append(" >").toString();
                                        break;
                                    }
                                    case 1:
                                    {
                                        // Same wrap over the three game-type labels: index 0
                                        // stepping left gives 2.
                                        gameTypeIndex = (gameTypeOptions.length + gameTypeIndex + step) % gameTypeOptions.length;
                                        rowLabels[1] = gameTypeOptions[gameTypeIndex];
                                        break;
                                    }
                                    default:
                                        break;
                                }
                                // The rows are edited in place and then handed back, so the panel
                                // shows the new text without being rebuilt.
                                ResultPanel.setItems(rowLabels);
                                break;
                            }
                            case 16:
                            {
                                // In tournament mode, left and right change nothing in scene 16.
                                if ((MaxFrameTime.flags & 1) != 1) {
                                    switch (selIndex) {
                                        case 0:
                                        {
                                            gameTypeIndex = (gameTypeOptions.length + gameTypeIndex + step) % gameTypeOptions.length;
                                            betRows[0] = gameTypeOptions[gameTypeIndex];
                                            break;
                                        }
                                        case 1:
                                        {
                                            // Wraps over the four bet options, so betIndex stays
                                            // in 0..3.
                                            betIndex = (betOptions.length + betIndex + step) % betOptions.length;
                                            betRows[1] = betOptions[betIndex];
                                            break;
                                        }
                                        default:
                                            break;
                                    }
                                    ResultPanel.setItems(betRows);
                                }
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    }
                    if (!anyPressed) break;
                    String selectedLabel = ResultPanel.getSelectedItem();
                    // A back entry chosen with select goes back through 8 without pushing the
                    // current scene.
                    if (KeyMap.backLabel.equals(selectedLabel)) {
                        nextState = 8;
                        break;
                    }
                    // The current scene and row are pushed before the choice is handled, so a
                    // later 8 returns to this exact row. Branches that stay or cancel pop the pair
                    // again.
                    pushPair(sceneId, ResultPanel.getSelectedIndex());
                    switch (sceneId) {
                        case 0:
                        {
                            // The selected text is tested against the labels in this order, and
                            // the first match decides the next scene.
                            if (selectedLabel.equals(careerLabel)) {
                                nextState = 13;
                            } else if (selectedLabel.equals(playLabel)) {
                                nextState = 14;
                                // With links enabled, the play entry goes to scene 38. It goes to
                                // 36 instead when stateFlags bit 4 is set and no credit remains.
                                if (GameControl.linkEnabled) {
                                    if ((GameControl.stateFlags & 4) != 0) {
                                        if (GameControl.creditCount > 0) {
                                            nextState = 38;
                                        } else {
                                            nextState = 36;
                                        }
                                    } else {
                                        nextState = 38;
                                    }
                                }
                            } else if (selectedLabel.equals(resetLabel)) {
                                nextState = 15;
                            } else if (selectedLabel.equals(aboutLabel)) {
                                nextState = 17;
                            } else if (selectedLabel.equals(soundLabel)) {
                                nextState = 5;
                            } else if (selectedLabel.equals(helpLabel)) {
                                nextState = 6;
                            } else if (selectedLabel.equals(trialMode)) {
                                if (GameControl.urlMode == 2) {
                                    GameControl.pendingUrl = GameControl.primaryUrl;
                                    // Switches to the exit sentinel before calling
                                    // GameControl.navigate with pendingUrl set to the primary URL.
                                    changeState(-2000000000);
                                    GameControl.navigate();
                                } else {
                                    nextState = 44;
                                }
                            } else if (GameControl.linkEnabled && GameControl.linkMode == 2 && selectedLabel.equals(bonusLabel)) {
                                // Opens the bonus link, and nextState stays at 2000000000, so the
                                // menu remains.
                                AppSettings.openUrl(GameControl.linkPrefix, GameControl.linkUrl);
                            } else {
                                // Any other entry is kept in savedSelection and left through
                                // -2000000000. When 2000000001 arrives later, pendingCommand 2
                                // reopens the menu on this entry.
                                savedSelection = ResultPanel.getSelectedIndex();
                                setPending(2);
                                nextState = -2000000000;
                            }
                            break dispatch;
                        }
                        case 13:
                        {
                            if (selectedLabel.equals(tablesLabel)) {
                                // Career leads to the table rows in 16 or to the statistics in 18.
                                nextState = 16;
                            } else if (selectedLabel.equals(summaryLabel)) {
                                nextState = 18;
                            }
                            break dispatch;
                        }
                        // Falls through to the deal set-up below with table 0, aiLevel 0 and the
                        // current opponent.
                        case 14:
                            // opponent chosen: deal at the base table
                            break;
                        case 15:
                        {
                            // Choosing the entry that matches GameControl.closeLabel wipes the
                            // profile and resets the bet option to the first entry, then shows the
                            // confirmation scene 47 directly.
                            if (selectedLabel.equals(GameControl.closeLabel)) {
                                MaxFrameTime.clearProfile();
                                betIndex = 0;
                                betRows[1] = betOptions[betIndex];
                                changeState(47);
                                return;
                            }
                            // Cancel drops the pair pushed for scene 15, and the following 8 pops
                            // the menu pair, so the menu comes back on its previous row.
                            popSceneId();
                            popParam();
                            nextState = 8;
                            break dispatch;
                        }
                        case 16:
                        {
                            // Round bits become table offsets: bit 2 adds 0 or 1, and bit 4 adds 0
                            // or 2.
                            int round2Offset = (MaxFrameTime.flags & 2) >> 1;
                            int round3Offset = (MaxFrameTime.flags & 4) >> 1;
                            if ((MaxFrameTime.flags & 1) == 1) {
                                // With bit 1 set, the bet index is forced to 3, the last
                                // betOptions entry, before the table is derived.
                                betIndex = 3;
                            } else if (betIndex >= MaxFrameTime.handCount) {
                                nextState = 8;
                                break dispatch;
                            }
                            // The AI level is capped at 2, so bet indices 2 and 3 share AI level 2.
                            aiLevel = (byte) Math.min(betIndex, 2);
                            // The table adds the bet index and the flag bits. round2Offset is 0
                            // or 1 from bit 2, and round3Offset is 0 or 2 from bit 4. Example:
                            // bet index 1 with flags 6 gives 1 + 1 + 1 + 2 = 5. The table indexes
                            // BetTable.costs, lowBound, highBound and betOrder, so it must stay
                            // inside those arrays.
                            table = (byte) (1 + betIndex + round2Offset + round3Offset);
                            // In tournament mode, the play-again entry clears the round and opens
                            // scene 16 again, keeping the pushed pair. Below 1500 chips it goes to
                            // the rebuy scene 22 instead. Any other entry deals without charging.
                            if ((MaxFrameTime.flags & 1) == 1) {
                                if (selectedLabel.equals(GameControl.playAgainLabel)) {
                                    MaxFrameTime.flags = 0;
                                    MaxFrameTime.excludedA = -1;
                                    MaxFrameTime.excludedB = -1;
                                    nextState = 16;
                                    MaxFrameTime.resetBets();
                                    if (MaxFrameTime.chips < 1500) {
                                        nextState = 22;
                                    }
                                    break dispatch;
                                }
                            } else if ((MaxFrameTime.flags & 1) != 1) {
                                // Outside tournaments the table cost is charged before the deal.
                                // Too few chips leads to the message scene 20, and no chips are
                                // taken.
                                int bet = BetTable.costs[table];
                                if (MaxFrameTime.chips < bet) {
                                    nextState = 20;
                                    break dispatch;
                                }
                                MaxFrameTime.chips = MaxFrameTime.chips - bet;
                            }
                            // pick a random opponent for this table that is not excluded
                            do {
                                // Draws random entries from the table's opponent list until one
                                // differs from both excluded ids.
                                opponent = BetTable.betOrder[table][RandomSource.nextInt(BetTable.betOrder[table].length)];
                            } while (opponent == MaxFrameTime.excludedA || opponent == MaxFrameTime.excludedB);
                            break;
                        }
                        case 36:
                        {
                            if (GameControl.linkMode == 2) {
                                nextState = 41;
                            } else {
                                nextState = 40;
                            }
                            break dispatch;
                        }
                        case 38:
                        {
                            nextState = 14;
                            break dispatch;
                        }
                        case 41:
                        {
                            AppSettings.openUrl(GameControl.linkPrefix, GameControl.linkUrl);
                            nextState = 41;
                            break dispatch;
                        }
                        case 46:
                        {
                            changeState(0);
                            return;
                        }
                        case 47:
                        {
                            popSceneId();
                            popParam();
                            popSceneId();
                            popParam();
                            nextState = 8;
                            break dispatch;
                        }
                        default:
                            break dispatch;
                    }
                    // The state -1 marks a running deal. changeState gives it no panel and no bit
                    // 2, and the back test skips it.
                    nextState = -1;
                    // With bit 4 of stateFlags set, GameControl.commit runs before the deal is
                    // configured.
                    if ((GameControl.stateFlags & 4) != 0) {
                        GameControl.commit();
                    }
                    // gameTypeIndex, in 0..2, is passed as the game-type byte. The bounds and cost
                    // come from the same table.
                    CardSelector.configureBet(table, (byte) gameTypeIndex, BetTable.lowBound[table], BetTable.highBound[table], BetTable.costs[table]);
                    // Hands the opponent and the AI level to the deal.
                    DealState.cardIndex = opponent;
                    DealState.slot = aiLevel;
                    TableView.primaryView.betText = CardSelector.betText;
                    TableView.secondaryView.text = MaxFrameTime.text;
                    TableView.secondaryView.betText = CardSelector.betText;
                    // The table view waits 10 ticks before it starts.
                    TableView.delayTicks = 10;
                    break;
                }

                case 21:
                {
                    // Only a select press leaves the result screen, and the bets are cleared
                    // first.
                    boolean anyPressed = GameControl.hasFlag(16) || GameControl.hasFlag(4194304);
                    if (!anyPressed) break;
                    MaxFrameTime.resetBets();
                    // With bit 4 of stateFlags set, the result leads to the main menu. Otherwise 8
                    // pops the pair pushed when the deal started.
                    if ((GameControl.stateFlags & 4) != 0) {
                        nextState = 0;
                    } else {
                        nextState = 8;
                    }
                    // For a deal started from scene 16, a tournament continues in 16, and fewer
                    // than 1500 chips forces the rebuy scene 22. Either choice replaces the menu
                    // or 8 target.
                    if (((Integer) sceneStack.lastElement()).intValue() != 14) {
                        if ((MaxFrameTime.flags & 1) == 1) {
                            nextState = 16;
                        } else if (MaxFrameTime.chips < 1500) {
                            nextState = 22;
                        }
                    }
                    break;
                }
                case 22:
                {
                    // After the rebuy prompt, select returns to the table rows in scene 16.
                    if (GameControl.hasFlag(16) || GameControl.hasFlag(4194304)) {
                        nextState = 16;
                    }
                    break;
                }
                case 2000000001:
                {
                    // Loads the stored profile when save slot 3 exists and starts a blank one
                    // otherwise. A load IOException is only logged, and the code continues.
                    if (SaveStorage.hasSave(3)) {
                        try {
                            MaxFrameTime.loadProfile();
                        } catch (IOException e) {
                            System.out.println(new StringBuffer().append("Problems loading profile in SceneSchell.tick() ").append(e.getMessage()).toString());
                        }
                    } else {
                        MaxFrameTime.clearProfile();
                    }
                    // Command 1 opens high scores with the menu under it in the history. Command 2
                    // reopens the menu on savedSelection. The command is reset afterwards, so it
                    // runs only once.
                    switch (pendingCommand) {
                        case 1:
                            pushPair(0, 0);
                            nextState = 2;
                            break;
                        case 2:
                            // The pushed pair is popped at once by state 8, so the menu opens with
                            // savedSelection highlighted.
                            pushPair(0, savedSelection);
                            nextState = 8;
                            break;
                        default:
                            nextState = 0;
                            break;
                    }
                    pendingCommand = 0;
                    break;
                }
                default:
                    break;
            }
        }

        // Any real change, including 8, goes through changeState, which then records the new
        // scene.
        if (nextState != 2000000000) {
            changeState(nextState);
        }
    }

    /**
     * Draws the backdrop, then the scene-specific content. The logo and currentTitle are drawn at
     * the end only for scenes whose case breaks out of the switch. Scenes 0 and 20, the link and
     * demo scenes, and unknown ids return before that.
     */
    private static void paint(Graphics g) {
        if (backdrop != null) {
            backdrop.draw(g, 0, 0);
        } else {
            HudRenderer.drawBackground(g, 0);
        }

        switch (GameControl.pendingEvent) {
            case 0:
            case 20:
            {
                // The main menu draws a title a sixteenth of the screen height from the top, and
                // only when links are enabled.
                if (GameControl.pendingEvent == 0 && GameControl.linkEnabled) {
                    String title = StringTable.getString(570360075);
                    GameControl.highlightStyle.drawText(g, title, g.getClipWidth() / 2, GameControl.screenHeight >> 4, Graphics.TOP | Graphics.HCENTER);
                }
                return;
            }
            case 5:
            case 6:
            case 7:
            case 13:
            case 17:
            case 18:
            case 22:
            case 44:
                break;
            case 14:
            {
                // Same id as in changeState, so the sprite always matches the opponent named in
                // rowLabels[0].
                byte opponent = BetTable.betOrder[0][opponentIndex];
                BitmapSprite sprite = SpriteBank.cardSprites[opponent];
                // Even opponent indices put the sprite at the right edge, odd ones at the left.
                int anchor = Graphics.TOP | Graphics.LEFT;
                int x = g.getClipX();
                // Places the sprite 15 pixels below the logo. For example, a 60-pixel logo gives y
                // = 2 + 75 = 77.
                int y = 2 + (logo.height + 15);
                if (opponentIndex % 2 == 0) {
                    anchor = Graphics.TOP | Graphics.RIGHT;
                    x = x + g.getClipWidth();
                }
                sprite.drawAnchored(g, x, y, anchor);
                break;
            }
            case 15:
            {
                // wrapLines splits the text to three quarters of the screen width.
                // layout[1].length is the number of lines, and layout[1][line] and layout[2][line]
                // are passed with layout[0] to draw each line.
                char[][] layout = GameControl.textRenderer.wrapLines(resetBodyText, GameControl.screenWidth * 3 / 4);
                for (int line = 0; line < layout[1].length; line++) {
                    GameControl.textRenderer.drawLines(g, layout[0], layout[1][line], layout[2][line], GameControl.screenWidth / 2, GameControl.screenHeight / 5 + GameControl.textRenderer.lineHeight * line, 0, 0, GameControl.screenWidth, GameControl.screenHeight, Graphics.TOP | Graphics.HCENTER);
                }
                break;
            }
            case 16:
            {
                if ((MaxFrameTime.flags & 1) != 1) {
                    // The table shown is 1 + betIndex, the table without flag bits. Tables
                    // beyond handCount show only lockedText. Tables up to 3 use blindsFormat,
                    // the others tournamentBlindsFormat.
                    byte table = (byte) (1 + betIndex);
                    String info = lockedText;
                    if (table <= MaxFrameTime.handCount) {
                        Integer maxValue = new Integer(BetTable.highBound[table]);
                        Integer minValue = new Integer(BetTable.lowBound[table]);
                        Integer cost = new Integer(BetTable.costs[table]);
                        // For example, betIndex 2 gives table 3 and blindsFormat, while betIndex 3
                        // gives table 4 and tournamentBlindsFormat once handCount reaches 4.
                        String msg = LanguageCodec.format(table <= 3 ? blindsFormat : tournamentBlindsFormat, new String[] {
                            minValue.toString(), maxValue.toString(), gameTypeNames[gameTypeIndex]
                        });
                        info = LanguageCodec.format(buyInFormat, new String[] {
                            cost.toString()
                        });
                        GameControl.textRenderer.drawText(g, msg, GameControl.screenWidth / 2, GameControl.screenHeight * 2 / 3, Graphics.TOP | Graphics.HCENTER);
                    }
                    // The buy-in line, or lockedText for a locked table, is drawn one line below
                    // the blinds text.
                    GameControl.textRenderer.drawText(g, info, GameControl.screenWidth / 2, GameControl.screenHeight * 2 / 3 + GameControl.textRenderer.lineHeight, Graphics.TOP | Graphics.HCENTER);
                } else {
                    char[][] layout = GameControl.textRenderer.wrapLines(tournamentText, GameControl.screenWidth * 3 / 4);
                    for (int line = 0; line < layout[1].length; line++) {
                        GameControl.textRenderer.drawLines(g, layout[0], layout[1][line], layout[2][line], GameControl.screenWidth / 2, GameControl.screenHeight / 5 + GameControl.textRenderer.lineHeight * line, 0, 0, GameControl.screenWidth, GameControl.screenHeight, Graphics.TOP | Graphics.HCENTER);
                    }
                    // The hint starts two thirds down the screen. A height of 320 gives 213.
                    int footerY = GameControl.screenHeight * 4 / 6;
                    layout = GameControl.textRenderer.wrapLines(tournamentHintText, GameControl.screenWidth * 3 / 4);
                    for (int line = 0; line < layout[1].length; line++) {
                        GameControl.textRenderer.drawLines(g, layout[0], layout[1][line], layout[2][line], GameControl.screenWidth / 2, footerY + GameControl.textRenderer.lineHeight * line, 0, 0, GameControl.screenWidth, GameControl.screenHeight, Graphics.TOP | Graphics.HCENTER);
                    }
                }
                break;
            }
            case 21:
            {
                // The overlay is drawn only after a tournament win has set showOverlay in
                // changeState.
                if (showOverlay) {
                    SpriteBank.overlaySprite.drawAnchored(g, GameControl.screenWidth / 2, GameControl.screenHeight / 6, Graphics.TOP | Graphics.HCENTER);
                }
                break;
            }
            case 36:
            case 38:
            case 40:
            case 41:
                return;
            default:
                return;
        }

        // The logo is centred horizontally 2 pixels from the top, and the title is centred inside
        // it, shifted down by 7. For example, logo height 60 and lineHeight 14 give y = 2 + 23 + 7
        // = 32.
        logo.draw(g, (g.getClipWidth() - logo.width) / 2, 2);
        int y = 2 + ((logo.height - GameControl.textRenderer.lineHeight) / 2 + 7);
        GameControl.highlightStyle.drawText(g, currentTitle, g.getClipWidth() / 2, y, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Lays out the high-score table centred on the screen at three quarters of its width.
     */
    private static void showOptions(String[] labels, int[] values) {
        ResultPanel.showScores(labels, values, GameControl.highlightStyle, null, null);
        ResultPanel.setBounds(GameControl.screenWidth / 2, GameControl.screenHeight / 2, GameControl.screenWidth * 3 / 4, 0, 176, 0);
    }

    /**
     * Both values index cachedIntegers, so each must lie between 0 and 49.
     */
    private static void pushPair(int scene, int param) {
        sceneStack.push(cachedIntegers[scene]);
        paramStack.push(cachedIntegers[param]);
    }

    /**
     * java.util.Stack.pop throws EmptyStackException when the history is empty.
     */
    private static int popSceneId() {
        return ((Integer) sceneStack.pop()).intValue();
    }

    /**
     * Popped separately from popSceneId, so callers must pop both to keep the stacks paired.
     */
    private static int popParam() {
        return ((Integer) paramStack.pop()).intValue();
    }

    /**
     * Empties both stacks together, keeping them paired.
     */
    private static void clearStacks() {
        sceneStack.removeAllElements();
        paramStack.removeAllElements();
    }

    /**
     * Decides whether changeState adds bit 2 to the menu flags.
     */
    private static boolean hasScenes() {
        if (!sceneStack.empty()) {
            return true;
        }
        return false;
    }
}
