/*
 * Loads the table's display texts, action labels and seat portraits once into static fields that
 * other classes read. It also picks which three-code action set to offer, judging from the active
 * and waiting seats' street bets and stacks and from Flow's state. init must run before any of
 * these fields are read. It measures label widths with AppMain.whiteFont, so that font has to
 * exist first. getActions and getMenuActions return the shared static arrays themselves, so
 * callers must not write into them. drawFrame draws one frame of a sprite strip under a narrowed
 * clip, and closeQuietly closes a stream while ignoring IOException.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.lcdui.Graphics;

public final class CardTables {

    /**
     * Guard that makes every call to init after the first return at once. It is set before any
     * loading starts.
     */
    private static boolean initialized = false;
    /**
     * Thirteen entries, the same count as actionNames and rankNames.
     */
    public static final int[] zeros = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Thirteen zero bytes, matching the length of zeros.
     */
    public static final byte[] zeroBytes = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public static String foldCaption;
    public static String checkCaption;
    public static String callCaption;
    public static String betCaption;
    public static String raiseCaption;
    public static String nameText;
    public static String prompt;
    public static String activePrompt;
    public static String label0;
    public static String label1;
    public static String label2;
    /**
     * The two character arrays are loaded from strings in init. Their positions start at 0 and are
     * never changed in this class.
     */
    public static char[] primaryChars;
    public static int primaryPos;
    public static char[] secondaryChars;
    public static int secondaryPos;
    public static String[] actionNames;
    /**
     * actionChars and actionWidths run parallel to actionNames, one entry per index 0 to 12. The
     * width is whatever AppMain.whiteFont reports for those characters.
     */
    public static char[][] actionChars;
    public static int[] actionWidths;
    public static String[] handNames;
    public static String[] rankNames;
    public static String dialogTitle0;
    public static String dialogTitle1;
    public static String dialogTitle2;
    public static String dialogTitle3;
    public static String dialogText0;
    public static String dialogText1;
    public static String dialogText2;
    public static String dialogText3;
    public static String foldsSuffix;
    public static String winsText;
    public static String amountText;
    public static String drawText;
    public static String currencyPrefix;
    /**
     * Each set holds three action codes, drawn as actionNames[code - 90]. For example, 0x5C is 92
     * and shows actionNames[2]. The largest code used, 0x66, is 102 and maps to actionNames[12],
     * the last of the thirteen.
     */
    private static final byte[] actionsWithRoom = {0x60, 0x5E, 0x5C};
    private static final byte[] actionsOffer = {0x60, 0x5D, 0x5C};
    private static final byte[] actionsIdle = {0x5F, 0x5D, 0x5C};
    private static final byte[] actionsBlocked = {0x66, 0x5E, 0x5C};
    private static final byte[] shortStackMenuActions = {0x62, 0x63, 0x65};
    private static final byte[] shortStackMenuActionsOver = {0x62, 0x66, 0x65};
    private static final byte[] altMenuActions = {0x61, 0x63, 0x65};
    private static final byte[] defaultMenuActions = {0x66, 0x63, 0x5C};
    private static final byte[] actionsNoRoom = {0x64, 0x66, 0x5C};
    /**
     * A one-element set holding -1. It is returned whenever no other set applies.
     */
    public static final byte[] noActions = {-1};

    /**
     * Fills every text and image field from ResourceCache in one pass. The strings live on in the
     * static fields after their cache entries are released.
     */
    public static void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        dialogTitle0 = ResourceCache.loadString(570360218);
        dialogTitle1 = ResourceCache.loadString(570360219);
        dialogTitle2 = ResourceCache.loadString(570360220);
        dialogTitle3 = ResourceCache.loadString(570360221);
        dialogText0 = ResourceCache.loadString(570360222);
        dialogText1 = ResourceCache.loadString(570360223);
        dialogText2 = ResourceCache.loadString(570360224);
        dialogText3 = ResourceCache.loadString(570360225);
        foldsSuffix = ResourceCache.loadString(570360256);
        winsText = ResourceCache.loadString(570360257);
        amountText = ResourceCache.loadString(570360258);
        drawText = ResourceCache.loadString(570360259);
        currencyPrefix = ResourceCache.loadString(570360260);
        // The six caption slots are filled in an order that does not follow the ids. Slot 4 takes
        // the lowest id and slot 2 the next.
        Captions.texts[0] = ResourceCache.loadString(570360115);
        Captions.texts[1] = ResourceCache.loadString(570360117);
        Captions.texts[2] = ResourceCache.loadString(570360114);
        Captions.texts[3] = ResourceCache.loadString(570360116);
        Captions.texts[4] = ResourceCache.loadString(570360112);
        Captions.texts[5] = ResourceCache.loadString(570360113);
        Captions.title = ResourceCache.loadString(570360118);
        foldCaption = ResourceCache.loadString(570360161);
        checkCaption = ResourceCache.loadString(570360162);
        callCaption = ResourceCache.loadString(570360163);
        betCaption = ResourceCache.loadString(570360164);
        raiseCaption = ResourceCache.loadString(570360165);
        nameText = ResourceCache.loadString(570360127);
        label0 = ResourceCache.loadString(570360156);
        label1 = ResourceCache.loadString(570360158);
        label2 = ResourceCache.loadString(570360155);
        primaryChars = ResourceCache.loadString(570360157).toCharArray();
        secondaryChars = ResourceCache.loadString(570360154).toCharArray();
        prompt = ResourceCache.loadString(570360159);
        // activePrompt starts out as the same string as prompt.
        activePrompt = prompt;
        actionNames = new String[13];
        actionNames[0] = ResourceCache.loadString(570360119);
        actionNames[1] = ResourceCache.loadString(570360120);
        actionNames[2] = ResourceCache.loadString(570360121);
        actionNames[3] = ResourceCache.loadString(570360122);
        actionNames[4] = ResourceCache.loadString(570360123);
        actionNames[5] = ResourceCache.loadString(570360124);
        actionNames[6] = ResourceCache.loadString(570360125);
        actionNames[7] = ResourceCache.loadString(570360126);
        actionNames[8] = ResourceCache.loadString(570360127);
        actionNames[9] = ResourceCache.loadString(570360128);
        // actionNames[8], actionNames[10] and nameText all load the same id.
        actionNames[10] = ResourceCache.loadString(570360127);
        actionNames[11] = ResourceCache.loadString(570360129);
        actionNames[12] = ResourceCache.loadString(570360130);
        // Action code 90 + i is drawn as actionNames[i] with the white font.
        actionChars = new char[13][];
        actionWidths = new int[13];
        // Each width is computed once here, so later drawing code can read actionWidths without
        // measuring again.
        for (int i = 0; i < 13; i++) {
            actionChars[i] = actionNames[i].toCharArray();
            actionWidths[i] = AppMain.whiteFont.charsWidth(actionChars[i]);
        }
        handNames = new String[10];
        handNames[0] = ResourceCache.loadString(570360131);
        handNames[1] = ResourceCache.loadString(570360132);
        handNames[2] = ResourceCache.loadString(570360133);
        handNames[3] = ResourceCache.loadString(570360134);
        handNames[4] = ResourceCache.loadString(570360135);
        handNames[5] = ResourceCache.loadString(570360136);
        handNames[6] = ResourceCache.loadString(570360137);
        handNames[7] = ResourceCache.loadString(570360138);
        handNames[8] = ResourceCache.loadString(570360139);
        handNames[9] = ResourceCache.loadString(570360140);
        rankNames = new String[13];
        rankNames[0] = ResourceCache.loadString(570360141);
        rankNames[1] = ResourceCache.loadString(570360142);
        rankNames[2] = ResourceCache.loadString(570360143);
        rankNames[3] = ResourceCache.loadString(570360144);
        rankNames[4] = ResourceCache.loadString(570360145);
        rankNames[5] = ResourceCache.loadString(570360146);
        rankNames[6] = ResourceCache.loadString(570360147);
        rankNames[7] = ResourceCache.loadString(570360148);
        rankNames[8] = ResourceCache.loadString(570360149);
        rankNames[9] = ResourceCache.loadString(570360150);
        rankNames[10] = ResourceCache.loadString(570360151);
        rankNames[11] = ResourceCache.loadString(570360152);
        rankNames[12] = ResourceCache.loadString(570360153);
        // The cache entries for the action, hand and rank texts are released here, because their
        // strings are already held in the arrays above.
        ResourceCache.release(570360119);
        ResourceCache.release(570360120);
        ResourceCache.release(570360121);
        ResourceCache.release(570360122);
        ResourceCache.release(570360123);
        ResourceCache.release(570360124);
        ResourceCache.release(570360125);
        ResourceCache.release(570360126);
        ResourceCache.release(570360127);
        ResourceCache.release(570360128);
        ResourceCache.release(570360127);
        ResourceCache.release(570360129);
        ResourceCache.release(570360130);
        ResourceCache.release(570360131);
        ResourceCache.release(570360132);
        ResourceCache.release(570360133);
        ResourceCache.release(570360134);
        ResourceCache.release(570360135);
        ResourceCache.release(570360136);
        ResourceCache.release(570360137);
        ResourceCache.release(570360138);
        ResourceCache.release(570360139);
        ResourceCache.release(570360140);
        ResourceCache.release(570360141);
        ResourceCache.release(570360142);
        ResourceCache.release(570360143);
        ResourceCache.release(570360144);
        ResourceCache.release(570360145);
        ResourceCache.release(570360146);
        ResourceCache.release(570360147);
        ResourceCache.release(570360148);
        ResourceCache.release(570360149);
        ResourceCache.release(570360150);
        ResourceCache.release(570360151);
        ResourceCache.release(570360152);
        ResourceCache.release(570360153);
        // Each caption slot gets a column from 0 to 2, and each column is used by exactly two
        // slots.
        Captions.columns[1] = 2;
        Captions.columns[0] = 0;
        Captions.columns[3] = 1;
        Captions.columns[2] = 2;
        Captions.columns[4] = 1;
        Captions.columns[5] = 0;
        // Each portrait is built from raw bytes through ResourceFactory. The bytes are released
        // below once all six portraits exist.
        Assets.portraits[4] = ResourceFactory.fromBytes(ResourceCache.loadBytes(33554855));
        Assets.portraits[5] = ResourceFactory.fromBytes(ResourceCache.loadBytes(33554856));
        Assets.portraits[2] = ResourceFactory.fromBytes(ResourceCache.loadBytes(33554857));
        Assets.portraits[0] = ResourceFactory.fromBytes(ResourceCache.loadBytes(33554858));
        Assets.portraits[3] = ResourceFactory.fromBytes(ResourceCache.loadBytes(33554859));
        Assets.portraits[1] = ResourceFactory.fromBytes(ResourceCache.loadBytes(33554860));
        ResourceCache.release(33554855);
        ResourceCache.release(33554856);
        ResourceCache.release(33554857);
        ResourceCache.release(33554858);
        ResourceCache.release(33554859);
        ResourceCache.release(33554860);
    }

    /**
     * Returns the three-code menu set for the active seat. A short stack chooses between the two
     * short-stack sets. Otherwise gameType 2 gives the alternate set and every other type gives
     * the default set.
     */
    public static byte[] getMenuActions() {
        byte[] out = defaultMenuActions;
        if (Game.gameType == 2) {
            out = altMenuActions;
        }
        if (Match.activeSeat.isShortStack()) {
            // A short stack overrides the mode choice. With a minimum raise of 25, a stack of 10
            // and a street bet of 12, 25 > 22 picks the over set, whose middle code is 0x66
            // instead of 0x63.
            return Flow.minRaise() > Match.activeSeat.stack + Match.activeSeat.streetBet ? shortStackMenuActionsOver : shortStackMenuActions;
        }
        return out;
    }

    // Picks the action set offered for the current round action.
    public static byte[] getActions() {
        // Dealer status is read once, before the switch, and is used by cases 93 and 94.
        boolean isDealer = Match.activeSeat.isDealer;
        byte[] a = noActions;
        // The decision is keyed on Flow.action. An action code not listed in the cases returns
        // noActions.
        switch (Flow.action) {
            default:
                return a;

            case -1:
                return actionsIdle;

            case 94:
                // An offer needs all four: not the dealer, the big blind's option open, neither
                // seat all in. Any failure returns noActions.
                return !isDealer && Flow.bigBlindOption && !Match.waitingSeat.isAllIn() && !Match.activeSeat.isAllIn() ? actionsOffer : a;

            case 93:
                // Only the dealer gets the idle set here, and not pre-flop (street 60).
                return isDealer && Flow.street != 60 ? actionsIdle : a;

            // Action codes 90, 91, 95 and 96 all share this bet-comparison logic.
            case 90:
            case 91:
            case 95:
            case 96:
                // toCall is how far the waiting seat's street bet leads the active seat's.
                // stackAfterCall is the active seat's stack left after calling it. With 30 and
                // 20 on the street and a stack of 15, toCall is 10 and stackAfterCall is 5, so
                // there is room.
                int toCall = Match.waitingSeat.streetBet - Match.activeSeat.streetBet;
                int stackAfterCall = Match.activeSeat.stack - toCall;
                boolean waitingAllIn = Match.waitingSeat.isAllIn();
                a = noActions;
                // Blocked when the waiting seat is all in or ahead. When no raise is allowed this
                // is the final answer, so room-based sets are never offered then.
                if (waitingAllIn || toCall > 0) {
                    a = actionsBlocked;
                }
                if (!Flow.canRaise()) {
                    return a;
                } else {
                    // With no room (stackAfterCall <= 0) actionsNoRoom wins even when the
                    // waiting seat is all in. With room, an all-in waiting seat keeps
                    // actionsBlocked, and otherwise actionsWithRoom is offered.
                    return stackAfterCall > 0 ? waitingAllIn ? a : actionsWithRoom : actionsNoRoom;
                }
        }
    }

    public static int cappedDifference() {
        // The smaller of the street-bet gap and the active seat's stack. Waiting 30, active 20,
        // stack 5 gives 5. An active seat that is ahead gives a negative result.
        return Math.min(Match.waitingSeat.streetBet - Match.activeSeat.streetBet, Match.activeSeat.stack);
    }

    // Draws one frame of a horizontal strip, clipped to the frame's area.
    public static void drawFrame(Sprite sprite, int x1, int y1, int frameIndex, int frameCount, Graphics g) {
        // Each frame is the sprite width divided by frameCount, so frameCount must be positive.
        // For a strip 120 wide with 4 frames, each frame is 30 wide. Frame 2 is then drawn from x1
        // - 60, which brings its own pixels to x1.
        int displayWidth = sprite.width / frameCount;
        int displayHeight = sprite.height;
        int drawX = x1 - frameIndex * displayWidth;
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        // The new clip is the overlap of the caller's clip with the frame's rectangle at (x1, y1).
        int maxLeft = Math.max(clipX, x1);
        int maxTop = Math.max(clipY, y1);
        int newW = Math.min(clipX + clipWidth, x1 + displayWidth) - maxLeft;
        int newH = Math.min(clipY + clipHeight, y1 + displayHeight) - maxTop;
        // With no overlap, nothing is drawn and the clip is left untouched.
        if (newW > 0 && newH > 0) {
            g.setClip(maxLeft, maxTop, newW, newH);
            sprite.draw(g, drawX, y1);
            // The caller's clip is restored after drawing, so later drawing is not confined to
            // this frame.
            g.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }

    /**
     * A null stream is skipped. An IOException from close is swallowed, so callers can use this in
     * cleanup paths without a try block.
     */
    public static void closeQuietly(InputStream is) {
        if (is != null) {
            try {
               is.close();
            } catch (IOException ex) {
            }
        }
    }

    public static void closeQuietly(OutputStream os) {
        if (os != null) {
            try {
               os.close();
            } catch (IOException ex) {
            }
        }
    }
}
