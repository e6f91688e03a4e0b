package com.normedor.calndr.math;

/**
 * Implementation of common math operations on integers.
 */
public final class IntMath extends MinOps {
    /**
     * Calculate the lesser of two passed integers.
     *
     * @param a the left operand
     * @param b the right operand
     * @return {@code min(a, b)}
     */
    public static int min(final int a, final int b) {
        // The class qualifier is required: IntMath.min hides MinOps.min, so an unqualified min(a,
        // b) here would call itself forever.
        return MinOps.min(a, b);
    }
}
