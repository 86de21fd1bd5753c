// Stand-in for the hybrid-app runtime's JS Map, built from [key, value] pairs. As in JS, numeric
// keys are looked up by value, so 8020001 and 8020001.0 are the same key.
package io.dcloud.uts

open class Map<K, V>(entries: UTSArray<UTSArray<Any?>>) {
    private val entries = LinkedHashMap<Any?, V>()

    init {
        for (entry in entries) {
            @Suppress("UNCHECKED_CAST")
            this.entries[keyOf(entry[0])] = entry[1] as V
        }
    }

    operator fun get(key: K): V? = entries[keyOf(key)]

    private fun keyOf(key: Any?): Any? = if (key is Number) key.toDouble() else key
}
