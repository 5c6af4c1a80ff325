/**
 * Runs one heads-up card match as a phase machine: runPhase is called repeatedly with the elapsed
 * delta, does the work for the current phase and then stores the next phase number, while phase
 * values with no case do nothing. Both Seat objects, the active and waiting seat, the Hand board
 * and pot, and the Shoe cursor are shared static state, read and changed by every step. startRound
 * opens a match, and swapTurn clears the per-hand state before the blinds, the deal, each betting
 * round driven through playTurn until Flow.state reaches 8, and each new shared card. settleRound
 * pays out in phase 41 and updates stats, phase 43 records the match result in Profile, and
 * getSeat, getNextPhase and resolvePhase map the seat and phase codes that the steps use.
 */
public final class Match {

    /**
     * Hands dealt since startRound zeroed it; swapTurn adds one per hand.
     */
    public static int handCount;
    /**
     * Current step of runPhase; reset sets -1, which matches no case, so the machine idles until
     * something else stores a phase.
     */
    public static byte phase;
    /**
     * Cleared at the start of every runPhase call and set by computeScores, so it is true only
     * after a call that recomputed the hand values.
     */
    public static boolean pending;
    /**
     * Set in phase 39, which resolvePhase picks when a seat is all in; swapTurn and reset clear
     * it, and phase 41 uses it to count runoff wins.
     */
    private static boolean inRunoff;
    /**
     * Kind of the last winning seat, or -1 after reset, swapTurn or a draw.
     */
    public static byte lastResult;
    /**
     * Sum of both stacks taken in startRound.
     */
    public static int totalCost;
    /**
     * Set after the fourth shared card, when playerOne's hand score is strictly higher, so a tie
     * leaves it false.
     */
    public static boolean playerOneAhead;
    /**
     * Built in the static block with kind 71; playerTwo gets kind 70.
     */
    public static Seat playerOne;
    public static Seat playerTwo;
    /**
     * Seat whose turn it is; playTurn swaps it with waitingSeat after each completed action, and
     * clearSeats nulls both between streets.
     */
    public static Seat activeSeat;
    public static Seat waitingSeat;
    /**
     * Holds two hole cards plus up to five shared cards, so Hand.boardCount must stay at five or below
     * when it is filled.
     */
    private static int[] handBuffer = new int[7];
    /**
     * Two indices into handBuffer filled by findUnusedIndices at showdown; swapTurn sets both to
     * -1 at the start of each hand.
     */
    public static int[] unusedIndices = new int[2];
    /**
     * Countdown in the same units as delta for the pause in phase 41; swapTurn zeroes it so each
     * hand re-arms the pause.
     */
    private static int delayTicks;
    
    static {
        // The seats are created before reset runs, and reset never replaces them.
        playerTwo = new Seat((byte) 70);
        playerOne = new Seat((byte) 71);
        reset();
    }
    
    /**
     * Clears board, pot, hand count and turn seats and parks phase at -1; stacks and dealer flags
     * are left as they are.
     */
    public static void reset() {
        Hand.boardCount = 0;
        Hand.pot = 0;
        phase = -1;
        handCount = 0;
        activeSeat = null;
        waitingSeat = null;
        inRunoff = false;
        lastResult = -1;
    }
    
    public static void runPhase(final int delta) {
        // Cleared before the switch so only a phase that calls computeScores leaves it set.
        pending = false;
        switch (phase) {
            case 10: {
                // Match-level setup runs once; per-hand setup comes later in phase 12.
                startRound();
                phase = 11;
                break;
            }
            default: {
                break;
            }
            case 12: {
                // Starts a new hand, including flipping the dealer and resetting the shoe.
                swapTurn();
                phase = 13;
                break;
            }
            case 14: {
                // Both seats get the call; what each one posts is decided inside Seat.
                playerOne.postSmallBlind();
                playerTwo.postSmallBlind();
                phase = 15;
                break;
            }
            case 16: {
                playerOne.postBigBlind();
                playerTwo.postBigBlind();
                phase = 17;
                break;
            }
            case 18: {
                // seat is the dealer (code 80) and seat2 the other seat (code 81), as mapped by
                // getSeat.
                final Seat seat = getSeat((byte)80);
                final Seat seat2 = getSeat((byte)81);
                if (seat.isAllIn()) {
                    // A seat's shortfall is its deficit, never negative: a street bet of 10 against 25 gives
                    // 15.
                    seat.shortfall = Math.max(seat2.streetBet - seat.streetBet, 0);
                    seat.clear();
                    seat2.clear();
                }
                // Checked after the dealer's branch, so both seats can get a shortfall when both
                // are all in.
                if (seat2.isAllIn()) {
                    seat2.shortfall = Math.max(seat.streetBet - seat2.streetBet, 0);
                }
                phase = 19;
                break;
            }
            case 19: {
                // Here seat is the non-dealer, so it gets the first card and cards alternate; the
                // shoe cursor moves by four.
                final Seat seat = getSeat((byte)81);
                final Seat seat2 = getSeat((byte)80);
                seat.addCard(Shoe.cards[Shoe.cursor++]);
                seat2.addCard(Shoe.cards[Shoe.cursor++]);
                seat.addCard(Shoe.cards[Shoe.cursor++]);
                seat2.addCard(Shoe.cards[Shoe.cursor++]);
                // Preflop scoring fills handValues[0] from the two hole cards only.
                computeScores(true);
                phase = 20;
                break;
            }
            case 21: {
                // Street code 60 makes the dealer act first, as prepareTurn explains.
                prepareTurn((byte)60);
                Flow.openBigBlindOption();
                phase = 22;
                break;
            }
            case 22: {
                // Turns wait until the marker animation has finished, with Assets.animTimer back
                // at 0.
                Assets.moveMarker(activeSeat.isPerson());
                if (Assets.animTimer == 0) {
                    // Flow.state 8 means no actions are left, so the street ends, the seats are
                    // cleared and the phase moves on.
                    playTurn(delta);
                    if (Flow.state == 8) {
                        clearSeats();
                        phase = 23;
                        break;
                    }
                    break;
                }
                break;
            }
            case 24: {
                // Three shared cards at once; Hand.boardCount starts at 0 because swapTurn cleared it.
                Hand.board[Hand.boardCount++] = Shoe.cards[Shoe.cursor++];
                Hand.board[Hand.boardCount++] = Shoe.cards[Shoe.cursor++];
                Hand.board[Hand.boardCount++] = Shoe.cards[Shoe.cursor++];
                computeScores(false);
                phase = 25;
                break;
            }
            case 26: {
                prepareTurn((byte)61);
                phase = 27;
                break;
            }
            case 27: {
                // Same waiting and turn loop as phase 22, for street 61 after three shared cards.
                Assets.moveMarker(activeSeat.isPerson());
                if (Assets.animTimer == 0) {
                    playTurn(delta);
                    if (Flow.state == 8) {
                        clearSeats();
                        phase = 28;
                        break;
                    }
                    break;
                }
                break;
            }
            case 29: {
                // Fourth shared card, taking Hand.boardCount from 3 to 4.
                Hand.board[Hand.boardCount++] = Shoe.cards[Shoe.cursor++];
                computeScores(false);
                Match.playerOneAhead = (playerOne.handScore() > playerTwo.handScore());
                phase = 30;
                break;
            }
            case 31: {
                prepareTurn((byte)62);
                phase = 32;
                break;
            }
            case 32: {
                // Same turn loop for street 62 after the fourth card.
                Assets.moveMarker(activeSeat.isPerson());
                if (Assets.animTimer == 0) {
                    playTurn(delta);
                    if (Flow.state == 8) {
                        clearSeats();
                        phase = 33;
                        break;
                    }
                    break;
                }
                break;
            }
            case 34: {
                // Fifth shared card, taking Hand.boardCount to 5, the most handBuffer can take.
                Hand.board[Hand.boardCount++] = Shoe.cards[Shoe.cursor++];
                // phase is still 34 during this call because it is updated afterwards, which is
                // what makes computeScores stop after the equity step.
                computeScores(false);
                phase = 35;
                break;
            }
            case 36: {
                prepareTurn((byte)63);
                phase = 37;
                break;
            }
            case 37: {
                // Same turn loop for street 63 after the fifth card.
                Assets.moveMarker(activeSeat.isPerson());
                if (Assets.animTimer == 0) {
                    playTurn(delta);
                    if (Flow.state == 8) {
                        clearSeats();
                        phase = 38;
                        break;
                    }
                    break;
                }
                break;
            }
            case 39: {
                // Runoff step: once the marker animation ends, the cards are revealed and inRunoff
                // is marked before moving on to phase 40.
                Assets.moveMarker(true);
                if (Assets.animTimer == 0) {
                    GameController.averageValues();
                    Assets.revealed = true;
                    inRunoff = true;
                    phase = 40;
                    break;
                }
                break;
            }
            case 41: {
                // hold for a while before the round is settled
                if (delayTicks == 0) {
                    // The first pass only arms the timer and returns. It then counts down by delta per
                    // call, so settling happens on a later call, and a zero timer on entry always
                    // re-arms.
                    delayTicks = 750;
                    return;
                }
                delayTicks = Math.max(delayTicks - delta, 0);
                if (delayTicks > 0) {
                    return;
                }
                // Chips are paid out before any stats or labels are computed from the result.
                final boolean personWonOrDraw = settleRound();
                if (personWonOrDraw) {
                    EventQueue.play(184549867, 1);
                }
                GameController.update();
                Assets.displayMode = Assets.nextMode;
                // Hole cards come from playerTwo when personWonOrDraw is true, otherwise from
                // playerOne.
                final Seat seat = personWonOrDraw ? playerTwo : playerOne;
                Match.handBuffer[0] = seat.holeCards[0];
                Match.handBuffer[1] = seat.holeCards[1];
                for (int i = 0; i < Hand.boardCount; ++i) {
                    // Copies Hand.boardCount shared cards after the two hole cards; with five
                    // shared cards all seven slots are filled.
                    Match.handBuffer[i + 2] = Hand.board[i];
                }
                // The label upgrade only applies at showdown, when neither seat folded.
                if (!playerTwo.folded && !playerOne.folded) {
                    CardHandEvaluator.findUnusedIndices(Match.handBuffer, Match.unusedIndices);
                    // Label 8 becomes label 9 only when cards outside the two matched in
                    // unusedIndices include both rank 11 and rank 12. unusedIndices holds indices into
                    // handBuffer.
                    if (Assets.statusText.equals(CardTables.handNames[8])) {
                        boolean hasKing = false;
                        boolean hasAce = false;
                        for (int j = 0; j < Match.handBuffer.length; ++j) {
                            if (j != Match.unusedIndices[0] && j != Match.unusedIndices[1]) {
                                if (Card.getRank(Match.handBuffer[j]) == 11) {
                                    hasKing = true;
                                }
                                if (Card.getRank(Match.handBuffer[j]) == 12) {
                                    hasAce = true;
                                }
                            }
                        }
                        if (hasKing && hasAce) {
                            Assets.statusText = CardTables.handNames[9];
                        }
                    }
                }
                // Round 0 counts no wins; in demo mode it only steps GameFlow.holdTimerB.
                if (Game.roundNumber != 0) {
                    if (personWonOrDraw) {
                        ++Profile.playerWins;
                        if (Match.inRunoff) {
                            ++Profile.playerRunoffWins;
                        }
                    }
                    else {
                        ++Profile.opponentWins;
                        if (Match.inRunoff) {
                            ++Profile.opponentRunoffWins;
                        }
                    }
                }
                else if (AppMain.demoMode) {
                    ++GameFlow.holdTimerB;
                }
                if (Flags.pending) {
                    // The flag is consumed here and GameFlow is sent to state 7, leaving phase at
                    // 41 instead of moving on to 42.
                    Flags.pending = false;
                    GameFlow.enterState(7);
                    break;
                }
                phase = 42;
                AppMain.setSoftKeyLabels(9);
                break;
            }
            case 43: {
                // The seat that is not bust is treated as the match winner; when playerOne is bust
                // it is playerTwo.
                final Seat seat = playerOne.isBust() ? playerTwo : playerOne;
                phase = 44;
                EventQueue.play(seat.isPerson() ? 184549866 : 184549868, 1);
                // Profile counters change only for a non-zero round; lastWon and commit below run
                // for every round.
                if (Game.roundNumber != 0) {
                    Profile.previousOpponent = Profile.lastOpponent;
                    Profile.lastOpponent = GameController.opponent;
                    if (seat.isPerson()) {
                        switch (Game.roundNumber) {
                            case 1:
                            case 2:
                            case 3: {
                                // Raises the bet limit to at least roundNumber + 1, so winning
                                // round 2 gives 3.
                                Profile.betLimit = (byte)Math.max(Game.roundNumber + 1, Profile.betLimit);
                                ++Profile.wins;
                                Profile.chips += seat.stack;
                                // Records half of the winning stack, so a stack of 500 gives 250.
                                Profile.lastDelta = seat.stack >> 1;
                                break;
                            }
                            case 4:
                            case 5: {
                                // The shift binds after the subtraction, so round 4 gives 2 and
                                // then 3 after the OR, round 5 gives 5, and round 6 below gives 8;
                                // the assignment replaces any earlier flags.
                                Profile.flags = (byte)(1 << Game.roundNumber - 3);
                                Profile.flags |= 1;
                                System.out.println("won tournament round 1 or 2, flags=" + Profile.flags);
                                break;
                            }
                            case 6: {
                                Profile.flags = (byte)(1 << Game.roundNumber - 3);
                                ++Profile.wonRound3;
                                Profile.chips += GameConfig.roundBonus[2];
                                Profile.lastDelta = GameConfig.roundBonus[2];
                                System.out.println("won tournament round 3, flags=" + Profile.flags);
                                break;
                            }
                        }
                    }
                    else {
                        switch (Game.roundNumber) {
                            case 1:
                            case 2:
                            case 3: {
                                ++Profile.losses;
                                // Unary minus binds before the shift, so a winner stack of 501
                                // gives -501 >> 1 = -251, rounding down.
                                Profile.lastDelta = -seat.stack >> 1;
                                break;
                            }
                            case 4: {
                                Profile.lastDelta = 0;
                                // startRound sets flags to 1 in round 4, so an unchanged value
                                // drops to 0 here.
                                --Profile.flags;
                                System.out.println("lost tournament round 1, flags=" + Profile.flags);
                                break;
                            }
                            case 5: {
                                ++Profile.lostRound2;
                                Profile.chips += GameConfig.roundBonus[0];
                                Profile.lastDelta = GameConfig.roundBonus[0];
                                --Profile.flags;
                                System.out.println("lost tournament round 2, flags=" + Profile.flags);
                                break;
                            }
                            case 6: {
                                ++Profile.lostRound3;
                                Profile.chips += GameConfig.roundBonus[1];
                                Profile.lastDelta = GameConfig.roundBonus[1];
                                --Profile.flags;
                                System.out.println("lost tournament round 3, flags=" + Profile.flags);
                                break;
                            }
                        }
                    }
                    // bestScore only rises, tracking the highest chips total seen.
                    Profile.bestScore = Math.max(Profile.chips, Profile.bestScore);
                }
                Profile.lastWon = seat.isPerson();
                Profile.commit();
                break;
            }
        }
    }
    
    private static void startRound() {
        Match.handCount = 0;
        // playerOne is set as dealer here, but swapTurn flips the flags before each hand, so the
        // first hand is dealt with playerTwo as dealer.
        Match.playerOne.isDealer = true;
        Match.playerTwo.isDealer = false;
        Assets.reset();
        GameController.reset();
        // Taken once per match, before any blind changes either stack.
        Match.totalCost = Match.playerOne.stack + Match.playerTwo.stack;
        Profile.lastWon = false;
        Profile.lastDelta = 0;
        // Round 4 starts its flags at 1, which the round 4 and 5 outcomes in phase 43 then change.
        if (Game.roundNumber == 4) {
            Profile.flags = 1;
        }
        // The pot unit is sized from playerOne's opening stack.
        Assets.setPotUnit(Match.playerOne.stack);
    }
    
    private static void swapTurn() {
        Match.unusedIndices[0] = -1;
        Match.unusedIndices[1] = -1;
        Match.delayTicks = 0;
        Hand.boardCount = 0;
        Hand.pot = 0;
        // Copies playerTwo's flag and then sets playerTwo to the opposite, so the two flags swap;
        // starting from playerOne true, playerOne becomes false and playerTwo true.
        Match.playerOne.isDealer = Match.playerTwo.isDealer;
        Match.playerTwo.isDealer = !Match.playerOne.isDealer;
        Assets.nextRound();
        ++Match.handCount;
        Match.inRunoff = false;
        Match.lastResult = -1;
        // Seats are reset after the dealer flip, so the new flags survive, and Shoe.reset comes
        // last before any card is dealt.
        Match.playerOne.reset();
        Match.playerTwo.reset();
        GameController.captureStart();
        Shoe.reset();
    }
    
    private static void computeScores(final boolean preflop) {
        Match.pending = true;
        if (AppMain.isDemoMode && GameFlow.overlayText != null && Match.pending) {
            AppMain.requestRepaint();
        }
        if (preflop) {
            // Preflop scoring uses the two hole cards only and stores the result in slot 0.
            Match.playerOne.handValues[0] = CardHandEvaluator.pairwiseScore(Match.playerOne.holeCards[0], Match.playerOne.holeCards[1]);
            Match.playerTwo.handValues[0] = CardHandEvaluator.pairwiseScore(Match.playerTwo.holeCards[0], Match.playerTwo.holeCards[1]);
        }
        else {
            // Pair scores are built once from the shared cards and used for both seats.
            final int[][] pairScores = CardHandEvaluator.buildPairScores(Hand.board, Hand.boardCount);
            // results come on a 1024 scale and are turned into percent
            int oneEquity = CardHandEvaluator.equity(Match.playerOne.holeCards[0], Match.playerOne.holeCards[1], pairScores, Hand.board, Hand.boardCount) * 100 >> 10;
            int twoEquity = CardHandEvaluator.equity(Match.playerTwo.holeCards[0], Match.playerTwo.holeCards[1], pairScores, Hand.board, Hand.boardCount) * 100 >> 10;
            Match.playerOne.handValues[1] = oneEquity;
            Match.playerTwo.handValues[1] = twoEquity;
            // The fifth card keeps the pure equity and skips the hand evaluation below.
            if (Match.phase == 34) {
                return;
            }
            final int[] board;
            (board = new int[6])[0] = Hand.boardCount;
            for (int i = 0; i < Hand.boardCount; ++i) {
                board[i + 1] = Hand.board[i];
            }
            // Scaled from 1024 to percent in the same way as the equity above.
            final int onePotential = CardHandEvaluator.evaluateHand(Match.playerOne.holeCards[0], Match.playerOne.holeCards[1], board) * 100 >> 10;
            final int twoPotential = CardHandEvaluator.evaluateHand(Match.playerTwo.holeCards[0], Match.playerTwo.holeCards[1], board) * 100 >> 10;
            // Blends toward 100 and never drops below the equity: 40 and 50 give 40 + 60 * 50
            // / 100 = 70.
            Match.playerOne.handValues[1] = oneEquity + (100 - oneEquity) * onePotential / 100;
            Match.playerTwo.handValues[1] = twoEquity + (100 - twoEquity) * twoPotential / 100;
        }
    }
    
    private static void prepareTurn(final byte street) {
        // Only the later streets (61 to 63) call beginRound. Street 60 starts with the seats as dealt.
        if (street != 60) {
            playerOne.beginRound();
            playerTwo.beginRound();
        }
        KeyState.reset();
        // Pre-flop (street 60) the dealer acts first. Under other modes the other seat
        // does.
        Match.activeSeat = ((street == 60) ? (playerOne.isDealer ? playerOne : playerTwo) : (playerOne.isDealer ? playerTwo : playerOne));
        Match.waitingSeat = ((Match.activeSeat == playerOne) ? playerTwo : playerOne);
        // The street code goes to Flow before the waiting seat's last action is recorded below.
        Flow.setMode(street);
        // Passes the waiting seat's last code and lastAmount to Flow before the first move.
        Flow.recordAction(Match.waitingSeat.code, Match.waitingSeat.lastAmount);
        // State 0 makes the next playTurn call start the active seat's turn through endTurn.
        Flow.state = 0;
        // The action list is handed to whichever seat now acts.
        offerActions(CardTables.getActions());
    }
    
    private static void playTurn(final int delta) {
        // State 0 starts the active seat's turn; state 7 finishes it, and other states do nothing
        // here.
        if (Flow.state == 0) {
            Match.activeSeat.endTurn();
        }
        else if (Flow.state == 7) {
            boolean slideDone = true;
            // Uses the non-short-circuit &, so both tests run; only kind-70 seats with a positive
            // last amount get the pile animation.
            if ((Match.activeSeat.kind == 70 & Match.activeSeat.lastAmount > 0)) {
                switch (Match.activeSeat.code) {
                    case 94:
                    case 96:
                    case 100:
                        if (Assets.busyCount == 0) {
                            // Any left pile above its limit has its level and look copied onto the
                            // matching right pile.
                            for (int i = 0; i < Assets.leftPileLevels.length; ++i) {
                                if (Assets.leftPileLevels[i] > Assets.leftPileLimits[i]) {
                                    Assets.rightPileLevels[i] = Assets.leftPileLevels[i];
                                    Assets.rightPileLooks[i] = Assets.leftPileLooks[i];
                                }
                            }
                            // During phase 22, pile limit 1 is always zeroed.
                            if (Match.phase == 22) {
                                Assets.leftPileLimits[1] = 0;
                            }
                            if (Match.activeSeat.code == 96) {
                                // Phase 22 counts one bet fewer, so a betCount of 3 there gives 2
                                // and raises right pile 1 to level 2.
                                int remaining = Flow.betCount;
                                if (Match.phase == 22) {
                                    --remaining;
                                }
                                if (remaining == 1) {
                                    Assets.leftPileLimits[1] = 0;
                                    Assets.rightPileLevels[0] = 2;
                                    Assets.rightPileLevels[1] = 0;
                                    Assets.rightPileLevels[2] = 0;
                                    Assets.rightPileLooks[0] = GameUtils.randomBetween(1, 2);
                                    Assets.rightPileLooks[2] = (Assets.rightPileLooks[1] = -1);
                                }
                                else if (remaining == 2) {
                                    Assets.rightPileLevels[1] = 2;
                                    Assets.rightPileLooks[1] = GameUtils.randomBetween(1, 2);
                                }
                                else if (remaining == 3) {
                                    Assets.rightPileLevels[0] = 3;
                                    Assets.rightPileLooks[0] = GameUtils.randomBetween(1, 2);
                                }
                                else if (remaining == 4) {
                                    Assets.rightPileLevels[1] = 3;
                                    Assets.rightPileLooks[1] = GameUtils.randomBetween(1, 2);
                                }
                                else {
                                    Assets.rightPileLevels[2] = 3;
                                    Assets.rightPileLooks[2] = GameUtils.randomBetween(1, 2);
                                }
                            }
                        }
                        break;
                    case 95:
                        if (Assets.busyCount == 0) {
                            // Code 95 resets the right piles to a single pile at level 2 with both
                            // other looks set to -1.
                            Assets.rightPileLevels[0] = 2;
                            Assets.rightPileLevels[1] = 0;
                            Assets.rightPileLevels[2] = 0;
                            Assets.rightPileLooks[0] = GameUtils.randomBetween(1, 2);
                            Assets.rightPileLooks[2] = (Assets.rightPileLooks[1] = -1);
                            break;
                        }
                        break;
                }
                // Only seats of kind 70 with a positive lastAmount wait on the pile slide. Other
                // seats pass the turn at once.
                slideDone = Assets.place(delta);
            }
            // Once the slide is done, the action is recorded, the seats swap, and the next seat
            // gets its actions.
            if (slideDone) {
                Flow.recordAction(Match.activeSeat.code, Match.activeSeat.lastAmount);
                final Seat activeSeat = Match.activeSeat;
                Match.activeSeat = Match.waitingSeat;
                Match.waitingSeat = activeSeat;
                final byte[] nextBytes = CardTables.getActions();
                offerActions(nextBytes);
                // An action list starting with -1 ends the street with state 8, which the caller
                // checks; otherwise state 0 starts the next turn.
                Flow.state = ((nextBytes[0] == -1) ? (byte) 8 : (byte) 0);
            }
        }
    }
    
    private static void clearSeats() {
        playerOne.clear();
        playerTwo.clear();
        // Both Flow fields go to -1 so no step or turn is open between streets.
        Flow.stepIndex = -1;
        Flow.state = -1;
        Match.activeSeat = null;
        Match.waitingSeat = null;
    }
    
    private static void offerActions(final byte[] actions) {
        // A computer seat keeps the list to choose from; for the person, the list drives the
        // on-screen selection cursor.
        if (activeSeat.isComputer()) {
            Match.activeSeat.offeredActions = actions;
        }
        else {
            SelectionCursor.setSequence(actions);
        }
    }
    
    public static byte getPhaseCode() {
        // 107 if either seat has folded, else 108 if either is all in, else 106. Both isAllIn
        // calls are always made.
        return (byte)((playerOne.folded | playerTwo.folded) ? 107 : ((playerOne.isAllIn() | playerTwo.isAllIn()) ? 108 : 106));
    }
    
    public static byte resolvePhase(final byte b) {
        // A fold jumps straight to settling in phase 41 and an all-in goes to the runoff in phase
        // 39; otherwise b is returned unchanged, so 24 stays 24.
        return (byte)((getPhaseCode() == 107) ? 41 : ((getPhaseCode() == 108) ? 39 : b));
    }
    
    public static byte getNextPhase() {
        // If seat 80 has no cards, returns 19 regardless of the shared cards.
        if (getSeat((byte)80).cardCount == 0) {
            return 19;
        }
        // Picks the next dealing phase from the shared card count: 0 leads to three cards, 3 to
        // the fourth, 4 to the fifth, and 5 or any other count to settling.
        switch (Hand.boardCount) {
            case 3: {
                return 29;
            }
            case 4: {
                return 34;
            }
            case 0: {
                return 24;
            }
            default: {
                return 41;
            }
        }
    }
    
    /**
     * Returns true on a draw or when the winner is the person (isPerson()). That result picks the posted
     * event and the profile counter in phase 41.
     */
    private static boolean settleRound() {
        Seat winner = null;
        Seat loser = null;
        boolean resultIsWin;
        // A fold decides the hand without comparing scores.
        if (playerOne.folded || playerTwo.folded) {
            Seat seat = playerOne;
            Seat seat2 = playerTwo;
            if (playerOne.folded) {
                // seat becomes the seat that stayed in and seat2 the one that folded.
                seat = playerTwo;
                seat2 = playerOne;
            }
            // The text names the folded seat, not the winner.
            Assets.statusText = new StringBuffer().append(seat2.name).append(CardTables.foldsSuffix).toString();
            winner = seat;
            loser = seat2;
        }
        else {
            // With equal scores neither branch matches, winner stays null and the pot is split as
            // a draw below.
            final int handScore = playerOne.handScore();
            final int handScore2 = playerTwo.handScore();
            if (handScore > handScore2) {
                winner = playerOne;
                loser = playerTwo;
                Assets.statusText = CardHandEvaluator.describeHand(handScore);
            }
            else if (handScore < handScore2) {
                winner = playerTwo;
                loser = playerOne;
                Assets.statusText = CardHandEvaluator.describeHand(handScore2);
            }
        }
        if (winner != null) {
            // The pot total is read before Hand.pot is zeroed.
            final int total = Hand.totalPot();
            Hand.pot = 0;
            // With total 100 and winner shortfall 20, the winner gets 80 and the loser gets 20.
            winner.adjust(total - winner.shortfall);
            loser.adjust(winner.shortfall);
            // lastResult stores the winner's seat kind, 70 or 71.
            Match.lastResult = winner.kind;
            // The shown amount is what the winner keeps after handing back its shortfall.
            Assets.resultText = winner.name + CardTables.winsText + CardTables.amountText + (total - winner.shortfall);
        }
        else {
            final int max = Math.max(playerOne.shortfall, playerTwo.shortfall);
            // Both shares use the larger shortfall. Each seat also passes its own dealer flag and
            // whether it has a shortfall at all.
            final int score = Hand.splitShare(playerOne.isDealer, max, playerOne.shortfall > 0);
            final int score2 = Hand.splitShare(playerTwo.isDealer, max, playerTwo.shortfall > 0);
            Hand.pot = 0;
            playerOne.adjust(score);
            playerTwo.adjust(score2);
            // On a draw, the result text shows playerTwo's share.
            Assets.resultText = playerTwo.name + CardTables.winsText + CardTables.amountText + score2;
            Assets.statusText = CardTables.drawText;
        }
        // showResult is false only when the winner is the person.
        if (winner == null) {
            Assets.showResult = true;
            resultIsWin = true;
        }
        else if (winner.isPerson()) {
            Assets.showResult = false;
            resultIsWin = true;
        }
        else {
            Assets.showResult = true;
            resultIsWin = false;
        }
        Assets.resultIsWin = resultIsWin;
        return (winner == null) || winner.isPerson();
    }
    
    /**
     * Code 80 yields the dealer's seat. Any other code yields the other seat.
     */
    public static Seat getSeat(final byte code) {
        if (code == 80) {
            return playerOne.isDealer ? playerOne : playerTwo;
        }
        return playerOne.isDealer ? playerTwo : playerOne;
    }
}
