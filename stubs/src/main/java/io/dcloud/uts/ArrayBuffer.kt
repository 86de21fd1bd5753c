// Stand-in for the hybrid-app runtime's JS binary buffers: an ArrayBuffer of bytes and a
// Uint8Array view that reads and writes them as 0..255.
package io.dcloud.uts

open class ArrayBuffer(byteLength: Number) {
    internal val bytes = ByteArray(byteLength.toInt())
}

open class Uint8Array(private val buffer: ArrayBuffer) {
    val length: Number
        get() = buffer.bytes.size

    operator fun get(index: Number): Number = buffer.bytes[index.toInt()].toInt() and 0xFF

    operator fun set(index: Number, value: Number) {
        buffer.bytes[index.toInt()] = value.toInt().toByte()
    }
}
