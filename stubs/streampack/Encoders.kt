// Stand-in for StreamPack's encoder settings (not the real library; nothing is encoded).
package io.github.ixsaza.streampack.core.elements.encoders

/** Audio encoder settings: the library's defaults. */
class AudioCodecConfig

/** Video encoder settings: the library's defaults. */
class VideoCodecConfig
