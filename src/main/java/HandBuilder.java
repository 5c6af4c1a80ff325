/**
 * Card lists that hold their count in slot 0 and the cards from slot 1 on.
 */
public final class HandBuilder {

    public static void addCard(final int[] list, final int card) {
        list[++list[0]] = card;
    }
}
