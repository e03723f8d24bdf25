/*
 * Builds an AMF object from encoded class fields by storing each element under its key and
 * wrapping the collected map as the current element.
 */
package io.github.jalviza.komuxer.amf.internal

import io.github.jalviza.komuxer.amf.Amf
import io.github.jalviza.komuxer.amf.elements.AmfElement
import io.github.jalviza.komuxer.amf.elements.containers.AmfObject
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.descriptors.SerialDescriptor

open class AmfWriter(
    amf: Amf,
    nodeConsumer: (AmfElement) -> Unit
) : AbstractAmfWriter(amf, nodeConsumer) {
    /**
     * LinkedHashMap keeps fields in encoding order, and a repeated key overwrites its value in
     * place.
     */
    protected val content: MutableMap<String, AmfElement> = LinkedHashMap()

    override fun <T : Any> encodeNullableSerializableElement(
        descriptor: SerialDescriptor, index: Int, serializer: SerializationStrategy<T>, value: T?
    ) {
        // A null value is omitted entirely unless explicitNulls is configured, in which case it is
        // encoded like any other value.
        if (value != null || amf.configuration.explicitNulls) super.encodeNullableSerializableElement(
            descriptor,
            index,
            serializer,
            value
        )
    }

    override fun putElement(key: String, element: AmfElement) {
        content[key] = element
    }

    override fun getCurrent(): AmfElement = AmfObject(content)
}
