// Stand-in for the hybrid-app runtime's JS number operations on kotlin.Number: whole numbers stay
// whole (Int while they fit, else Long), anything else computes as Double.
package io.dcloud.uts

private fun isWhole(n: Number) = n is Int || n is Long || n is Short || n is Byte

private fun whole(value: Long): Number =
    if (value >= Int.MIN_VALUE && value <= Int.MAX_VALUE) value.toInt() else value

operator fun Number.plus(other: Number): Number =
    if (isWhole(this) && isWhole(other)) whole(toLong() + other.toLong()) else toDouble() + other.toDouble()

operator fun Number.minus(other: Number): Number =
    if (isWhole(this) && isWhole(other)) whole(toLong() - other.toLong()) else toDouble() - other.toDouble()

operator fun Number.times(other: Number): Number =
    if (isWhole(this) && isWhole(other)) whole(toLong() * other.toLong()) else toDouble() * other.toDouble()

operator fun Number.inc(): Number = this + 1

operator fun Number.compareTo(other: Number): Int =
    if (isWhole(this) && isWhole(other)) toLong().compareTo(other.toLong()) else toDouble().compareTo(other.toDouble())

fun numberEquals(a: Number, b: Number): Boolean = a.compareTo(b) == 0

/** Whole values print without a fraction, in the given radix. */
fun Number.toString(radix: Number): String {
    val d = toDouble()
    return if (d == kotlin.math.floor(d) && !d.isInfinite()) java.lang.Long.toString(toLong(), radix.toInt()) else d.toString()
}

/** Reads the longest leading decimal number, as JS parseFloat does; NaN when there is none. */
fun parseFloat(text: String): Number {
    val match = Regex("^\\s*[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?").find(text) ?: return Double.NaN
    return match.value.trim().toDouble()
}
