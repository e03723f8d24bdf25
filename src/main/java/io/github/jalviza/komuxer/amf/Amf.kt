package io.github.jalviza.komuxer.amf

import io.github.jalviza.komuxer.amf.elements.AmfElement
import io.github.jalviza.komuxer.amf.elements.AmfPrimitive
import io.github.jalviza.komuxer.amf.elements.containers.AmfEcmaArray
import io.github.jalviza.komuxer.amf.elements.containers.AmfObject
import io.github.jalviza.komuxer.amf.elements.containers.AmfStrictArray
import io.github.jalviza.komuxer.amf.internal.AmfListDecoder
import io.github.jalviza.komuxer.amf.internal.AmfMapDecoder
import io.github.jalviza.komuxer.amf.internal.AmfObjectDecoder
import io.github.jalviza.komuxer.amf.internal.AmfPrimitiveDecoder
import io.github.jalviza.komuxer.amf.internal.AmfWriter
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.modules.EmptySerializersModule
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.serializer

/**
 * Options shared by the AMF writers and decoders.
 *
 * @property explicitNulls null properties are written as AMF null; when false they are left out.
 * @property ignoreUnknownKeys object keys that the target class does not declare are skipped instead
 * of raising [UnknownKeyException].
 */
public class AmfConfiguration(
    public val explicitNulls: Boolean = true,
    public val ignoreUnknownKeys: Boolean = false,
)

/**
 * Entry point that turns @Serializable values into AMF element trees and back.
 */
public class Amf(
    public val configuration: AmfConfiguration = AmfConfiguration(),
    public val serializersModule: SerializersModule = EmptySerializersModule(),
) {
    public fun <T> encodeToAmfElement(serializer: SerializationStrategy<T>, value: T): AmfElement {
        lateinit var result: AmfElement
        AmfWriter(this) { result = it }.encodeSerializableValue(serializer, value)
        return result
    }

    public fun <T> decodeFromAmfElement(deserializer: DeserializationStrategy<T>, element: AmfElement): T {
        val decoder = when (element) {
            is AmfObject -> AmfObjectDecoder(this, element)
            is AmfEcmaArray -> AmfMapDecoder(this, element)
            is AmfStrictArray -> AmfListDecoder(this, element)
            is AmfPrimitive<*> -> AmfPrimitiveDecoder(this, element)
            else -> throw AmfDecodingException("Cannot decode ${deserializer.descriptor.serialName} from $element")
        }
        return decoder.decodeSerializableValue(deserializer)
    }
}

public inline fun <reified T> Amf.encodeToAmfElement(value: T): AmfElement =
    encodeToAmfElement(serializersModule.serializer<T>(), value)

public inline fun <reified T> Amf.decodeFromAmfElement(element: AmfElement): T =
    decodeFromAmfElement(serializersModule.serializer<T>(), element)
