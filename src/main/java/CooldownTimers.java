/**
 * Keeps five countdown timers, numbered 0 to 4, in shared static arrays. start arms a one-shot
 * timer, and startRepeating also stores a reload period. consume subtracts elapsed time and
 * reports expiry.
 */
public final class CooldownTimers {
    
    private static boolean active[] = new boolean[5];
    private static int remaining[] = new int[5];
    private static int reloadValues[] = new int[5];

    public static boolean isActive(int timer) {
        return active[timer];
    }

    public static void start(int timer, int duration) {
        reloadValues[timer] = 0;
        remaining[timer] = duration;
        active[timer] = true;
    }

    public static void startRepeating(int timer, int period) {
        start(timer, period);
        reloadValues[timer] = period;
    }

    /**
     * A repeating timer adds its period back, so overshoot carries over: period 100, remaining 30
     * and elapsed 50 leaves 80 and returns true. A one-shot timer is deactivated instead.
     */
    public static boolean consume(int timer, int elapsed) {
        boolean expired = false;
        if (active[timer]) {
            remaining[timer] -= elapsed;
            if (remaining[timer]<= 0) {
                if (reloadValues[timer] > 0) {
                    remaining[timer] += reloadValues[timer];
                } else {
                    active[timer] = false;
                }
                expired = true;
            }
        }
        return expired;
    }
}
