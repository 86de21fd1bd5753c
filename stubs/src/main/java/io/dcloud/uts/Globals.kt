// Stand-in for the hybrid-app runtime's JS globals: Date.now, Math and console.
package io.dcloud.uts

open class Date {
    companion object {
        fun now(): Number = System.currentTimeMillis()
    }
}

object Math {
    fun floor(x: Number): Number = kotlin.math.floor(x.toDouble())

    fun random(): Number = kotlin.random.Random.nextDouble()

    fun max(vararg values: Number): Number = values.maxWithOrNull { a, b -> a.compareTo(b) } ?: Double.NEGATIVE_INFINITY
}

object console {
    fun log(vararg args: Any?) = println(args.joinToString(" "))

    fun error(vararg args: Any?) = System.err.println(args.joinToString(" "))
}
