/*
 * Copies a collection into an array even when its size changes during iteration. The size is read
 * first and the array is then filled from the iterator, trimming when fewer elements arrive and
 * growing by about half when more do. The second overload reuses the caller's array when it is
 * large enough.
 */
package support.kotlin

object CollectionToArray {
    private val EMPTY_ARRAY = arrayOfNulls<Any>(0)

    @JvmStatic
    fun toArray(collection: Collection<*>): Array<Any?> {
        val size = collection.size
        // The first overload returns one shared empty array for every empty input.
        if (size == 0) {
            return EMPTY_ARRAY
        }

        val iterator = collection.iterator()
        if (!iterator.hasNext()) {
            return EMPTY_ARRAY
        }

        var os = arrayOfNulls<Any>(size)
        var i = 0

        while (true) {
            os[i++] = iterator.next()

            if (i < os.size) {
                if (!iterator.hasNext()) {
                    // Trims when fewer elements arrived than size promised, e.g. size 5 but 3
                    // yielded gives copyOf(3).
                    return os.copyOf(i)
                }
            } else if (iterator.hasNext()) {
                // if mismatch, try to allocate more space and continue
                var n = (3 * i + 1) ushr 1
                if (n <= i) {
                    if (i >= Integer.MAX_VALUE - 2) {
                        throw OutOfMemoryError()
                    }
                    n = Int.MAX_VALUE - 2
                }

                os = os.copyOf(n)

            } else {
                return os
            }
        }
    }

    @JvmStatic
    fun toArray(collection: Collection<*>, os: Array<Any?>): Array<Any?> {
        val size = collection.size

        if (size == 0) {
            // Putting null at index 0 marks the caller's array as holding no elements.
            if (os.size > 0) {
                os[0] = null
            }

            return os
        }

        val iterator = collection.iterator()
        if (!iterator.hasNext()) {
            if (os.size > 0) {
                os[0] = null
            }

            return os
        }

        var array = if (size <= os.size) {
            os
        } else {
            // Creates a new array with the same component type as os, so the caller's element type
            // is kept.
            java.lang.reflect.Array.newInstance(os.javaClass.componentType, size) as Array<Any?>
        }

        var i = 0

        while (true) {
            array[i++] = iterator.next()

            if (i < array.size) {
                if (!iterator.hasNext()) {
                    return if (array === os) {
                        // Putting null right after the last element marks where the copied
                        // elements end in the reused array.
                        os[i] = null

                        os
                    } else {
                        array.copyOf(i)
                    }
                }
            } else if (iterator.hasNext()) {
                // if mismatch, try to allocate more space and continue
                var n = (3 * i + 1) ushr 1

                if (n <= i) {
                    if (i >= Integer.MAX_VALUE - 2) {
                        throw OutOfMemoryError()
                    }

                    n = Int.MAX_VALUE - 2
                }

                array = array.copyOf(n)
            } else {
                return array
            }
        }
    }
}
