// Stand-in for StreamPack's microphone source (not the real library; nothing is recorded).
package io.github.ixsaza.streampack.core.elements.sources.audio.audiorecord

/** The device microphone as an audio source. */
class MicrophoneSourceFactory
