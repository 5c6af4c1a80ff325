public final class CooldownTimers {
    
    private static boolean active[] = new boolean[5];
    private static int remaining[] = new int[5];
    private static int reloadValues[] = new int[5];

    public static boolean isActive(int i) {
        return active[i];
    }

    public static void start(int i, int j) {
        reloadValues[i] = 0;
        remaining[i] = j;
        active[i] = true;
    }

    public static void startRepeating(int i, int j) {
        start(i, j);
        reloadValues[i] = j;
    }

    public static boolean consume(int i, int j) {
        boolean flag = false;
        if (active[i]) {
            remaining[i] -= j;
            if (remaining[i]<= 0) {
                if (reloadValues[i] > 0) {
                    remaining[i] += reloadValues[i];
                } else {
                    active[i] = false;
                }
                flag = true;
            }
        }
        return flag;
    }
}
