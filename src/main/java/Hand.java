public final class Hand {

    public static int[] board = new int[5];
    public static int boardCount = 0;
    // The chips moved in from earlier streets.
    public static int pot = 0;

    // The pot plus both seats' street bets.
    public static int totalPot() {
        return pot + Match.playerOne.streetBet + Match.playerTwo.streetBet;
    }

    // The pot plus twice the waiting seat's street bet: the pot after the active seat calls.
    public static int potAfterCall() {
        // The shift by one doubles the waiting seat's street bet.
        return pot + (Match.waitingSeat.streetBet << 1);
    }

    // Splits the pot plus extra into two halves, optionally subtracting extra.
    public static int splitShare(boolean dealer, int extra, boolean back) {
        int total = pot + extra;
        // The half rounds down and the other part takes the remainder: a total of 7 gives 3 and 4.
        // With back, extra is taken off the chosen part.
        int half = total / 2;
        int other = total - half;
        return dealer
            ? (back ? other - extra : other)
            : (back ? half - extra : half);
    }

}
