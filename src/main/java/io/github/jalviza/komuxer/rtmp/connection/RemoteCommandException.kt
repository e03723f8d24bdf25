package io.github.jalviza.komuxer.rtmp.connection

import io.github.jalviza.komuxer.rtmp.messages.Command

/**
 * The peer answered a command with an error; [command] is that answer.
 */
class RemoteCommandException(message: String, val command: Command) : Exception(message)
