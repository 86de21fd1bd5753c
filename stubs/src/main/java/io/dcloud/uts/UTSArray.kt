// Stand-in for the hybrid-app runtime's JS array: a real list, indexed and counted with Number.
package io.dcloud.uts

open class UTSArray<E> : ArrayList<E>() {
    val length: Number
        get() = size

    fun push(vararg items: E): Number {
        addAll(items)
        return size
    }

    operator fun get(index: Number): E = get(index.toInt())
}

/** The array literal: `[a, b]` in JS. */
fun <T> _uA(vararg elements: T): UTSArray<T> {
    val array = UTSArray<T>()
    array.addAll(elements)
    return array
}
