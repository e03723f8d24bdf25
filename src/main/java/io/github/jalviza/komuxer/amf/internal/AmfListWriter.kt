/*
 * Builds an AMF strict array from encoded list items: each item's index serves as its key, and
 * putElement parses that key back to a position in the list.
 */
package io.github.jalviza.komuxer.amf.internal

import io.github.jalviza.komuxer.amf.Amf
import io.github.jalviza.komuxer.amf.elements.AmfElement
import io.github.jalviza.komuxer.amf.elements.containers.AmfStrictArray
import kotlinx.serialization.descriptors.SerialDescriptor

internal open class AmfListWriter(
    amf: Amf,
    nodeConsumer: (AmfElement) -> Unit,
) : AbstractAmfWriter(amf, nodeConsumer) {

    private val array = ArrayList<AmfElement>()

    /**
     * The key is the decimal index, e.g. index 2 gives "2".
     */
    override fun elementName(descriptor: SerialDescriptor, index: Int): String = index.toString()

    override fun putElement(key: String, element: AmfElement) {
        val index = key.toInt()
        // Inserting at the parsed index expects items in order 0, 1, 2...; an index beyond the
        // current size makes ArrayList throw.
        array.add(index, element)
    }

    override fun getCurrent(): AmfElement = AmfStrictArray(array)
}
