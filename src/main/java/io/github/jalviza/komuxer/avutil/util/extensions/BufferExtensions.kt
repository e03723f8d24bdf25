/*
 * Checks that a buffer is one 4-byte big-endian length prefix followed by exactly that many bytes,
 * without consuming anything.
 */
package io.github.jalviza.komuxer.avutil.util.extensions

import kotlinx.io.Buffer

internal fun Buffer.isAvcc(): Boolean {
    if(!request(4L)) return false
    val size = peek().readInt()
    return size == this.size.toInt() - 4
}
