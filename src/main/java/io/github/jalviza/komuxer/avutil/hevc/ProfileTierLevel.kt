/*
 * Parses the general profile, tier and level fields of an HEVC profile_tier_level structure, and
 * reads past all the per-sub-layer fields so the bit reader ends up just after the structure.
 */
package io.github.jalviza.komuxer.avutil.hevc

import io.github.jalviza.komuxer.avutil.bitreaders.H26XBitReader

/**
 * The general part of an H.265 profile_tier_level() structure (ITU-T H.265 7.3.3); the sub-layer
 * fields are read past.
 */
internal data class ProfileTierLevel(
    val generalProfileSpace: Byte,
    val generalTierFlag: Boolean,
    val generalProfileIdc: Byte,
    val generalProfileCompatibilityFlags: Int,
    val generalConstraintIndicatorFlags: Long,
    val generalLevelIdc: Byte,
) {
    companion object {
        fun parse(bitReader: H26XBitReader, maxSubLayersMinus1: Byte): ProfileTierLevel {
            val profileSpace = bitReader.readByte(2)
            val tierFlag = bitReader.readBoolean()
            val profileIdc = bitReader.readByte(5)
            val compatibilityFlags = bitReader.readInt(32)
            // The 48 bits do not fit an Int, so they are read as a Long.
            val constraintFlags = bitReader.readLong(48)
            val levelIdc = bitReader.readByte(8)

            val subLayers = maxSubLayersMinus1.toInt()
            // There is one pair of present flags for each sub-layer after the first, which makes
            // maxSubLayersMinus1 pairs.
            val profilePresent = BooleanArray(subLayers)
            val levelPresent = BooleanArray(subLayers)
            // With maxSubLayersMinus1 = 2, this reads 2 pairs of flags, and the loop below reads 6
            // × 2 reserved bits, 16 bits in all.
            for (i in 0 until subLayers) {
                profilePresent[i] = bitReader.readBoolean()
                levelPresent[i] = bitReader.readBoolean()
            }
            // reserved_zero_2bits up to eight sub-layers
            if (subLayers > 0) for (i in subLayers until 8) bitReader.readInt(2)
            for (i in 0 until subLayers) {
                // sub_layer profile space, tier, idc, compatibility and constraint flags: 88 bits
                if (profilePresent[i]) repeat(2) { bitReader.readLong(44) }
                // sub_layer_level_idc.
                if (levelPresent[i]) bitReader.readInt(8)
            }
            return ProfileTierLevel(profileSpace, tierFlag, profileIdc, compatibilityFlags, constraintFlags, levelIdc)
        }
    }
}
