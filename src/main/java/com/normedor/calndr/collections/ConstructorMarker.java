package com.normedor.calndr.collections;

/**
 * Marks the synthetic constructors of companion classes; it is only ever passed as null.
 */
public final class ConstructorMarker {
    private ConstructorMarker() {
    }
}
