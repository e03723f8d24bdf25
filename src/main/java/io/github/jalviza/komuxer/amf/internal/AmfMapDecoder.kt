/*
 * Decodes an AMF ECMA array as a map by presenting each entry as two consecutive elements. An even
 * position yields the key as an AMF string, and the following odd position yields that key's
 * value.
 */
package io.github.jalviza.komuxer.amf.internal

import io.github.jalviza.komuxer.amf.Amf
import io.github.jalviza.komuxer.amf.elements.AmfElement
import io.github.jalviza.komuxer.amf.elements.containers.AmfEcmaArray
import io.github.jalviza.komuxer.amf.elements.primitives.AmfString
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder

internal class AmfMapDecoder(
    amf: Amf,
    override val value: AmfEcmaArray,
) : AbstractAmfDecoder(amf, value) {

    private val keys = value.keys.toList()
    /**
     * Two positions per key, so 3 keys give size 6 and indices 0 to 5.
     */
    private val size = keys.size * 2
    /**
     * Starts before the first index because decodeElementIndex increments before returning.
     */
    private var position = -1

    /**
     * Integer division maps both halves of an entry to one key, e.g. indices 4 and 5 both give
     * keys[2].
     */
    override fun elementName(descriptor: SerialDescriptor, index: Int): String {
        //We only generate keys here, really
        return keys[index / 2]
    }

    override fun decodeElementIndex(descriptor: SerialDescriptor): Int {
        return if (position < size - 1)
            ++position
        else CompositeDecoder.DECODE_DONE
    }

    /**
     * Parity of position picks key or value, so the same tag serves both.
     */
    override fun currentElement(tag: String): AmfElement = if (position % 2 == 0) {
        //Generate tag
        AmfString(tag)
    } else {
        //Get value from map
        value.getValue(tag)
    }

    override fun endStructure(descriptor: SerialDescriptor) = Unit
}
