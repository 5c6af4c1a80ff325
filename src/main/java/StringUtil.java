import java.util.Vector;

public final class StringUtil {

    /**
     * Substitutes %0S, %0s, %1S, %1s etc with the given strings; any
     * remaining %S and %s become S and s
     *
     * @param str  Original string
     * @param args Substitution arguments
     * @return New formatted string
     */
    public static String substituteArgs(String str, String[] args) {
        for (int i = 0; i < args.length; i++) {
            // Numbered placeholders go first. Arguments that contain %S or %s are rewritten to S
            // or s by the later passes.
            str = replaceAll(str, "%" + i + "S", args[i]);
            str = replaceAll(str, "%" + i + "s", args[i]);
        }

        str = replaceAll(str, "%S", "S");
        str = replaceAll(str, "%s", "s");

        return str;
    }

    /**
     * Search and replace on a string
     *
     * @param str     Original string
     * @param search  Search string
     * @param replace Replace string
     * @return New string with replaces done
     */
    public static String replaceAll(String str, String search, String replace) {
        int index;

        // Each pass scans from index 0, so search must be non-empty and must not occur in replace.
        while ((index = str.indexOf(search)) != -1) {
            str = str.substring(0, index) + replace
                    + str.substring(index + search.length());
        }

        return str;
    }

    /**
     * Reads a 32-bit value stored in the string as two chars, high char first
     *
     * @param str Input string
     * @param pos Index of the value, counted in pairs of chars
     * @return the combined value
     */
    public static int readIntAt(String str, int pos) {
        pos <<= 1;
        // Chars 0x0001 and 0x0002 give 65538. pos 1 reads chars 2 and 3.
        return str.charAt(pos) << 16 | str.charAt(pos + 1);
    }

    /**
     * Convert a vector to a string array
     *
     * @param vector Vector of strings
     * @return The vector's elements as a string array
     */
    public static String[] toArray(Vector vector) {
        String[] arr = new String[vector.size()];

        for (int i = 0; i < arr.length; i++) {
            arr[i] = (String) vector.elementAt(i);
        }

        return arr;
    }

    /**
     * Parse string to boolean
     *
     * @param str string representation of a boolean
     * @return boolean value of the string
     */
    public static boolean parseBoolean(String str) {
        // null gives false, and the match ignores case.
        if ((str != null) && (str.toLowerCase().equals("true")))
            return true;
        else
            return false;
    }
}
