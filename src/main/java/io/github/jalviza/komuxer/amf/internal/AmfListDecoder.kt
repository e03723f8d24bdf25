/*
 * Decodes a list from an AmfStrictArray. decodeElementIndex hands out the indices 0, 1, 2 and so
 * on up to the array size. The base class turns each index into a text tag, and currentElement
 * parses that tag back into the index to look the element up.
 */
package io.github.jalviza.komuxer.amf.internal

import io.github.jalviza.komuxer.amf.Amf
import io.github.jalviza.komuxer.amf.elements.AmfElement
import io.github.jalviza.komuxer.amf.elements.containers.AmfStrictArray
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder

/**
 * Reads a strict array element by element, using each index as its tag.
 */
internal class AmfListDecoder(
    amf: Amf,
    override val value: AmfStrictArray,
) : AbstractAmfDecoder(amf, value) {
    private var position = 0

    override fun elementName(descriptor: SerialDescriptor, index: Int): String = index.toString()

    override fun currentElement(tag: String): AmfElement = value[tag.toInt()]

    override fun decodeElementIndex(descriptor: SerialDescriptor): Int =
        if (position < value.size) position++ else CompositeDecoder.DECODE_DONE
}
