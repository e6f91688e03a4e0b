package com.normedor.calndr.collections;

/**
 * Null checks for values that must not be null.
 */
public final class NullChecks {
    private NullChecks() {
    }

    public static void throwNullPointer() {
        throw new NullPointerException();
    }

    public static void checkParameter(Object value, String name) {
        if (value == null) {
            throw new NullPointerException("Parameter " + name + " must not be null");
        }
    }
}
