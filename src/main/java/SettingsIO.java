import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// The score table kept in record 0: at most five names with their scores, best first.
public final class SettingsIO {

    private static String[] names = new String[0];
    private static int[] scores = new int[0];

    /**
     * Starts the empty table of a first run. The defaults text (null on a first run) holds no
     * rows.
     */
    public static void parse(String defaults) {
        names = new String[0];
        scores = new int[0];
    }

    /**
     * Reads what write wrote: a count byte, then a UTF name and an int score per row.
     */
    public static void read(DataInputStream in) throws IOException {
        int count = in.readByte();
        names = new String[count];
        scores = new int[count];
        for (int i = 0; i < count; i++) {
            names[i] = in.readUTF();
            scores[i] = in.readInt();
        }
    }

    public static void write(DataOutputStream out) throws IOException {
        out.writeByte(names.length);
        for (int i = 0; i < names.length; i++) {
            out.writeUTF(names[i]);
            out.writeInt(scores[i]);
        }
    }

    /**
     * Puts the score in its place. A score below the fifth row is dropped, and a missing name is
     * stored empty.
     */
    public static void update(int score, String name) {
        int row = scores.length;
        while (row > 0 && scores[row - 1] < score) {
            row--;
        }
        if (row >= 5) {
            return;
        }
        int count = Math.min(scores.length + 1, 5);
        String[] newNames = new String[count];
        int[] newScores = new int[count];
        for (int i = 0, j = 0; i < count; i++) {
            if (i == row) {
                newNames[i] = name != null ? name : "";
                newScores[i] = score;
            } else {
                newNames[i] = names[j];
                newScores[i] = scores[j++];
            }
        }
        names = newNames;
        scores = newScores;
    }

    public static String[] getNames() {
        return names;
    }

    public static int[] getScores() {
        return scores;
    }
}
