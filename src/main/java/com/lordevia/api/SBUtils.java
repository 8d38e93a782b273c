/*
 * Splits a long into a message int and a multiplier int.
 */
package com.lordevia.api;

public class SBUtils {
    private static final long MULTIPLIER_UNIT = 1L << 31;

    /**
     * Splits a value into {message, multiplier} with value = multiplier * 2^31 + message, so every
     * non-negative int has multiplier 0.
     */
    public static int[] multiplexMessage(long value) {
        // Remainder and quotient by 2^31: for example, 3 · 2^31 + 5 gives {5, 3}.
        return new int[]{(int) (value % MULTIPLIER_UNIT), (int) (value / MULTIPLIER_UNIT)};
    }
}
