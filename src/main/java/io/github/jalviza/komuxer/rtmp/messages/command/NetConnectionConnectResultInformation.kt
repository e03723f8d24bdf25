package io.github.jalviza.komuxer.rtmp.messages.command

import io.github.jalviza.komuxer.rtmp.messages.NetInformation
import kotlinx.serialization.Serializable

/**
 * The NetConnectionConnectResultInformation class is a specific result variation of the general [NetInformation]
 * interface. It brings additional members specific for NetConnection connect results.
 *
 * This class contains information describing the NetConnection response, including the [objectEncoding] of the
 * connection.
 */
@Serializable
class NetConnectionConnectResultInformation(
    override val level: String,
    override val code: String,
    override val description: String,
    val objectEncoding: Double
) : NetInformation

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
