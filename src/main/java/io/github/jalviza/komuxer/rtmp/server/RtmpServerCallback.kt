/*
 * Declares one event hook per kind of RTMP message, each with an empty default body, so an
 * implementation overrides only the events it handles and ignores the rest.
 */
package io.github.jalviza.komuxer.rtmp.server

import io.github.jalviza.komuxer.rtmp.messages.Audio
import io.github.jalviza.komuxer.rtmp.messages.Command
import io.github.jalviza.komuxer.rtmp.messages.DataAmf
import io.github.jalviza.komuxer.rtmp.messages.Message
import io.github.jalviza.komuxer.rtmp.messages.Video

interface RtmpServerCallback {
    fun onConnect(connect: Command) {}
    fun onReleaseStream(releaseStream: Command) {}
    fun onFCPublish(fcPublish: Command) {}
    fun onCreateStream(createStream: Command) {}
    fun onPublish(publish: Command) {}
    /**
     * Unlike the command hooks, this one receives a DataAmf.
     */
    fun onSetDataFrame(setDataFrame: DataAmf) {}
    fun onAudio(audio: Audio) {}
    fun onVideo(video: Video) {}
    fun onCloseStream(closeStream: Command) {}
    fun onFCUnpublish(fcUnpublish: Command) {}
    fun onDeleteStream(deleteStream: Command) {}
    fun onPlay(play: Command) {}
    /**
     * These three hooks take Command, DataAmf and Message in turn.
     */
    fun onUnknownCommandMessage(command: Command) {}
    fun onUnknownDataMessage(data: DataAmf) {}
    fun onUnknownMessage(message: Message) {}
}
