/*
 * Turns a lazy source into an Iterator: executing gen.env yields the first value, applying
 * gen.cache to the previous value yields each later one, and a null result ends iteration.
 */
package app.core

import java.util.NoSuchElementException

class GeneratorIterator(private val gen: VirtualWindowSource) : Iterator<Any> {
    // -2: not started, -1: next value pending, 0: exhausted, 1: value ready
    private var state: Int = -2
    private var nextValue: Any? = null

    override fun hasNext(): Boolean {
        if (state < 0) computeNext()
        return state == 1
    }

    override fun next(): Any {
        if (state < 0) computeNext()
        if (state == 0) throw NoSuchElementException()
        val value = nextValue as Any
        // Marks the value as consumed, so the next hasNext or next call derives its successor from
        // it.
        state = -1
        return value
    }

    private fun computeNext() {
        val value = if (state == -2) {
            (gen.env as Action).execute()
        } else {
            (gen.cache as LineAccessor).apply2(nextValue!!)
        }
        nextValue = value
        state = if (value == null) 0 else 1
    }
}
