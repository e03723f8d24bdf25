package io.github.jalviza.komuxer.rtmp.messages.command

import kotlinx.serialization.Serializable

/**
 * The object part of the _result or _error response to the connect command. Contains the flash media server version
 * (fmsVer) and the message capabilities (capabilities)
 *
 * @property fmsVer The flash media server version.
 * @property capabilities The message capabilities.
 */
@Serializable
public class NetConnectionConnectResultObject(
    val fmsVer: String = DEFAULT_FMS_VER,
    val capabilities: Double = 239.0,
) {
    public companion object {
        public const val DEFAULT_FMS_VER: String = "FMS/3,0,1,123"
        /**
         * Shared instance built from the defaults, so fmsVer is DEFAULT_FMS_VER and capabilities
         * is 239.0.
         */
        internal val default = NetConnectionConnectResultObject()
    }
}
