// Integer sine and cosine of whole degrees 0..90, scaled by 1024.
public final class FixedMath {

    /**
     * sin(d) * 1024 rounded, for d = 0..90 degrees.
     */
    private static final short[] SIN = {
            0, 18, 36, 54, 71, 89, 107, 125, 143, 160,
            178, 195, 213, 230, 248, 265, 282, 299, 316, 333,
            350, 367, 384, 400, 416, 433, 449, 465, 481, 496,
            512, 527, 543, 558, 573, 587, 602, 616, 630, 644,
            658, 672, 685, 698, 711, 724, 737, 749, 761, 773,
            784, 796, 807, 818, 828, 839, 849, 859, 868, 878,
            887, 896, 904, 912, 920, 928, 935, 943, 949, 956,
            962, 968, 974, 979, 984, 989, 994, 998, 1002, 1005,
            1008, 1011, 1014, 1016, 1018, 1020, 1022, 1023, 1023, 1024,
            1024
    };

    /**
     * Looks the value up directly in SIN, so deg must be 0..90; any other value throws
     * ArrayIndexOutOfBoundsException. For example, sin(30) returns SIN[30] = 512, half of 1024.
     */
    public static int sin(int deg) {
        return SIN[deg];
    }

    /**
     * Uses cos(d) = sin(90 - d) on the same table, so deg must also be 0..90. For example, cos(60)
     * reads SIN[30] = 512.
     */
    public static int cos(int deg) {
        return SIN[90 - deg];
    }
}
