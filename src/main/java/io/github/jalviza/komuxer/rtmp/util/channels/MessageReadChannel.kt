/*
 * Reads messages from a socket one at a time, with a mutex so that the shared chunk size and
 * message history change in order. Each read passes the current chunk size and a history lookup to
 * the socket, then records the result. A SetChunkSize changes the size used by later reads.
 */
package io.github.jalviza.komuxer.rtmp.util.channels

import io.github.jalviza.komuxer.rtmp.messages.Message
import io.github.jalviza.komuxer.rtmp.messages.SetChunkSize
import io.github.jalviza.komuxer.rtmp.util.MessageHistory
import io.github.jalviza.komuxer.rtmp.util.sockets.ReadableMessageSocket
import kotlinx.coroutines.sync.Mutex

class MessageReadChannel(private val socket: ReadableMessageSocket) {
    private val messageHistory = MessageHistory()
    private val messageMutex = Mutex()
    /**
     * Starting value, used until a SetChunkSize message is read.
     */
    var chunkSize = 128
        private set

    suspend fun read(): Message {
        messageMutex.lock()

        try {
            val message = socket.read(chunkSize) { messageHistory[it] }
            messageHistory.put(message)
            if (message is SetChunkSize) {
                // A zero or negative size throws IllegalArgumentException, but the message is
                // already in the history by then.
                require(message.chunkSize > 0) { "Invalid chunk size: ${message.chunkSize}" }
                chunkSize = message.chunkSize
            }
            return message
        } finally {
            messageMutex.unlock()
        }
    }

    fun close() {
        messageHistory.clear()
    }
}
