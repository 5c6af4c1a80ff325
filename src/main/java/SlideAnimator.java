/**
 * Animates the dealing sequence using static state only. layout() caches geometry from Assets and
 * AppMain and must run before the animations; reset() clears the counters and sets every card
 * position to Integer.MIN_VALUE. advanceCursor eases a cursor in across totalSteps card slots over
 * 1000 ms, counts the slots it passes, then steps through them with 750 ms pauses. tickAnimation
 * deals four cards, alternating between two receivers every 500 ms and moving each along a quarter
 * circle through updatePosition, then slides the opponent panel for 500 ms.
 */
public final class SlideAnimator {
    public static int playerOneCardX;
    public static int playerOneCardY;
    public static int playerTwoCardX;
    public static int playerTwoCardY;
    /**
     * Player one's card arc ends at anchorX, and spanX is the horizontal distance from the right
     * edge to it.
     */
    private static int anchorX, bottomEdge, dropSpan;
    public static int targetY;
    private static int centerY, baseY, travelY;
    private static int halfWidth;
    public static int holdCounter;
    private static int width, screenWidth, halfSpan, topY;

    public static int cellWidth, pieceCellWidth;
    private static int spanX;
    public static byte playerOneCardFrame, playerTwoCardFrame;
    public static int playerTwoDealt, playerOneDealt;
    public static boolean toPlayerOne, finished;
    /**
     * Countdown for the final 500 ms opponent slide; it ends at 0, so the next deal starts it
     * again.
     */
    private static int holdTicks;
    public static int maxSteps, stepIndex;
    /**
     * -1 sets up the cursor, 0 eases it in and 1 steps through the pauses.
     */
    private static byte phaseIndex;
    public static int cursorX;
    private static int startOffset, startX, endX, pauseTimer;
    public static int easeTimer;

    static { reset(); }

    public static void reset() {
        playerTwoCardX = playerOneCardX = playerTwoCardY = playerOneCardY = Integer.MIN_VALUE;
        maxSteps = stepIndex = playerTwoDealt = playerOneDealt = holdCounter = easeTimer = 0;
        finished = false;
        anchorX = Assets.leftMargin;
        spanX = width - anchorX;
        phaseIndex = -1;
    }

    public static void layout() {
        // cellWidth is a sixth of the computer sprite's width and pieceCellWidth a fifth of the
        // person sprite's width.
        cellWidth = Assets.computerCardSprite.width / 6;
        pieceCellWidth = Assets.personCardSprite.width / 5;
        width = AppMain.canvasWidth;
        anchorX = Assets.leftMargin;
        spanX = width - anchorX;
        // Midpoint of the area below the header, e.g. header 40 on a 320-pixel canvas gives 40 +
        // 140 = 180.
        centerY = Assets.headerHeight + ((AppMain.canvasHeight - Assets.headerHeight) >> 1);
        baseY = Assets.baseY;
        travelY = centerY - baseY;
        screenWidth = AppMain.canvasWidth;
        halfWidth = AppMain.canvasWidth >> 1;
        halfSpan = screenWidth - halfWidth;
        topY = Assets.headerHeight + (Assets.headerHeight >> 1);
        bottomEdge = AppMain.canvasHeight + (Assets.personCardSprite.height >> 1);
        // Negative, so player two's card moves down, e.g. topY 60 and bottomEdge 350 give -290.
        dropSpan = topY - bottomEdge;
        startOffset = -Assets.cursorSprite.width;
        targetY = Assets.headerHeight + 33;
    }

    public static boolean advanceCursor(int elapsed, int totalSteps) {
        // While a match event is pending, the animation freezes and reports that it has not
        // finished.
        if (Match.pending) return false;
        boolean finished = false;

        switch (phaseIndex) {
            case -1:
                startX = Assets.isLeftSide() ? Assets.leftStartX : Assets.rightStartX;
                // Last slot's x, e.g. startX 10, width 30 and 4 steps give 10 + 90 + 3 = 103.
                endX = startX + Assets.cardBackSprite.width * (totalSteps - 1) + 1 * (totalSteps - 1);
                for (int i = 0; i < Assets.leftPileLevels.length; i++) {
                    if (Assets.leftPileLevels[i] > 0 || Assets.rightPileLevels[i] > 0) {
                        EventQueue.play(184549870, 1);
                        break;
                    }
                }
                cursorX = startOffset;
                easeTimer = 1000;
                phaseIndex = 0;
                break;
            case 0: // ease in
                easeTimer = Math.max(easeTimer - elapsed, 0);
                // Linear ease, e.g. startOffset -20 and endX 103 at easeTimer 500 give 103 -
                // 123*500/1000 = 42.
                cursorX = endX - (endX - startOffset) * easeTimer / 1000;
                for (int i = 0; i < totalSteps; ++i) {
                    int cx = startX + Assets.cardBackSprite.width * i + 1 * i;
                    // maxSteps only grows, so it counts every slot whose left edge the cursor has
                    // reached.
                    if (cursorX >= cx && maxSteps < i + 1)
                        maxSteps = i + 1;
                }
                int leftSlide = (Assets.leftPileX + Assets.leftPiles[0].width) * easeTimer / 1000;
                int rightSlide = (Assets.rightPileX + Assets.rightPiles[0].width) * easeTimer / 1000;
                // Each pile slides in as easeTimer falls, ending two pile widths left of its
                // position at 0.
                Assets.leftPileOffset = -(Assets.leftPiles[0].width << 1) + leftSlide;
                Assets.rightPileOffset = -(Assets.rightPiles[0].width << 1) + rightSlide;
                if (easeTimer == 0) {
                    Assets.clearPiles();
                    phaseIndex = 1;
                    pauseTimer = 750;
                }
                break;
            case 1: // pause between
                pauseTimer = Math.max(pauseTimer - elapsed, 0);
                if (pauseTimer == 0) {
                    // Each 750 ms pause plays a sound and advances stepIndex; the run finishes
                    // once stepIndex reaches maxSteps, so a maxSteps of 0 finishes after one
                    // pause.
                    stepIndex++;
                    EventQueue.play(184549869, 1);
                    if (stepIndex < maxSteps) {
                        pauseTimer = 750;
                    } else {
                        finished = true;
                        phaseIndex = -1;
                        Assets.animationDone = true;
                    }
                }
                break;
        }
        return finished;
    }

    public static boolean tickAnimation(int elapsed) {
        boolean finished = false;

        // A first call finds nothing dealt and no hold, so it picks the first receiver opposite to
        // player one's dealer flag and starts a 500 ms hold.
        if (playerTwoDealt + playerOneDealt == 0 && holdCounter == 0) {
            toPlayerOne = !Match.playerOne.isDealer;
            holdCounter = 500;
            Assets.opponentY = Assets.opponentStartY;
        } else {
            holdCounter = Math.max(holdCounter - elapsed, 0);
            if (holdCounter > 0) {
                updatePosition();
            } else {
                if (playerOneDealt + playerTwoDealt < 4) {
                    if (toPlayerOne) {
                        playerOneDealt++;
                        EventQueue.play(184549869, 1);
                        if (playerOneDealt == 1) {
                            // Player one's first card moves the arc's end point by cellWidth - 45
                            // and recomputes spanX from it.
                            anchorX += cellWidth - 45;
                            spanX = width - anchorX;
                            playerOneCardX = playerOneCardY = Integer.MIN_VALUE;
                            Assets.firstRevealed = true;
                        }
                        if (playerOneDealt == 2)
                            Assets.secondRevealed = true;
                    } else {
                        playerTwoDealt++;
                        if (playerTwoDealt == 1)
                            playerTwoCardY = playerTwoCardX = Integer.MIN_VALUE;
                        EventQueue.play(184549869, 1);
                    }
                }
                if (playerOneDealt + playerTwoDealt >= 4) {
                    Assets.animationDone = true;
                    // The first pass starts a 500 ms slide. opponentY moves from canvasHeight at
                    // 500 down to opponentEndY at 0.
                    if (holdTicks == 0)
                        holdTicks = 500;
                    else {
                        holdTicks = Math.max(holdTicks - elapsed, 0);
                        // E.g. canvasHeight 320, opponentEndY 200 and holdTicks 250 give a slide
                        // of 60, so opponentY is 260.
                        int slide = (AppMain.canvasHeight - Assets.opponentEndY) * holdTicks / 500;
                        Assets.opponentY = Assets.opponentEndY + slide;
                        if (holdTicks == 0)
                            finished = true;
                        if (finished) {
                            SlideAnimator.finished = true;
                        }
                    }
                } else {
                    // The receiver alternates after each deal, so the four deals give two cards to
                    // each.
                    toPlayerOne = !toPlayerOne;
                    holdCounter = 500;
                }
            }
        }
        return finished;
    }

    private static void updatePosition() {
        // quarter-circle motion in 10-bit fixed point
        int t = 90 * (500 - holdCounter) / 500;
        int cos = FixedMath.cos(t), sin = FixedMath.sin(t);
        int xf = width << 10, yf = centerY << 10, dxf = travelY << 10;
        int sxf = screenWidth << 10, syf = topY << 10, dsxf = dropSpan << 10;
        int frac = 100 - holdCounter * 100 / 500;
        if (toPlayerOne) {
            // With unit 1024, t 0 places the card at (width, centerY), and t 90 at (anchorX,
            // baseY).
            int px = xf - spanX * sin, py = yf - (dxf - travelY * cos);
            playerOneCardX = px >> 10;
            playerOneCardY = py >> 10;
            // Called only while holdCounter > 0, so frac tops out at 99 and playerOneCardFrame
            // falls from 5 to 0.
            playerOneCardFrame = (byte) (5 - 6 * frac / 100);
        } else {
            // Player two's card moves from (screenWidth, topY) at t 0 to (halfWidth, bottomEdge)
            // at t 90.
            int px = sxf - halfSpan * sin, py = syf - (dsxf - dropSpan * cos);
            playerTwoCardX = px >> 10;
            playerTwoCardY = py >> 10;
            // playerTwoCardFrame rises from 0 to at most 4.
            playerTwoCardFrame = (byte) (5 * frac / 100);
        }
    }
}
