package com.normedor.calndr.math;

/**
 * A value helper.
 */
class ValueHelper extends ValueBase {
}
