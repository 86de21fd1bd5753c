// Stand-in for the hybrid-app runtime's JS string methods, with Number indices.
package io.dcloud.uts

fun String.lastIndexOf(searchString: String): Number = (this as java.lang.String).lastIndexOf(searchString)

fun String.substring(start: Number, end: Number = length): String {
    val from = start.toInt().coerceIn(0, length)
    val to = end.toInt().coerceIn(0, length)
    return (this as java.lang.String).substring(minOf(from, to), maxOf(from, to))
}

fun String.split(separator: String): UTSArray<String> {
    val parts = UTSArray<String>()
    parts.addAll((this as java.lang.String).split(java.util.regex.Pattern.quote(separator), -1))
    return parts
}

fun String.toLowerCase(): String = lowercase()

/** As in JS, a string pattern replaces its first occurrence only. */
fun String.replace(searchValue: String, replaceValue: String): String = replaceFirst(searchValue, replaceValue)
