import javax.microedition.lcdui.Graphics;

/*
 * The table view and the sprites of the game screens: the soft-key icons and portraits, the
 * table sprites and their layout, and the table state Match, InputHandler, GameController and
 * Scenario set.
 *
 * Table sprites (type 2 PNGs, loaded by loadTableAssets; frames of a strip sit side by side at
 * equal widths):
 *   33554888 /1c8 computerCardSprite  the computer's card flying in, 6 frames; frame 0 is its
 *                                  card face down
 *   33554889 /1c9 personCardSprite  the person's card flying in, 5 frames
 *   33554890 /1ca cursorSprite     sweeps over the board while board cards are laid
 *   33554891 /1cb cardBackSprite   a board card face down
 *   33554892 /1cc footer           the strip along the bottom
 *   33554893 /1cd .. 33554895 /1cf leftPiles[0..2]   the computer's chip piles of levels 1..3,
 *                                  3 frames each (pile looks 0..2)
 *   33554896 /1d0 .. 33554898 /1d2 rightPiles[0..2]  the person's chip piles, the same way
 *   33554899 /1d3 menuPanel        the action menu, three rows high
 *   33554900 /1d4 menuHighlight    the selected row
 *   33554901 /1d5 leftArrow, 33554902 /1d6 leftArrowPressed, 33554903 /1d7 rightArrow,
 *   33554904 /1d8 rightArrowPressed  the amount arrows
 *   33554905 /1d9 a card face
 *   33554906 /1da the ranks, 13 frames (deuce .. ace), drawn at the face's top left
 *   33554907 /1db the suits, 4 frames, drawn under the rank
 *   33554908 /1dc the dealer button
 *
 * Chip piles: leftPileLevels/leftPileLooks are the computer's three piles (level 0 none,
 * 1 blind, 2 bet, 3 raise; look -1..2), rightPileLevels/rightPileLooks the person's.
 */
public final class Assets {

    public static Sprite iconSprite;
    public static Sprite leftSoftKeyIcon;
    public static Sprite rightSoftKeyIcon;
    // The six opponent portraits.
    public static Sprite[] portraits = new Sprite[6];

    public static Sprite menuPanel;
    public static Sprite menuHighlight;
    public static Sprite leftArrow;
    public static Sprite leftArrowPressed;
    public static Sprite rightArrow;
    public static Sprite rightArrowPressed;
    public static int menuX;

    public static Sprite computerCardSprite;
    public static Sprite personCardSprite;
    public static Sprite cursorSprite;
    public static Sprite cardBackSprite;
    public static Sprite footer;
    public static Sprite[] leftPiles;
    public static Sprite[] rightPiles;
    private static Sprite faceSprite;
    private static Sprite rankSprite;
    private static Sprite suitSprite;
    private static Sprite dealerSprite;

    // The computer's cards land at leftMargin, baseY; the header holds the computer's line.
    public static int leftMargin;
    public static int headerHeight;
    public static int baseY;
    // Where the board starts when isLeftSide() holds, and when it does not.
    public static int leftStartX;
    public static int rightStartX;
    // The computer's and the person's piles; SlideAnimator slides them into the pot through the
    // offsets, which are x - the pile strip's width at rest.
    public static int leftPileX;
    public static int rightPileX;
    public static int leftPileOffset;
    public static int rightPileOffset;
    // The opponent animation is drawn at opponentX, opponentY - 7; opponentY rests at
    // opponentEndY.
    public static int opponentX;
    public static int opponentY;
    public static int opponentStartY;
    public static int opponentEndY;
    private static int betY;
    private static int playerCardY;
    private static int playerLineY;
    public static boolean overlayReady;

    public static boolean animationDone;
    public static boolean firstRevealed;
    public static boolean secondRevealed;

    public static int[] leftPileLevels = new int[3];
    public static int[] leftPileLooks = new int[3];
    public static int[] rightPileLevels = new int[3];
    public static int[] rightPileLooks = new int[3];
    // A person's call takes over only the computer's piles above these levels.
    public static int[] leftPileLimits = new int[3];
    // 1 while the person's piles slide onto the table.
    public static int busyCount;
    private static int slideTimer;

    // Time left of the turn marker's move, or of a card of the computer's turning over.
    public static int animTimer;
    private static boolean markerLow;
    public static boolean revealed;
    // Match sets it to nextMode (1) when a hand is settled; update makes that 2, the result shown.
    public static int displayMode;
    public static int nextMode;
    public static String statusText;
    public static String resultText;
    // Match: showResult is false when the person won outright; resultIsWin (the person won or
    // drew) picks the result box's frame colour.
    public static boolean showResult;
    public static boolean resultIsWin;
    // Pot piles grow one level per potUnit chips.
    private static int potUnit = 1;

    // A hand is on the table.
    public static boolean handOnTable;
    // The computer's last action and its amount.
    public static String actionText;
    public static String amountText;
    // The result box is up; InputHandler hides it while the 0 key is held.
    private static boolean visible;
    // Scenario: whether the track shows the computer's first and second card; the table draws
    // them as they land instead.
    public static boolean showsFirstCard;
    public static boolean showsSecondCard;
    // Per-track flags Scenario restores from the defaults; the table keeps none.
    public static int[] defaultFlags = new int[0];
    public static int[] currentFlags = new int[0];
    public static int[] defaultStates = new int[0];
    public static int[] currentStates = new int[0];
    private static int loadTimer;

    private static Sprite load(int id) {
        Sprite s = ResourceFactory.fromBytes(ResourceCache.loadBytes(id));
        ResourceCache.release(id);
        return s;
    }

    public static void loadTableAssets() {
        if (computerCardSprite == null) {
            computerCardSprite = load(33554888);
            personCardSprite = load(33554889);
            cursorSprite = load(33554890);
            cardBackSprite = load(33554891);
            footer = load(33554892);
            leftPiles = new Sprite[] {load(33554893), load(33554894), load(33554895)};
            rightPiles = new Sprite[] {load(33554896), load(33554897), load(33554898)};
            menuPanel = load(33554899);
            menuHighlight = load(33554900);
            leftArrow = load(33554901);
            leftArrowPressed = load(33554902);
            rightArrow = load(33554903);
            rightArrowPressed = load(33554904);
            faceSprite = load(33554905);
            rankSprite = load(33554906);
            suitSprite = load(33554907);
            dealerSprite = load(33554908);
        }
        int w = AppMain.canvasWidth;
        int h = AppMain.canvasHeight;
        headerHeight = AppMain.whiteFont.lineHeight + 4;
        // The second card lands cellWidth - 45 right of the first (left when that is negative);
        // the margin keeps both on screen.
        leftMargin = Math.max(4, 49 - computerCardSprite.width / 6);
        // The computer's cards end just above the board, which SlideAnimator puts at
        // headerHeight + 33.
        baseY = headerHeight + 32 - computerCardSprite.height;
        leftStartX = 4;
        rightStartX = w - 4 - 5 * (cardBackSprite.width + 1);
        betY = headerHeight + 33 + cardBackSprite.height + 4 + leftPiles[2].height;
        leftPileX = w >> 2;
        rightPileX = (w >> 1) + 4;
        opponentX = w - (w >> 2);
        opponentEndY = headerHeight + 7;
        opponentStartY = h;
        opponentY = opponentEndY;
        playerLineY = h - footer.height - AppMain.whiteFont.lineHeight - 1;
        playerCardY = playerLineY - 2 - faceSprite.height;
        menuX = w - menuPanel.width - 2;
        clearPiles();
        SlideAnimator.layout();
        overlayReady = true;
    }

    // The board is laid from the computer's side when it deals.
    public static boolean isLeftSide() {
        return Match.playerOne.isDealer;
    }

    // The street's piles have reached the pot: clear them and put the panels back.
    public static void clearPiles() {
        for (int i = 0; i < 3; i++) {
            leftPileLevels[i] = rightPileLevels[i] = 0;
            leftPileLooks[i] = rightPileLooks[i] = -1;
        }
        leftPileOffset = leftPileX - leftPiles[0].width;
        rightPileOffset = rightPileX - rightPiles[0].width;
    }

    // A new game.
    public static void reset() {
        nextMode = 1;
        visible = false;
        actionText = amountText = "";
        nextRound();
    }

    // A new hand.
    public static void nextRound() {
        SlideAnimator.reset();
        SelectionCursor.reset();
        animationDone = firstRevealed = secondRevealed = revealed = false;
        displayMode = busyCount = slideTimer = 0;
        clearPiles();
    }

    // Pot piles grow one level per half of a starting stack.
    public static void setPotUnit(int stack) {
        potUnit = Math.max(stack >> 1, 1);
    }

    public static void setEvent(String text, int amount) {
        actionText = text;
        amountText = amount < 0 ? "" : CardTables.currencyPrefix + amount;
    }

    public static void setVisible(boolean v) {
        visible = v;
    }

    public static boolean isVisible() {
        return visible;
    }

    // Moves the turn marker to the person's line (true) or the computer's; the move takes 400 ms.
    public static void moveMarker(boolean lower) {
        if (lower != markerLow) {
            markerLow = lower;
            animTimer = 400;
        }
    }

    // Slides the person's piles onto the table; true once they are there (500 ms).
    public static boolean place(int dt) {
        if (busyCount == 0) {
            busyCount = 1;
            slideTimer = 500;
        }
        slideTimer = Math.max(slideTimer - dt, 0);
        if (slideTimer > 0) {
            return false;
        }
        busyCount = 0;
        return true;
    }

    // Once revealed, turns the computer's cards over one at a time, 400 ms apart.
    public static void revealNextCard() {
        if (revealed && animTimer == 0 && Match.playerOne.shownCards < 2) {
            Match.playerOne.shownCards++;
            animTimer = 400;
        }
    }

    public static void update(int dt) {
        if (displayMode == 1) {
            displayMode = 2;
            visible = true;
        }
        loadTimer += dt;
        animTimer = Math.max(animTimer - dt, 0);
        SelectionCursor.tick(dt);
    }

    // The loading screen: the opponent's portrait over a running bar.
    public static void paint(Graphics g) {
        Hud.fill(g, 0);
        Sprite s = portraits[GameController.opponent];
        s.draw(g, AppMain.canvasWidth >> 1, AppMain.canvasHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
        g.setColor(15906560);
        g.fillRect(0, (AppMain.canvasHeight + s.height >> 1) + 4, (loadTimer >> 3) % AppMain.canvasWidth, 2);
    }

    public static void paintOverlay(Graphics g) {
        int w = AppMain.canvasWidth;
        int h = AppMain.canvasHeight;
        Font2 font = AppMain.whiteFont;
        int lh = font.lineHeight;
        Hud.fill(g, 0x006030);
        footer.draw(g, w >> 1, h, Graphics.BOTTOM | Graphics.HCENTER);
        GameController.render(g);
        drawSeat(g, Match.playerOne, 2);
        drawSeat(g, Match.playerTwo, playerLineY);
        if (Match.activeSeat != null) {
            // The marker moves between the two seat lines as animTimer runs down.
            int y = markerLow ? playerLineY + (2 - playerLineY) * animTimer / 400 : 2 + (playerLineY - 2) * animTimer / 400;
            g.setColor(15906560);
            g.drawRect(0, y - 1, w - 1, lh + 1);
        }
        if (handOnTable) {
            if (Hand.pot > 0) {
                Sprite pile = leftPiles[Math.min(Hand.pot / potUnit, 2)];
                CardTables.drawFrame(pile, 2, betY - pile.height, 0, 3, g);
                font.drawString(g, CardTables.currencyPrefix + Hand.pot, 2, betY + 1, Graphics.TOP | Graphics.LEFT);
            }
            drawPiles(g, leftPiles, leftPileLevels, leftPileLooks, leftPileOffset + leftPiles[0].width, betY);
            // The person's piles come up from the person's line while they slide.
            drawPiles(g, rightPiles, rightPileLevels, rightPileLooks, rightPileOffset + rightPiles[0].width,
                    betY + (playerLineY - betY) * slideTimer / 500);
            if (Match.playerOne.streetBet > 0) {
                font.drawString(g, CardTables.currencyPrefix + Match.playerOne.streetBet, leftPileX, betY + 1, Graphics.TOP | Graphics.LEFT);
            }
            if (Match.playerTwo.streetBet > 0) {
                font.drawString(g, CardTables.currencyPrefix + Match.playerTwo.streetBet, rightPileX, betY + 1, Graphics.TOP | Graphics.LEFT);
            }
            int x = isLeftSide() ? leftStartX : rightStartX;
            for (int i = 0; i < SlideAnimator.maxSteps; i++) {
                if (i < SlideAnimator.stepIndex) {
                    drawCard(g, Hand.board[i], x, SlideAnimator.targetY);
                } else {
                    cardBackSprite.draw(g, x, SlideAnimator.targetY);
                }
                x += cardBackSprite.width + 1;
            }
            if (SlideAnimator.easeTimer > 0) {
                cursorSprite.draw(g, SlideAnimator.cursorX, SlideAnimator.targetY);
            }
            for (int i = 0; i < 2; i++) {
                x = leftMargin + i * (SlideAnimator.cellWidth - 45);
                if (i == 0 ? firstRevealed : secondRevealed) {
                    if (Match.playerOne.shownCards > i) {
                        drawCard(g, Match.playerOne.holeCards[i], x, baseY);
                    } else {
                        CardTables.drawFrame(computerCardSprite, x, baseY, 0, 6, g);
                    }
                }
                if (SlideAnimator.playerTwoDealt > i) {
                    drawCard(g, Match.playerTwo.holeCards[i], 4 + i * (faceSprite.width + 2), playerCardY);
                }
            }
            if (!animationDone) {
                if (SlideAnimator.playerOneCardX != Integer.MIN_VALUE) {
                    CardTables.drawFrame(computerCardSprite, SlideAnimator.playerOneCardX, SlideAnimator.playerOneCardY, SlideAnimator.playerOneCardFrame, 6, g);
                }
                if (SlideAnimator.playerTwoCardX != Integer.MIN_VALUE) {
                    CardTables.drawFrame(personCardSprite, SlideAnimator.playerTwoCardX, SlideAnimator.playerTwoCardY, SlideAnimator.playerTwoCardFrame, 5, g);
                }
            }
        }
        if (actionText != null) {
            int x = leftMargin + SlideAnimator.cellWidth + 4;
            font.drawString(g, actionText, x, baseY, Graphics.TOP | Graphics.LEFT);
            font.drawString(g, amountText, x, baseY + lh, Graphics.TOP | Graphics.LEFT);
        }
        if (displayMode == 2 && visible) {
            // The result, then the captions: each column's texts top down in the order of texts.
            int y = (h >> 1) - lh * 3;
            drawBox(g, y - 4, lh * 6 + 8, resultIsWin ? 15906560 : 0xFFFFFF);
            font.drawString(g, statusText, w >> 1, y, Graphics.TOP | Graphics.HCENTER);
            font.drawString(g, resultText, w >> 1, y + lh, Graphics.TOP | Graphics.HCENTER);
            font.drawString(g, Captions.title, w >> 1, y + 3 * lh, Graphics.TOP | Graphics.HCENTER);
            int[] rows = new int[3];
            for (int i = 0; i < 6; i++) {
                int c = Captions.columns[i];
                font.drawString(g, Captions.texts[i], w * (2 * c + 1) / 6, y + (4 + rows[c]++) * lh, Graphics.TOP | Graphics.HCENTER);
            }
        }
        SelectionCursor.paint(g);
    }

    // A seat's line: name, stack, and the dealer button.
    private static void drawSeat(Graphics g, Seat seat, int y) {
        Font2 font = AppMain.whiteFont;
        int x = 2 + font.stringWidth(seat.name) + 6;
        font.drawString(g, seat.name, 2, y, Graphics.TOP | Graphics.LEFT);
        String stack = CardTables.currencyPrefix + seat.stack;
        font.drawString(g, stack, x, y, Graphics.TOP | Graphics.LEFT);
        if (seat.isDealer) {
            dealerSprite.draw(g, x + font.stringWidth(stack) + 4, y);
        }
    }

    // Up to three piles standing on y.
    private static void drawPiles(Graphics g, Sprite[] panels, int[] levels, int[] looks, int x, int y) {
        for (int i = 0; i < 3; i++) {
            if (levels[i] > 0) {
                Sprite s = panels[levels[i] - 1];
                CardTables.drawFrame(s, x + i * (panels[0].width / 3 + 1), y - s.height, Math.max(looks[i], 0), 3, g);
            }
        }
    }

    // Card c face up: the face, its rank and its suit.
    private static void drawCard(Graphics g, int c, int x, int y) {
        faceSprite.draw(g, x, y);
        CardTables.drawFrame(rankSprite, x + 2, y + 2, Card.getRank(c), 13, g);
        CardTables.drawFrame(suitSprite, x + 2, y + 4 + rankSprite.height, Card.getSuit(c), 4, g);
    }

    // A black box across the table with a frame of the given colour.
    private static void drawBox(Graphics g, int y, int height, int rgb) {
        g.setColor(0);
        g.fillRect(4, y, AppMain.canvasWidth - 8, height);
        g.setColor(rgb);
        g.drawRect(4, y, AppMain.canvasWidth - 9, height - 1);
    }
}
