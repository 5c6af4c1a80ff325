/**
 * Per-opponent settings of the computer seat, indexed by GameController.opponent, and the
 * tournament prizes.
 */
public final class GameConfig {

    /**
     * The row of GameController.tables each opponent plays by, 0 to 2.
     */
    public static final int[] levelIndices = {0, 0, 1, 1, 2, 2};
    /**
     * The resource id of each opponent's animation script (TextMenu pages): standalone type-3
     * entries 0x2a0 to 0x2a5.
     */
    public static final int[] scriptIds = {50332320, 50332321, 50332322, 50332323, 50332324, 50332325};
    /**
     * Prizes for losing tournament round 2 [0], losing round 3 [1] and winning round 3 [2].
     */
    public static final int[] roundBonus = {2000, 4000, 10000};
}
