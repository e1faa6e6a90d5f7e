/*
 * Random-number helpers built on one shared Random instance, plus an in-place ascending bubble
 * sort.
 */
package game.util;

import java.util.Random;

public class RandomUtil {

    private static Random random = new Random();

    public static int nextBounded(int bound) {
        // The remainder lies strictly between -bound and bound, so its absolute value falls in 0
        // to bound - 1.
        return Math.abs(random.nextInt() % bound);
    }

    /**
     * Returns a random int in [min, max). Loops until a valid value is found.
     */
    public static int nextInRange(int min, int max) {
        boolean found = false;
        int n = 0;
        // For an empty range the method returns 0.
        if (min >= max) {
            return n;
        }
        while (!found) {
            // Values are drawn from 0 to max - 1 and drawn again while below min; with min 3 and
            // max 5, only 3 or 4 is returned.
            n = Math.abs(random.nextInt() % max);
            if (n >= min && n < max) {
                found = true;
            }
        }
        return n;
    }

    /**
     * Only the first size elements are sorted, and the loop repeats until a full pass makes no
     * swap.
     */
    public static void sortAscending(int[] arr, int size) {
        boolean sorted = true;
        do {
            sorted = true;
            for (int i = 0; i < size - 1; i++) {
                if (arr[i] > arr[i + 1]) {
                    int temp = arr[i + 1];
                    arr[i + 1] = arr[i];
                    arr[i] = temp;
                    sorted = false;
                }
            }
        } while (!sorted);
    }
}
