/**
 * Setup of the current game: the table, the game type, the blinds and the starting stack.
 */
public final class Game {

    /**
     * 0 is the quick game, 1 to 3 the cash tables, 4 to 6 the tournament rounds 1 to 3.
     */
    public static byte roundNumber;
    /**
     * 0 no-limit, 1 fixed-limit, 2 pot-limit.
     */
    public static byte gameType;
    // The small blind.
    public static int smallBlind;
    // The big blind.
    public static int bigBlind;
    // The stack both seats start with.
    public static int buyIn;

    public static void setup(final byte table, final byte type, final int smallBlind, final int bigBlind, final int buyIn) {
        roundNumber = table;
        gameType = type;
        Game.smallBlind = smallBlind;
        Game.bigBlind = bigBlind;
        Game.buyIn = buyIn;
    }
}
