/*
 * Writes messages to a socket one at a time under a mutex. Each write gives the socket the current
 * chunk size and the previous message held for the same chunk stream. That entry is fetched before
 * the new message replaces it.
 */
package io.github.jalviza.komuxer.rtmp.util.channels

import io.github.jalviza.komuxer.rtmp.messages.Message
import io.github.jalviza.komuxer.rtmp.messages.SetChunkSize
import io.github.jalviza.komuxer.rtmp.util.MessageHistory
import io.github.jalviza.komuxer.rtmp.util.sockets.WritableMessageSocket
import kotlinx.coroutines.sync.Mutex

class MessageWriteChannel(private val socket: WritableMessageSocket) {
    private val messageHistory = MessageHistory()
    private val messageMutex = Mutex()
    var chunkSize = 128
        private set

    suspend fun write(message: Message) {
        messageMutex.lock()

        try {
            val previous = messageHistory[message.chunkStreamId]
            messageHistory.put(message)
            socket.write(message, chunkSize, previous)
            // The new size takes effect only after the write, so the SetChunkSize message itself
            // goes out with the old size.
            if (message is SetChunkSize) {
                chunkSize = message.chunkSize
            }
        } finally {
            messageMutex.unlock()
        }
    }

    fun close() {
        messageHistory.clear()
    }
}
