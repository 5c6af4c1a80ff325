import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The player's career, saved in record slot 3 (every field except name, in declaration order).
 */
public final class Profile {

    public static int chips;
    /**
     * Tournament state: bit 1 while one runs, 2 or 4 after going out in round 2 or 3, 8 after
     * winning it.
     */
    public static byte flags;
    /**
     * The last game's result: the net chips of a cash game or the tournament prize.
     */
    public static int lastDelta;
    public static boolean lastWon;
    /**
     * The number of unlocked stakes, at least 1.
     */
    public static byte betLimit;
    /**
     * The last two opponents (-1 for none). A table never draws either of them.
     */
    public static byte lastOpponent;
    public static byte previousOpponent;
    /**
     * True while the hint of the first or the second hand is still to be shown.
     */
    public static boolean firstHintDue;
    public static boolean secondHintDue;
    public static int rebuys;
    // Hands won and lost, in all and at the showdown.
    public static int playerWins;
    public static int opponentWins;
    public static int playerRunoffWins;
    public static int opponentRunoffWins;
    // Cash games won and lost.
    public static int wins;
    public static int losses;
    // Tournaments won, and lost in round 2 or 3.
    public static int wonRound3;
    public static int lostRound2;
    public static int lostRound3;
    // The most chips held.
    public static int bestScore;
    /**
     * The player's seat name, loaded with the other labels and not saved.
     */
    public static String name;

    public static void loadProfile() throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(ImageCache.read(3, 1)));
        chips = in.readInt();
        flags = in.readByte();
        lastDelta = in.readInt();
        lastWon = in.readBoolean();
        betLimit = in.readByte();
        lastOpponent = in.readByte();
        previousOpponent = in.readByte();
        firstHintDue = in.readBoolean();
        secondHintDue = in.readBoolean();
        rebuys = in.readInt();
        playerWins = in.readInt();
        opponentWins = in.readInt();
        playerRunoffWins = in.readInt();
        opponentRunoffWins = in.readInt();
        wins = in.readInt();
        losses = in.readInt();
        wonRound3 = in.readInt();
        lostRound2 = in.readInt();
        lostRound3 = in.readInt();
        bestScore = in.readInt();
        in.close();
    }

    public static void commit() {
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream(64);
            DataOutputStream out = new DataOutputStream(stream);
            out.writeInt(chips);
            out.writeByte(flags);
            out.writeInt(lastDelta);
            out.writeBoolean(lastWon);
            out.writeByte(betLimit);
            out.writeByte(lastOpponent);
            out.writeByte(previousOpponent);
            out.writeBoolean(firstHintDue);
            out.writeBoolean(secondHintDue);
            out.writeInt(rebuys);
            out.writeInt(playerWins);
            out.writeInt(opponentWins);
            out.writeInt(playerRunoffWins);
            out.writeInt(opponentRunoffWins);
            out.writeInt(wins);
            out.writeInt(losses);
            out.writeInt(wonRound3);
            out.writeInt(lostRound2);
            out.writeInt(lostRound3);
            out.writeInt(bestScore);
            ImageCache.write(3, 1, stream.toByteArray());
        } catch (IOException e) {
            throw new RuntimeException();
        }
    }

    /**
     * Starts a new career with 4500 chips and the first stake open, and saves it.
     */
    public static void reset() {
        chips = 4500;
        flags = 0;
        lastDelta = 0;
        lastWon = false;
        betLimit = 1;
        lastOpponent = -1;
        previousOpponent = -1;
        firstHintDue = true;
        secondHintDue = true;
        rebuys = 0;
        playerWins = 0;
        opponentWins = 0;
        playerRunoffWins = 0;
        opponentRunoffWins = 0;
        wins = 0;
        losses = 0;
        wonRound3 = 0;
        lostRound2 = 0;
        lostRound3 = 0;
        bestScore = chips;
        commit();
    }

    /**
     * The number of opponents the quick game offers: all of them.
     */
    public static int getOpponentCount() {
        return TableData.orderTable[0].length;
    }

    /**
     * Tournaments won.
     */
    public static int getTournamentWins() {
        return wonRound3;
    }

    /**
     * Tournaments lost in round 2 or 3.
     */
    public static int getTournamentLosses() {
        return lostRound2 + lostRound3;
    }
}
