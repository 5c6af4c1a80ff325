/**
 * Round driver: runPhase acts only on the phase values it lists and sets the following value; any
 * other phase value is a no-op here.
 */
public final class Match {

    public static int stepCount;
    public static byte phase;
    public static boolean pending;
    private static boolean inRunoff;
    public static byte lastResult;
    public static int totalCost;
    public static boolean playerOneAhead;
    public static Seat playerOne;
    public static Seat playerTwo;
    public static Seat activeSeat;
    public static Seat waitingSeat;
    /**
     * Holds two hole cards plus up to five shared cards, so Hand.slotIndex must stay at five or below
     * when it is filled.
     */
    private static int[] handBuffer = new int[7];
    public static int[] resultPair = new int[2];
    private static int delayTicks;
    
    static {
        playerTwo = new Seat((byte) 70);
        playerOne = new Seat((byte) 71);
        reset();
    }
    
    public static void reset() {
        Hand.slotIndex = 0;
        Hand.baseOffset = 0;
        phase = -1;
        stepCount = 0;
        activeSeat = null;
        waitingSeat = null;
        inRunoff = false;
        lastResult = -1;
    }
    
    public static void runPhase(final int n) {
        // Cleared on every call; only computeScores sets it again.
        pending = false;
        switch (phase) {
            case 10: {
                startRound();
                phase = 11;
                break;
            }
            default: {
                break;
            }
            case 12: {
                swapTurn();
                phase = 13;
                break;
            }
            case 14: {
                playerOne.draw();
                playerTwo.draw();
                phase = 15;
                break;
            }
            case 16: {
                playerOne.finish();
                playerTwo.finish();
                phase = 17;
                break;
            }
            case 18: {
                final Seat seat = getSeat((byte)80);
                final Seat seat2 = getSeat((byte)81);
                if (seat.isActive()) {
                    // A seat's wager is its deficit, never negative: own score 10 against 25 gives
                    // 15.
                    seat.wager = Math.max(seat2.score - seat.score, 0);
                    seat.clear();
                    seat2.clear();
                }
                if (seat2.isActive()) {
                    seat2.wager = Math.max(seat.score - seat2.score, 0);
                }
                phase = 19;
                break;
            }
            case 19: {
                final Seat seat = getSeat((byte)81);
                final Seat seat2 = getSeat((byte)80);
                // Deals alternately, seat 81 first, two cards each, using four cards from the
                // shoe.
                seat.addCard(Shoe.cards[Shoe.cursor++]);
                seat2.addCard(Shoe.cards[Shoe.cursor++]);
                seat.addCard(Shoe.cards[Shoe.cursor++]);
                seat2.addCard(Shoe.cards[Shoe.cursor++]);
                computeScores(true);
                phase = 20;
                break;
            }
            case 21: {
                prepareTurn((byte)60);
                Flow.nextTurn();
                phase = 22;
                break;
            }
            case 22: {
                // The animation ticks on every call, and the turn is played only once the timer
                // has reached zero.
                Assets.tickAnimation(activeSeat.isWinner());
                if (Assets.animTimer == 0) {
                    playTurn(n);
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
                // Three shared cards at once; Hand.slotIndex starts at 0 because swapTurn cleared it.
                Hand.slotValues[Hand.slotIndex++] = Shoe.cards[Shoe.cursor++];
                Hand.slotValues[Hand.slotIndex++] = Shoe.cards[Shoe.cursor++];
                Hand.slotValues[Hand.slotIndex++] = Shoe.cards[Shoe.cursor++];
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
                Assets.tickAnimation(activeSeat.isWinner());
                if (Assets.animTimer == 0) {
                    playTurn(n);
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
                Hand.slotValues[Hand.slotIndex++] = Shoe.cards[Shoe.cursor++];
                computeScores(false);
                // Recorded once, after the fourth shared card, before the next betting turn.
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
                Assets.tickAnimation(activeSeat.isWinner());
                if (Assets.animTimer == 0) {
                    playTurn(n);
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
                Hand.slotValues[Hand.slotIndex++] = Shoe.cards[Shoe.cursor++];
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
                Assets.tickAnimation(activeSeat.isWinner());
                if (Assets.animTimer == 0) {
                    playTurn(n);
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
                Assets.tickAnimation(true);
                if (Assets.animTimer == 0) {
                    GameController.averageValues();
                    Assets.revealed = true;
                    // Stays true until swapTurn, so a win settled after this point also counts as
                    // a runoff win.
                    inRunoff = true;
                    phase = 40;
                    break;
                }
                break;
            }
            case 41: {
                // hold for a while before the round is settled
                if (delayTicks == 0) {
                    // The first pass only arms the timer and returns. It then counts down by n per
                    // call, so settling happens on a later call, and a zero timer on entry always
                    // re-arms.
                    delayTicks = 750;
                    return;
                }
                delayTicks = Math.max(delayTicks - n, 0);
                if (delayTicks > 0) {
                    return;
                }
                final boolean settleRound = settleRound();
                if (settleRound) {
                    EventQueue.play(184549867, 1);
                }
                GameController.update();
                Assets.displayMode = Assets.nextMode;
                // Hole cards come from playerTwo when settleRound returned true, otherwise from
                // playerOne.
                final Seat seat = settleRound ? playerTwo : playerOne;
                Match.handBuffer[0] = seat.pair[0];
                Match.handBuffer[1] = seat.pair[1];
                // Card i lands at i + 2, behind the two hole cards.
                for (int i = 0; i < Hand.slotIndex; ++i) {
                    Match.handBuffer[i + 2] = Hand.slotValues[i];
                }
                if (!playerTwo.busted && !playerOne.busted) {
                    CardHandEvaluator.findPairIndices(Match.handBuffer, Match.resultPair);
                    // Label 8 becomes label 9 only when cards outside the two matched in
                    // resultPair include both rank 11 and rank 12. resultPair holds indices into
                    // handBuffer.
                    if (Assets.statusText.equals(CardTables.numbers[8])) {
                        boolean b = false;
                        boolean b2 = false;
                        for (int j = 0; j < Match.handBuffer.length; ++j) {
                            if (j != Match.resultPair[0] && j != Match.resultPair[1]) {
                                if (Card.getRank(Match.handBuffer[j]) == 11) {
                                    b = true;
                                }
                                if (Card.getRank(Match.handBuffer[j]) == 12) {
                                    b2 = true;
                                }
                            }
                        }
                        if (b && b2) {
                            Assets.statusText = CardTables.numbers[9];
                        }
                    }
                }
                // Round 0 records no profile statistics. Only in demo mode does it advance
                // holdTimerB.
                if (Game.roundNumber != 0) {
                    if (settleRound) {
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
                    Flags.pending = false;
                    GameFlow.enterState(7);
                    break;
                }
                phase = 42;
                AppMain.setSoftKeyLabels(9);
                break;
            }
            case 43: {
                // If playerOne is bust the result is judged from playerTwo, otherwise from
                // playerOne.
                final Seat seat = playerOne.isBust() ? playerTwo : playerOne;
                phase = 44;
                EventQueue.play(seat.isWinner() ? 184549866 : 184549868, 1);
                if (Game.roundNumber != 0) {
                    Profile.previousOpponent = Profile.lastOpponent;
                    Profile.lastOpponent = GameController.state;
                    if (seat.isWinner()) {
                        switch (Game.roundNumber) {
                            case 1:
                            case 2:
                            case 3: {
                                // Raises the bet limit to at least roundNumber + 1, so winning
                                // round 2 gives 3.
                                Profile.betLimit = (byte)Math.max(Game.roundNumber + 1, Profile.betLimit);
                                ++Profile.wins;
                                Profile.chips += seat.value;
                                Profile.lastDelta = seat.value >> 1;
                                break;
                            }
                            case 4:
                            case 5: {
                                // The subtraction binds before the shift. Round 4 gives 1 << 1 =
                                // 2, then 3 after the OR. Round 5 gives 4, then 5.
                                Profile.flags = (byte)(1 << Game.roundNumber - 3);
                                Profile.flags |= 1;
                                System.out.println("won tournament round 1 or 2, flags=" + Profile.flags);
                                break;
                            }
                            case 6: {
                                // Round 6 gives 1 << 3 = 8, with no low bit added.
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
                                // Negation happens before the shift, and the arithmetic shift
                                // rounds down: value 5 gives -3, not -2.
                                Profile.lastDelta = -seat.value >> 1;
                                break;
                            }
                            case 4: {
                                Profile.lastDelta = 0;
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
                    Profile.bestScore = Math.max(Profile.chips, Profile.bestScore);
                }
                Profile.lastWon = seat.isWinner();
                Profile.commit();
                break;
            }
        }
    }
    
    private static void startRound() {
        Match.stepCount = 0;
        Match.playerOne.isTurn = true;
        Match.playerTwo.isTurn = false;
        Assets.reset();
        GameController.reset();
        // Sum of both seats' values, taken at the start of every round.
        Match.totalCost = Match.playerOne.value + Match.playerTwo.value;
        Profile.lastWon = false;
        Profile.lastDelta = 0;
        if (Game.roundNumber == 4) {
            // Round 4 starts the flag byte over at 1.
            Profile.flags = 1;
        }
        Assets.setPot(Match.playerOne.value);
    }
    
    private static void swapTurn() {
        Match.resultPair[0] = -1;
        Match.resultPair[1] = -1;
        Match.delayTicks = 0;
        Hand.slotIndex = 0;
        Hand.baseOffset = 0;
        // The flags are complementary, so this swaps which seat has the turn. Even if both were
        // equal, they come out complementary.
        Match.playerOne.isTurn = Match.playerTwo.isTurn;
        Match.playerTwo.isTurn = !Match.playerOne.isTurn;
        Assets.nextRound();
        ++Match.stepCount;
        Match.inRunoff = false;
        Match.lastResult = -1;
        Match.playerOne.reset();
        Match.playerTwo.reset();
        GameController.captureStart();
        Shoe.reset();
    }
    
    private static void computeScores(final boolean b) {
        Match.pending = true;
        // pending is always true here, so only demo mode and a present overlay decide the repaint.
        if (AppMain.isDemoMode && GameFlow.overlayText != null && Match.pending) {
            AppMain.requestRepaint();
        }
        if (b) {
            Match.playerOne.scores[0] = CardHandEvaluator.pairwiseScore(Match.playerOne.pair[0], Match.playerOne.pair[1]);
            Match.playerTwo.scores[0] = CardHandEvaluator.pairwiseScore(Match.playerTwo.pair[0], Match.playerTwo.pair[1]);
        }
        else {
            final int[][] buildDistanceMatrix = CardHandEvaluator.buildDistanceMatrix(Hand.slotValues, Hand.slotIndex);
            // results come on a 1024 scale and are turned into percent
            int n2 = CardHandEvaluator.splitScore(Match.playerOne.pair[0], Match.playerOne.pair[1], buildDistanceMatrix, Hand.slotValues, Hand.slotIndex) * 100 >> 10;
            int n3 = CardHandEvaluator.splitScore(Match.playerTwo.pair[0], Match.playerTwo.pair[1], buildDistanceMatrix, Hand.slotValues, Hand.slotIndex) * 100 >> 10;
            Match.playerOne.scores[1] = n2;
            Match.playerTwo.scores[1] = n3;
            // The fifth card keeps the pure split score and skips the hand evaluation below.
            if (Match.phase == 34) {
                return;
            }
            final int[] array;
            (array = new int[6])[0] = Hand.slotIndex;
            for (int i = 0; i < Hand.slotIndex; ++i) {
                array[i + 1] = Hand.slotValues[i];
            }
            final int n4 = CardHandEvaluator.evaluateHand(Match.playerOne.pair[0], Match.playerOne.pair[1], array) * 100 >> 10;
            final int n5 = CardHandEvaluator.evaluateHand(Match.playerTwo.pair[0], Match.playerTwo.pair[1], array) * 100 >> 10;
            // Blends toward 100 and never drops below the split score: 40 and 50 give 40 + 60 * 50
            // / 100 = 70.
            Match.playerOne.scores[1] = n2 + (100 - n2) * n4 / 100;
            Match.playerTwo.scores[1] = n3 + (100 - n3) * n5 / 100;
        }
    }
    
    private static void prepareTurn(final byte b) {
        // Only the later turns (61 to 63) call beginRound. Mode 60 starts with the seats as dealt.
        if (b != 60) {
            playerOne.beginRound();
            playerTwo.beginRound();
        }
        KeyState.reset();
        // Under mode 60 the seat holding the turn acts first. Under other modes the other seat
        // does.
        Match.activeSeat = ((b == 60) ? (playerOne.isTurn ? playerOne : playerTwo) : (playerOne.isTurn ? playerTwo : playerOne));
        Match.waitingSeat = ((Match.activeSeat == playerOne) ? playerTwo : playerOne);
        Flow.setMode(b);
        // Passes the waiting seat's last code and count to Flow before the first move.
        Flow.setTurn(Match.waitingSeat.code, Match.waitingSeat.count);
        Flow.state = 0;
        final byte[] nextBytes = CardTables.getActions();
        submitBytes(nextBytes);
    }
    
    private static void playTurn(final int n) {
        if (Flow.state == 0) {
            Match.activeSeat.endTurn();
        }
        else if (Flow.state == 7) {
            boolean tickSlots = true;
            if ((Match.activeSeat.kind == 70 & Match.activeSeat.count > 0)) {
                switch (Match.activeSeat.code) {
                    case 94:
                    case 96:
                    case 100:
                        if (Assets.busyCount == 0) {
                            for (int i = 0; i < Assets.slots.length; ++i) {
                                if (Assets.slots[i] > Assets.slotLimits[i]) {
                                    Assets.slotLevels[i] = Assets.slots[i];
                                    Assets.slotSymbols[i] = Assets.slotValues[i];
                                }
                            }
                            // During phase 22, slot limit 1 is always zeroed.
                            if (Match.phase == 22) {
                                Assets.slotLimits[1] = 0;
                            }
                            if (Match.activeSeat.code == 96) {
                                int remaining = Flow.remaining;
                                // During phase 22 the count is one lower, which shifts which slot
                                // is set below.
                                if (Match.phase == 22) {
                                    --remaining;
                                }
                                if (remaining == 1) {
                                    Assets.slotLimits[1] = 0;
                                    Assets.slotLevels[0] = 2;
                                    Assets.slotLevels[1] = 0;
                                    Assets.slotLevels[2] = 0;
                                    Assets.slotSymbols[0] = GameUtils.randomBetween(1, 2);
                                    Assets.slotSymbols[2] = (Assets.slotSymbols[1] = -1);
                                }
                                else if (remaining == 2) {
                                    Assets.slotLevels[1] = 2;
                                    Assets.slotSymbols[1] = GameUtils.randomBetween(1, 2);
                                }
                                else if (remaining == 3) {
                                    Assets.slotLevels[0] = 3;
                                    Assets.slotSymbols[0] = GameUtils.randomBetween(1, 2);
                                }
                                else if (remaining == 4) {
                                    Assets.slotLevels[1] = 3;
                                    Assets.slotSymbols[1] = GameUtils.randomBetween(1, 2);
                                }
                                else {
                                    Assets.slotLevels[2] = 3;
                                    Assets.slotSymbols[2] = GameUtils.randomBetween(1, 2);
                                }
                            }
                        }
                        break;
                    case 95:
                        if (Assets.busyCount == 0) {
                            Assets.slotLevels[0] = 2;
                            Assets.slotLevels[1] = 0;
                            Assets.slotLevels[2] = 0;
                            Assets.slotSymbols[0] = GameUtils.randomBetween(1, 2);
                            Assets.slotSymbols[2] = (Assets.slotSymbols[1] = -1);
                            break;
                        }
                        break;
                }
                // Only seats of kind 70 with a positive count wait on the slot animation. Other
                // seats pass the turn at once.
                tickSlots = Assets.place(n);
            }
            if (tickSlots) {
                Flow.setTurn(Match.activeSeat.code, Match.activeSeat.count);
                final Seat activeSeat = Match.activeSeat;
                Match.activeSeat = Match.waitingSeat;
                Match.waitingSeat = activeSeat;
                final byte[] nextBytes = CardTables.getActions();
                submitBytes(nextBytes);
                // A leading -1 ends the betting turn. State 8 makes runPhase clear the seats and
                // advance the phase. The array must not be empty.
                Flow.state = ((nextBytes[0] == -1) ? (byte) 8 : (byte) 0);
            }
        }
    }
    
    private static void clearSeats() {
        playerOne.clear();
        playerTwo.clear();
        Flow.stepIndex = -1;
        Flow.state = -1;
        Match.activeSeat = null;
        Match.waitingSeat = null;
    }
    
    private static void submitBytes(final byte[] array) {
        if (activeSeat.canSubmit()) {
            Match.activeSeat.pendingBytes = array;
        }
        else {
            SelectionCursor.setSequence(array);
        }
    }
    
    public static byte getPhaseCode() {
        // 107 if either seat is busted, else 108 if either is active, else 106. Both isActive
        // calls are always made.
        return (byte)((playerOne.busted | playerTwo.busted) ? 107 : ((playerOne.isActive() | playerTwo.isActive()) ? 108 : 106));
    }
    
    public static byte resolvePhase(final byte b) {
        // 107 maps to 41 (settle) and 108 maps to 39. Anything else keeps the given phase.
        return (byte)((getPhaseCode() == 107) ? 41 : ((getPhaseCode() == 108) ? 39 : b));
    }
    
    public static byte getNextPhase() {
        // If seat 80 has no chips, returns 19 regardless of the shared cards.
        if (getSeat((byte)80).chips == 0) {
            return 19;
        }
        // 0 shared cards leads to 24 (three cards). 3 leads to 29 and 4 leads to 34 (one card
        // each). Five or any other count leads to 41.
        switch (Hand.slotIndex) {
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
     * Returns true on a draw or when the winner's isWinner() holds. That result picks the posted
     * event and the profile counter in phase 41.
     */
    private static boolean settleRound() {
        Seat winner = null;
        Seat loser = null;
        boolean resultIsWin;
        if (playerOne.busted || playerTwo.busted) {
            Seat seat = playerOne;
            Seat seat2 = playerTwo;
            if (playerOne.busted) {
                seat = playerTwo;
                seat2 = playerOne;
            }
            // The text names the busted seat, not the winner.
            Assets.statusText = new StringBuffer().append(seat2.name).append(CardTables.bustedSuffix).toString();
            winner = seat;
            loser = seat2;
        }
        else {
            final int handScore = playerOne.handScore();
            final int handScore2 = playerTwo.handScore();
            // Equal scores leave winner null and fall through to the draw split.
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
            final int total = Hand.totalOffset();
            Hand.baseOffset = 0;
            // With total 100 and winner wager 20, the winner gets 80 and the loser gets 20.
            winner.adjust(total - winner.wager);
            loser.adjust(winner.wager);
            Match.lastResult = winner.kind;
            Assets.resultText = winner.name + CardTables.winsText + CardTables.amountText + (total - winner.wager);
        }
        else {
            final int max = Math.max(playerOne.wager, playerTwo.wager);
            // Both shares use the larger wager. Each seat also passes its own turn flag and
            // whether it wagered at all.
            final int score = Hand.splitOffset(playerOne.isTurn, max, playerOne.wager > 0);
            final int score2 = Hand.splitOffset(playerTwo.isTurn, max, playerTwo.wager > 0);
            Hand.baseOffset = 0;
            playerOne.adjust(score);
            playerTwo.adjust(score2);
            // On a draw the result text always names playerTwo with its share.
            Assets.resultText = playerTwo.name + CardTables.winsText + CardTables.amountText + score2;
            Assets.statusText = CardTables.drawText;
        }
        // showResult is false only when there is a winner whose isWinner() holds.
        if (winner == null) {
            Assets.showResult = true;
            resultIsWin = true;
        }
        else if (winner.isWinner()) {
            Assets.showResult = false;
            resultIsWin = true;
        }
        else {
            Assets.showResult = true;
            resultIsWin = false;
        }
        Assets.resultIsWin = resultIsWin;
        return (winner == null) || winner.isWinner();
    }
    
    /**
     * Code 80 yields the seat holding the turn. Any other code yields the other seat.
     */
    public static Seat getSeat(final byte b) {
        if (b == 80) {
            return playerOne.isTurn ? playerOne : playerTwo;
        }
        return playerOne.isTurn ? playerTwo : playerOne;
    }
}
