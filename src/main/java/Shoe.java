/**
 * The deck of 52 cards, dealt from cursor on and shuffled for every hand.
 */
public final class Shoe {

    public static int[] cards = new int[52];
    public static int cursor;

    public static void reset() {
        for (int i = 0; i < 52; ++i) {
            cards[i] = i;
        }
        for (int i = 51; i > 0; --i) {
            final int j = GameUtils.nextRandom(i + 1);
            final int card = cards[i];
            cards[i] = cards[j];
            cards[j] = card;
        }
        cursor = 0;
    }
}
