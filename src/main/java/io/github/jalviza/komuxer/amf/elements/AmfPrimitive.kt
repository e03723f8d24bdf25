package io.github.jalviza.komuxer.amf.elements

/**
 * An element holding a single Kotlin value; two primitives of the same class are equal when their
 * values are.
 */
public abstract class AmfPrimitive<T> : AmfElement() {
    public abstract val value: T

    override fun equals(other: Any?): Boolean =
        other is AmfPrimitive<*> && other::class == this::class && other.value == value

    override fun hashCode(): Int = value.hashCode()

    override fun toString(): String = value.toString()
}
