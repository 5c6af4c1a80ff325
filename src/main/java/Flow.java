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
    public static byte turnCode;
    // The last action code passed to setTurn, -1 for none.
    public static byte action = -1;
    /**
     * Bets on this street (blind, bet, raise); pre-flop counts one more, from nextTurn.
     */
    public static int remaining;
    // The big blind's option is open: pre-flop, and nobody has raised yet.
    public static boolean active;
    public static int stepIndex;
    public static boolean inputActive;
    // The size of the last bet or raise, the least a raise must add.
    private static int lastRaise;

    public static void setMode(final byte mode) {
        turnCode = mode;
        remaining = 0;
        lastRaise = Game.stepSize;
        active = false;
    }

    public static void nextTurn() {
        active = true;
        ++remaining;
    }

    /**
     * Records the action of the seat that is still Match.activeSeat; amount is what it put in.
     */
    public static void setTurn(final byte code, final int amount) {
        action = code;
        switch (code) {
            case 91:
                ++remaining;
                lastRaise = Game.stepSize;
                break;
            case 95:
                ++remaining;
                lastRaise = amount;
                active = false;
                break;
            case 96:
                ++remaining;
                lastRaise = Match.activeSeat.score - Match.waitingSeat.score;
                active = false;
                break;
        }
    }

    /**
     * Fixed-limit allows a bet and three raises per street; the other types have no cap.
     */
    public static boolean hasFocus() {
        return Game.gameType != 1 || remaining - (turnCode == 60 ? 1 : 0) < 4;
    }

    // Fixed-limit bets one big blind pre-flop and on the flop, two on the turn and the river.
    private static int unit() {
        return (turnCode < 62) ? Game.stepSize : (Game.stepSize << 1);
    }

    public static int minBet() {
        return (Game.gameType == 1) ? unit() : Game.stepSize;
    }

    public static int maxBet() {
        if (Game.gameType == 1) {
            return unit();
        }
        if (Game.gameType == 2) {
            return Math.min(Match.activeSeat.value, Hand.totalOffset());
        }
        return Match.activeSeat.value;
    }

    /**
     * Raises are street totals ("raise to"), at least the last bet or raise above the waiting
     * seat's total.
     */
    public static int minRaise() {
        return Match.waitingSeat.score + ((Game.gameType == 1) ? unit() : Math.max(lastRaise, Game.stepSize));
    }

    public static int maxRaise() {
        if (Game.gameType == 1) {
            return minRaise();
        }
        if (Game.gameType == 2) {
            return Math.min(Match.activeSeat.score + Match.activeSeat.value, Match.waitingSeat.score + Hand.doubledOffset());
        }
        return Match.activeSeat.score + Match.activeSeat.value;
    }

    public static int betStep() {
        return Game.minStake;
    }
}
