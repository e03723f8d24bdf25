package io.github.jalviza.komuxer.rtmp.messages.command

import io.github.jalviza.komuxer.rtmp.messages.NetInformation
import kotlinx.serialization.Serializable

/**
 * Standard object format. Info Object is used by NetConnection, NetStream and SharedObject objects to inform
 * when an event has occurred.
 *
 * @property code Code describing the status object. For example, NetConnection.Connect.Success indicates that a
 * NetConnection attempt succeeded. For a list of possible values for this parameter, see Status information in
 * Working with NetConnection and the NetConnection class in the ActionScript 3.0 Language and Components Reference.
 */
@Serializable
public class NetConnectionResultInformation(
    override val level: String,
    override val code: String,
    override val description: String,
) : NetInformation
