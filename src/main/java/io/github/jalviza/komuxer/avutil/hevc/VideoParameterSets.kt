/*
 * Reads the sub-layer count and the profile/tier/level structure from a parameter-set payload. It
 * first strips emulation-prevention bytes, then skips fixed-width fields so that
 * ProfileTierLevel.parse starts at the right bit.
 */
package io.github.jalviza.komuxer.avutil.hevc

import io.github.jalviza.komuxer.avutil.bitreaders.H26XBitReader
import io.github.jalviza.komuxer.avutil.util.extensions.rbsp

import kotlinx.io.Source

internal data class VideoParameterSets(
    val maxSubLayersMinus1: Byte,
    val profileTierLevel: ProfileTierLevel,
){
    companion object {
        fun parse(input: Source): VideoParameterSets {
            val bitReader = H26XBitReader(input.rbsp)
            bitReader.readInt(12)

            val maxSubLayersMinus1 = bitReader.readByte(3)

            // The 17 bits skipped here must stay in step with the 12 bits skipped above, or
            // ProfileTierLevel.parse reads from the wrong position.
            bitReader.readInt(17)

            val profileTierLevel = ProfileTierLevel.parse(bitReader, maxSubLayersMinus1)

            return VideoParameterSets(
                maxSubLayersMinus1 = maxSubLayersMinus1,
                profileTierLevel = profileTierLevel,
            )
        }
    }
}
