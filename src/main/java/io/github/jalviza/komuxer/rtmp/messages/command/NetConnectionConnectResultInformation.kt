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
