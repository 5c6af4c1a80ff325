/**
 * One seat at the table: kind 70 is the person, kind 71 the computer.
 */
public final class Seat {

    public byte kind;
    public String name;
    // Chips behind.
    public int value;
    // Chips put in on this street.
    public int score;
    /**
     * The part of the other seat's chips this seat cannot win, after an all-in for less.
     */
    public int wager;
    // Dealer and small blind.
    public boolean isTurn;
    // The last action code and the chips it put in.
    public byte code;
    public int count;
    public int[] pair = new int[2];
    // Hole cards held.
    public int chips;
    /**
     * Hand values in percent: [0] pre-flop, [1] after the flop; -1 before the deal.
     */
    public int[] scores = new int[2];
    // Folded.
    public boolean busted;
    // The action set offered to the computer.
    public byte[] pendingBytes;
    // How many of the computer's hole cards are shown.
    public int stage;
    private int[] hand = new int[7];

    public Seat(final byte kind) {
        this.kind = kind;
        reset();
    }

    /**
     * New hand. Stack, name, kind and dealer flag stay.
     */
    public void reset() {
        chips = 0;
        busted = false;
        wager = 0;
        score = 0;
        code = -1;
        count = 0;
        scores[0] = -1;
        scores[1] = -1;
        stage = 0;
        pendingBytes = null;
    }

    public void beginRound() {
        code = -1;
        count = 0;
    }

    // Posts the small blind.
    public void draw() {
        if (isTurn) {
            put(Game.minStake);
            code = 90;
        }
    }

    // Posts the big blind.
    public void finish() {
        if (!isTurn) {
            put(Game.stepSize);
            code = 91;
        }
    }

    private void put(final int n) {
        count = Math.min(n, value);
        value -= count;
        score += count;
    }

    private Seat other() {
        return (this == Match.playerOne) ? Match.playerTwo : Match.playerOne;
    }

    // Moves the street bet into the pot.
    public void clear() {
        Hand.baseOffset += score;
        score = 0;
    }

    public void addCard(final int card) {
        pair[chips++] = card;
    }

    // All-in.
    public boolean isActive() {
        return value == 0 && !busted;
    }

    public boolean isBust() {
        return value == 0;
    }

    public boolean isWinner() {
        return kind == 70;
    }

    public boolean canSubmit() {
        return kind == 71;
    }

    /**
     * The shorter stack: its all-in is the most either seat can put in.
     */
    public boolean isSplit() {
        final Seat seat = other();
        return value == 0 || score + value < seat.score + seat.value;
    }

    public int handScore() {
        hand[0] = pair[0];
        hand[1] = pair[1];
        for (int i = 0; i < Hand.slotIndex; ++i) {
            hand[i + 2] = Hand.slotValues[i];
        }
        return CardHandEvaluator.handScore(hand, 2 + Hand.slotIndex);
    }

    public void adjust(final int n) {
        value += n;
    }

    /**
     * Runs the active seat's turn: the computer chooses from pendingBytes, the person's choice
     * waits in KeyState until it is complete (state 111).
     */
    public void endTurn() {
        if (canSubmit()) {
            GameController.handleInput(pendingBytes);
            return;
        }
        if (KeyState.state != 111) {
            return;
        }
        switch (KeyState.lastKey) {
            case 92:
                hit();
                Flow.state = 1;
                break;
            case 93:
                stand();
                Flow.state = 2;
                break;
            case 94:
                getScore();
                Flow.state = 3;
                break;
            case 95:
                handleDouble();
                Flow.state = 4;
                break;
            case 96:
                handleSplit();
                Flow.state = 5;
                break;
            case 100:
                getScore();
                code = 100;
                Flow.state = 6;
                break;
        }
        KeyState.reset();
    }

    // Fold.
    public void hit() {
        busted = true;
        code = 92;
        count = 0;
    }

    // Check.
    public void stand() {
        code = 93;
        count = 0;
    }

    /**
     * Call, all-in for less when the stack is short; returns the chips put in.
     */
    public int getScore() {
        final Seat seat = other();
        put(seat.score - score);
        code = 94;
        wager = Math.max(seat.score - score, 0);
        return count;
    }

    // Bet KeyState.lastKeyCode chips.
    public void handleDouble() {
        put(KeyState.lastKeyCode);
        code = 95;
    }

    // Raise to a street total of KeyState.lastKeyCode.
    public void handleSplit() {
        put(KeyState.lastKeyCode - score);
        code = 96;
    }
}
