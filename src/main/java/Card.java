/**
 * Splits card number n into rank n % 13 and suit n / 13, so 27 gives rank 1, suit 2.
 */
public final class Card {
    public static int getRank(final int n) {
        return n % 13;
    }
    
    public static int getSuit(final int n) {
        return n / 13;
    }
}
