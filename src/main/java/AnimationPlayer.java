/**
 * Plays an Animation's frames by elapsed time. A player table has two rows: row 0 is the player
 * {id, loop, ms into the current frame, 0, 0, 0, 0, frame count, current frame}, row 1 the frame
 * durations in ms.
 */
public final class AnimationPlayer {

    public static int[][] allocate() {
        return new int[][] {new int[9], null};
    }

    /**
     * Starts table on frame 0 of the frames whose durations are data (int[]). id comes back with
     * every AppMain.dispatch(200, ...); loop 1 starts over after the last frame, 0 holds it.
     * alignBottom and align are not used.
     */
    public static int[][] start(int[][] table, Object data, int id, int loop, boolean alignBottom, int align) {
        int[] row = table[0];
        table[1] = (int[]) data;
        row[0] = id;
        row[1] = loop;
        row[2] = 0;
        row[7] = table[1].length;
        row[8] = 0;
        return table;
    }

    /**
     * Advances by dt ms. When the current frame's time is up, the table is sent with event 200
     * while it still shows that frame (so the last frame's end clears GameController.busy), then
     * the next frame starts.
     */
    public static void advance(int[][] table, int dt) {
        int[] row = table[0];
        row[2] += dt;
        // At most one frame per call.
        if (row[2] >= table[1][row[8]]) {
            row[2] -= table[1][row[8]];
            AppMain.dispatch(200, row[0], table);
            if (row[8] + 1 < row[7]) {
                row[8]++;
            } else if (row[1] != 0) {
                row[8] = 0;
            }
        }
    }
}
