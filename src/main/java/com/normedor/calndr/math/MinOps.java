package com.normedor.calndr.math;

/**
 * A minimum operator.
 */
class MinOps extends ValueHelper {

    /**
     * Calculate the lower of the passed values.
     *
     * @param left  the first value
     * @param right the second value
     * @return the lower of the two passed values
     */
    public static int min(final int left, final int right) {
        // This only compares the values and never subtracts them, so Integer.MIN_VALUE and
        // Integer.MAX_VALUE cannot overflow. On a tie it returns left.
        return (left > right) ? right : left;
    }
}
