/**
 * One betting round: its state, the street mode, the last action and the bet limits of the
 * active seat.
 */
public final class Flow {

    /**
     * -1 idle, 0 waiting for the active seat, 1 to 6 acted (fold, check, call, bet, raise, all-in
     * call), 7 pass the turn, 8 betting round over.
     */
    public static byte state = -1;
    /**
     * 60 pre-flop, 61 flop, 62 turn, 63 river.
     */
    public static byte street;
    // The last action code passed to recordAction, -1 for none.
    public static byte action = -1;
    /**
     * Bets on this street (blind, bet, raise); pre-flop counts one more, from openBigBlindOption.
     */
    public static int betCount;
    // The big blind's option is open: pre-flop, and nobody has raised yet.
    public static boolean bigBlindOption;
    public static int stepIndex;
    public static boolean inputActive;
    // The size of the last bet or raise, the least a raise must add.
    private static int lastRaise;

    public static void setMode(final byte mode) {
        street = mode;
        betCount = 0;
        lastRaise = Game.bigBlind;
        bigBlindOption = false;
    }

    public static void openBigBlindOption() {
        bigBlindOption = true;
        ++betCount;
    }

    /**
     * Records the action of the seat that is still Match.activeSeat; amount is what it put in.
     */
    public static void recordAction(final byte code, final int amount) {
        action = code;
        switch (code) {
            case 91:
                ++betCount;
                lastRaise = Game.bigBlind;
                break;
            case 95:
                ++betCount;
                lastRaise = amount;
                bigBlindOption = false;
                break;
            case 96:
                ++betCount;
                lastRaise = Match.activeSeat.streetBet - Match.waitingSeat.streetBet;
                bigBlindOption = false;
                break;
        }
    }

    /**
     * Fixed-limit allows a bet and three raises per street; the other types have no cap.
     */
    public static boolean canRaise() {
        return Game.gameType != 1 || betCount - (street == 60 ? 1 : 0) < 4;
    }

    // Fixed-limit bets one big blind pre-flop and on the flop, two on the turn and the river.
    private static int unit() {
        return (street < 62) ? Game.bigBlind : (Game.bigBlind << 1);
    }

    public static int minBet() {
        return (Game.gameType == 1) ? unit() : Game.bigBlind;
    }

    public static int maxBet() {
        if (Game.gameType == 1) {
            return unit();
        }
        if (Game.gameType == 2) {
            return Math.min(Match.activeSeat.stack, Hand.totalPot());
        }
        return Match.activeSeat.stack;
    }

    /**
     * Raises are street totals ("raise to"), at least the last bet or raise above the waiting
     * seat's total.
     */
    public static int minRaise() {
        return Match.waitingSeat.streetBet + ((Game.gameType == 1) ? unit() : Math.max(lastRaise, Game.bigBlind));
    }

    public static int maxRaise() {
        if (Game.gameType == 1) {
            return minRaise();
        }
        if (Game.gameType == 2) {
            return Math.min(Match.activeSeat.streetBet + Match.activeSeat.stack, Match.waitingSeat.streetBet + Hand.potAfterCall());
        }
        return Match.activeSeat.streetBet + Match.activeSeat.stack;
    }

    public static int betStep() {
        return Game.smallBlind;
    }
}
