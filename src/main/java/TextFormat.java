// Text preparation for ListPanel pages.
public final class TextFormat {

    /**
     * ListPanel wraps a page's text to its own width, so the text is passed on unchanged.
     */
    public static String wrapLines(String text) {
        return text;
    }
}
