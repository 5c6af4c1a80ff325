/**
 * One seat at the table: kind 70 is the person, kind 71 the computer.
 */
public final class Seat {

    public byte kind;
    public String name;
    // Chips behind.
    public int stack;
    // Chips put in on this street.
    public int streetBet;
    /**
     * The part of the other seat's chips this seat cannot win, after an all-in for less.
     */
    public int shortfall;
    // Dealer and small blind.
    public boolean isDealer;
    // The last action code and the chips it put in.
    public byte code;
    public int lastAmount;
    public int[] holeCards = new int[2];
    // Hole cards held.
    public int cardCount;
    /**
     * Hand values in percent: [0] pre-flop, [1] after the flop; -1 before the deal.
     */
    public int[] handValues = new int[2];
    // Folded.
    public boolean folded;
    // The action set offered to the computer.
    public byte[] offeredActions;
    // How many of the computer's hole cards are shown.
    public int shownCards;
    private int[] hand = new int[7];

    public Seat(final byte kind) {
        this.kind = kind;
        reset();
    }

    /**
     * New hand. Stack, name, kind and dealer flag stay.
     */
    public void reset() {
        cardCount = 0;
        folded = false;
        shortfall = 0;
        streetBet = 0;
        code = -1;
        lastAmount = 0;
        handValues[0] = -1;
        handValues[1] = -1;
        shownCards = 0;
        offeredActions = null;
    }

    public void beginRound() {
        code = -1;
        lastAmount = 0;
    }

    // Posts the small blind.
    public void postSmallBlind() {
        if (isDealer) {
            put(Game.smallBlind);
            code = 90;
        }
    }

    // Posts the big blind.
    public void postBigBlind() {
        if (!isDealer) {
            put(Game.bigBlind);
            code = 91;
        }
    }

    private void put(final int n) {
        lastAmount = Math.min(n, stack);
        stack -= lastAmount;
        streetBet += lastAmount;
    }

    private Seat other() {
        return (this == Match.playerOne) ? Match.playerTwo : Match.playerOne;
    }

    // Moves the street bet into the pot.
    public void clear() {
        Hand.pot += streetBet;
        streetBet = 0;
    }

    public void addCard(final int card) {
        holeCards[cardCount++] = card;
    }

    // All-in.
    public boolean isAllIn() {
        return stack == 0 && !folded;
    }

    public boolean isBust() {
        return stack == 0;
    }

    public boolean isPerson() {
        return kind == 70;
    }

    public boolean isComputer() {
        return kind == 71;
    }

    /**
     * The shorter stack: its all-in is the most either seat can put in.
     */
    public boolean isShortStack() {
        final Seat seat = other();
        return stack == 0 || streetBet + stack < seat.streetBet + seat.stack;
    }

    public int handScore() {
        hand[0] = holeCards[0];
        hand[1] = holeCards[1];
        for (int i = 0; i < Hand.boardCount; ++i) {
            hand[i + 2] = Hand.board[i];
        }
        return CardHandEvaluator.handScore(hand, 2 + Hand.boardCount);
    }

    public void adjust(final int n) {
        stack += n;
    }

    /**
     * Runs the active seat's turn: the computer chooses from offeredActions, the person's choice
     * waits in KeyState until it is complete (state 111).
     */
    public void endTurn() {
        if (isComputer()) {
            GameController.takeTurn(offeredActions);
            return;
        }
        if (KeyState.state != 111) {
            return;
        }
        switch (KeyState.lastAction) {
            case 92:
                fold();
                Flow.state = 1;
                break;
            case 93:
                check();
                Flow.state = 2;
                break;
            case 94:
                call();
                Flow.state = 3;
                break;
            case 95:
                bet();
                Flow.state = 4;
                break;
            case 96:
                raise();
                Flow.state = 5;
                break;
            case 100:
                call();
                code = 100;
                Flow.state = 6;
                break;
        }
        KeyState.reset();
    }

    // Fold.
    public void fold() {
        folded = true;
        code = 92;
        lastAmount = 0;
    }

    // Check.
    public void check() {
        code = 93;
        lastAmount = 0;
    }

    /**
     * Call, all-in for less when the stack is short; returns the chips put in.
     */
    public int call() {
        final Seat seat = other();
        put(seat.streetBet - streetBet);
        code = 94;
        shortfall = Math.max(seat.streetBet - streetBet, 0);
        return lastAmount;
    }

    // Bet KeyState.amount chips.
    public void bet() {
        put(KeyState.amount);
        code = 95;
    }

    // Raise to a street total of KeyState.amount.
    public void raise() {
        put(KeyState.amount - streetBet);
        code = 96;
    }
}
