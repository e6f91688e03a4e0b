package com.normedor.calndr.math;

/**
 * A value base.
 */
class ValueBase {
}
