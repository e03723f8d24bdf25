package io.github.jalviza.komuxer.rtmp.messages.command

/**
 * Converts the enum to its numeric value before building, e.g. AMF3 is stored as 3.
 */
public fun NetConnectionConnectResultInformation(
    level: String,
    code: String,
    description: String,
    objectEncoding: ObjectEncoding
): NetConnectionConnectResultInformation = NetConnectionConnectResultInformation(
    level = level,
    code = code,
    description = description,
    objectEncoding = objectEncoding.value.toDouble()
)
