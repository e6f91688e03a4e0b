/*
 * Copies a collection into an array by walking its iterator, so the result follows the number of
 * elements actually returned rather than the reported size. toArray fills a fresh Any? array,
 * while toArrayInto fills the caller's array or a new one with the same component type.
 */
package com.normedor.calndr.collections

import java.util.Arrays

/**
 * One shared zero-length array is returned for every empty result.
 */
private val EMPTY_ARRAY: Array<Any?> = arrayOfNulls<Any>(0)

fun toArray(collection: Collection<*>): Array<out Any?> {
    val size = collection.size
    if (size == 0) return EMPTY_ARRAY
    val it: Iterator<Any?> = collection.iterator()
    // An iterator that yields nothing also returns the empty array, even when size was nonzero.
    if (!it.hasNext()) return EMPTY_ARRAY
    var result: Array<Any?> = arrayOfNulls<Any>(size)
    var index = 0
    while (true) {
        result[index++] = it.next()
        if (index >= result.size) {
            // check if there are more elements expected
            if (!it.hasNext()) return result
            // Growth is about 1.5 times, e.g. index 4 gives (4*3+1) ushr 1 = 6. Using ushr reads
            // an overflowed product as unsigned, and if the result is still not above index the
            // size is capped at Int.MAX_VALUE - 2.
            var newSize: Int = (index * 3 + 1).ushr(1)
            if (newSize <= index) {
                if (index >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                newSize = Int.MAX_VALUE - 2
            }
            result = Arrays.copyOf(result, newSize)
        } else {
            // When fewer elements arrive than size predicted, a copy trimmed to index is returned.
            if (!it.hasNext()) return Arrays.copyOf(result, index)
        }
    }
}

@Suppress("UNCHECKED_CAST")
fun <T> toArrayInto(collection: Collection<*>, other: Array<T>?): Array<T> {
    if (other == null) throw NullPointerException()
    val dst = other as Array<Any?>
    val size = collection.size
    // For an empty collection, the first slot is set to null when the array has one, and the same
    // array is returned.
    if (size == 0) {
        if (dst.isNotEmpty())
            dst[0] = null
        return other
    }
    val it: Iterator<Any?> = collection.iterator()
    if (!it.hasNext()) {
        if (dst.isNotEmpty())
            dst[0] = null // null-terminate array
        return other
    }
    // The caller's array is reused when it can hold size elements; otherwise reflection creates
    // one of the same component type with length size.
    var result: Array<Any?> =
        if (size <= dst.size) dst
        else java.lang.reflect.Array.newInstance(dst.javaClass.componentType, size) as Array<Any?>
    var index = 0
    while (true) {
        result[index++] = it.next()
        if (index >= result.size) {
            // check if there are more elements expected
            if (!it.hasNext()) return result as Array<T>
            var newSize: Int = (index * 3 + 1).ushr(1)
            if (newSize <= index) {
                if (index >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                newSize = Int.MAX_VALUE - 2
            }
            result = Arrays.copyOf(result, newSize)
        } else {
            if (!it.hasNext()) {
                // When the caller's array was reused and not filled, a null follows the last
                // element; for example, 3 elements in a length-5 array set dst[3] to null and
                // leave dst[4] as it was.
                if (result === dst) {
                    // fast path: returning `dst`
                    dst[index] = null // null-terminate array
                    return other
                } else {
                    // return a slice of the result array
                    return Arrays.copyOf(result, index) as Array<T>
                }
            }
        }
    }
}
