/*
 * Static helpers for the game: a table-driven CRC-32, random integers from one shared time-seeded
 * generator, binary search and quicksort over int arrays that compare only the bits in a mask,
 * trimmed MIDlet properties, and a sleep that ignores interruption. An array sorted by quickSort
 * with a mask can be searched by binarySearch with the same mask.
 */
import java.util.Random;

import javax.microedition.midlet.MIDlet;

public final class GameUtils {

    /**
     * Lookup table built on the first crc32 call with data; a call with null data clears it.
     */
    private static int[] crcTable;

    public static Random random = new Random(System.currentTimeMillis());

    public static int crc32(byte[] data, int offset, int length, int seed) {
        if (data == null) {
            GameUtils.crcTable = null;
            return 0;
        }
        if (GameUtils.crcTable == null) {
            GameUtils.crcTable = new int[256];
            for (int i = 0; i < 256; ++i) {
                int temp = i;
                int count = 8;
                while (--count >= 0) {
                    if ((temp & 0x1) != 0x0) {
                        // Reflected polynomial of standard CRC-32; with seed 0 the result is the
                        // usual CRC-32, and passing a previous result as seed continues that
                        // checksum over more bytes.
                        temp = (0xEDB88320 ^ temp >>> 1);
                    } else {
                        temp >>>= 1;
                    }
                }
                GameUtils.crcTable[i] = temp;
            }
        }
        int checksum = ~seed;
        while (--length >= 0) {
            checksum = (GameUtils.crcTable[(checksum ^ data[offset++]) & 0xFF] ^ checksum >>> 8);
        }
        return ~checksum;
    }

    public static int randomBetween(final int min, final int max) {
        // Inclusive of both ends in either order: randomBetween(5, 2) is 2 + nextRandom(4), so
        // 2..5.
        return Math.min(min, max) + nextRandom(1 + Math.abs(max - min));
    }

    public static int nextRandom(final int range) {
        // Yields 0..range-1; range must be positive, and zero throws ArithmeticException.
        return Math.abs(GameUtils.random.nextInt() % range);
    }

    public static int binarySearch(final int[] array, final int key, int mask, int lastIndex) {
        // Any negative mask becomes -1, so every bit is compared.
        if (mask < 0) {
            mask = -1;
        }
        // lastIndex is the last index searched, not a count. A negative value means the whole
        // array.
        if (lastIndex < 0) {
            lastIndex = array.length - 1;
        }
        int lb = 0;
        int ub = lastIndex;
        final int maskedKey = key & mask;
        while (lb <= ub) {
            int pos = (lb + ub) >> 1;
            int check;
            // The array must be ascending by masked value over 0..lastIndex.
            if ((check = (array[pos] & mask)) == maskedKey) {
                return pos;
            }
            if (maskedKey < check) {
                ub = pos - 1;
            } else if (maskedKey > check) {
                lb = pos + 1;
            }
        }
        return -1;
    }

    public static String getAppProperty(final MIDlet midlet, final String propertyName) {
        String s = midlet.getAppProperty(propertyName);
        if (s != null) {
            s = s.trim();
        }
        return s;
    }

    public static void sleep(final long time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
        }
    }

    public static void quickSort(final int[] array, final int p, final int r, int mask) {
        int q = p;
        int s = r;
        // Ranges with fewer than two elements are already sorted.
        if (r - p < 1) {
            return;
        }
        // Partition around the masked first element: values not above it move left of s.
        final int x = array[p] & mask;
        while (s > q) {
            while ((array[q] & mask) <= x && q <= r && s > q) {
                ++q;
            }
            while ((array[s] & mask) > x && s >= p && s >= q) {
                --s;
            }
            if (s > q) {
                final int n = array[q];
                array[q] = array[s];
                array[s] = n;
            }
        }
        // Swapping the pivot into s leaves it at its final place before both sides recurse.
        final int pivot = array[p];
        array[p] = array[s];
        array[s] = pivot;
        quickSort(array, p, s - 1, mask);
        quickSort(array, s + 1, r, mask);
    }
}
