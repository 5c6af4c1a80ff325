// The captions of the table's result box: six texts in three columns under a title.
public final class Captions {

    // texts[i] is drawn in column columns[i] (0 left, 1 middle, 2 right), each column top down.
    public static String[] texts = new String[6];
    public static int[] columns = new int[6];
    public static String title;
}
