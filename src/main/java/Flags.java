/**
 * The computer's tilt, 0 to 100; pending is raised when it first reaches 100.
 */
public final class Flags {

    public static int tilt;
    public static boolean pending;

    public static void setTilt(final int n) {
        final int value = Math.max(0, Math.min(n, 100));
        if (value == 100 && tilt < 100) {
            pending = true;
        }
        tilt = value;
    }
}
