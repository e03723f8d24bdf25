package io.github.jalviza.komuxer.flv.util

/**
 * An enum entry that stands for a value on the wire.
 */
interface WithValue<T> {
    val value: T
}
