package io.github.jalviza.komuxer.rtmp.messages.command

import io.github.jalviza.komuxer.rtmp.messages.NetInformation
import kotlinx.serialization.Serializable

/**
 * Standard object format. Info Object is used by NetConnection, NetStream and SharedObject objects to inform
 * when an event has occurred.
 *
 * @property description The error from NetConnection, NetStream or SharedObject.
 * @property tcUrl NetConnection URL that the player connects to.
 * @property level The level can be "error", "warning", or "status". When level is "status", the call is successful.
 * The other two levels indicate an error.
 * @property code Code describing the status object. For example, NetConnection.Connect.Success indicates that a
 * NetConnection attempt succeeded. For a list of possible values for this parameter, see Status information in
 * Working with NetConnection and the NetConnection class in the ActionScript 3.0 Language and Components Reference.
 */
@Serializable
public class NetConnectionReconnectRequestInformation(
    override val description: String,
    val tcUrl: String?,
    override val level: String = "status",
    override val code: String = "NetConnection.Connect.ReconnectRequest",
) : NetInformation
