/*
 * Holds an ordered list of AMF elements and hands every list operation to the wrapped list. In
 * AMF0 form it writes a marker byte, a 4-byte element count, then each element's own encoding in
 * list order.
 */
package io.github.jalviza.komuxer.amf.elements.containers

import io.github.jalviza.komuxer.amf.elements.Amf0Type
import io.github.jalviza.komuxer.amf.elements.AmfElement
import kotlinx.io.Sink

public class AmfStrictArray(private val elements: MutableList<AmfElement> = mutableListOf()) : AmfElement(),
    MutableList<AmfElement> by elements {
    /**
     * One marker byte plus the 4-byte count, plus each child's size; two numbers give 5 + 9 + 9 =
     * 23.
     */
    override val size0: Int
        get() = 5 + elements.sumOf { it.size0 }

    override val size3: Int
        get() = TODO("Not yet implemented")

    override fun write0(sink: Sink) {
        sink.writeByte(Amf0Type.STRICT_ARRAY.value)
        sink.writeInt(elements.size)
        elements.forEach { it.write0(sink) }
    }

    override fun write3(sink: Sink) {
        TODO("Not yet implemented")
    }

    override fun equals(other: Any?): Boolean {
        return elements == other
    }

    override fun hashCode(): Int {
        return elements.hashCode()
    }

    override fun toString(): String {
        return elements.joinToString(", ", "[", "]")
    }
}
