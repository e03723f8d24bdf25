package io.github.jalviza.komuxer.amf

/**
 * Thrown when an AMF object holds a key the target class does not declare and
 * [AmfConfiguration.ignoreUnknownKeys] is off.
 */
public class UnknownKeyException(public val key: String, input: String) :
    AmfDecodingException("Unknown key '$key' in $input")
