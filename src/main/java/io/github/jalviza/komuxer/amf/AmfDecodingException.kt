package io.github.jalviza.komuxer.amf

import kotlinx.serialization.SerializationException

/**
 * Thrown when an AMF element does not have the shape the target type expects.
 */
public open class AmfDecodingException(message: String) : SerializationException(message)
