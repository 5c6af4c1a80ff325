/**
 * The tables and opponents. The first three arrays are indexed by game: 0 the quick game, 1 to 3
 * the cash stakes, 4 to 6 the tournament rounds 1 to 3.
 */
public final class TableData {

    /**
     * The buy-in, which is also the stack both seats start with. Tournament rounds 2 and 3 are
     * free.
     */
    public static final int[] costs = {1000, 500, 1000, 2000, 1500, 1500, 1500};
    public static final int[] smallBlinds = {10, 5, 10, 20, 15, 25, 50};
    public static final int[] bigBlinds = {20, 10, 20, 40, 30, 50, 100};
    /**
     * Opponent ids per game. Row 0 is the quick game's choice list. A table draws from its row but
     * never one of the last two opponents, so rows 1 to 6 hold at least three ids.
     */
    public static final byte[][] orderTable = {
        {0, 1, 2, 3, 4, 5},
        {0, 1, 2},
        {2, 3, 4},
        {3, 4, 5},
        {0, 1, 2, 3},
        {2, 3, 4, 5},
        {3, 4, 5}
    };
    /**
     * One name per opponent id.
     */
    public static final String[] seatNames = {"CPU 1", "CPU 2", "CPU 3", "CPU 4", "CPU 5", "CPU 6"};
}
