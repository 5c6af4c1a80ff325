public final class Hand {

    public static int[] slotValues = new int[5];
    public static int slotIndex = 0;
    // Base value added to every offset calculation.
    public static int baseOffset = 0;

    // Base offset plus the points of both seats.
    public static int totalOffset() {
        return baseOffset + Match.playerOne.score + Match.playerTwo.score;
    }

    // Base offset plus twice the waiting player's points.
    public static int doubledOffset() {
        // The shift by one doubles the waiting player's points.
        return baseOffset + (Match.waitingSeat.score << 1);
    }

    // Splits the base offset plus extra into two halves, optionally subtracting extra.
    public static int splitOffset(boolean first, int extra, boolean back) {
        int total = baseOffset + extra;
        // The half rounds down and the other part takes the remainder: a total of 7 gives 3 and 4.
        // With back, extra is taken off the chosen part.
        int half = total / 2;
        int other = total - half;
        return first
            ? (back ? other - extra : other)
            : (back ? half - extra : half);
    }

}
