/*
 * Pairs outgoing commands with their responses. A caller suspends on a key, and a response handler
 * later completes that key's deferred with a result or an error. A waiter must register before
 * complete is called. Otherwise the completion finds no entry and does nothing.
 */
package io.github.jalviza.komuxer.rtmp.util

import io.github.jalviza.komuxer.rtmp.connection.RemoteCommandException
import io.github.jalviza.komuxer.rtmp.messages.Command
import kotlinx.coroutines.CompletableDeferred

class TransactionCommandCompletion {
    private val deferreds: MutableMap<Any, CompletableDeferred<Command>> = mutableMapOf()

    suspend fun waitForResponse(key: Any): Command {
        val deferred = CompletableDeferred<Command>()
        deferreds[key] = deferred

        return deferred.await()
    }

    fun complete(key: Any, command: Command) {
        // Unknown keys are ignored. Completing a deferred that is already completed has no effect.
        deferreds[key]?.complete(command)
    }

    fun completeExceptionally(key: Any, error: Command) {
        // The error command is wrapped in RemoteCommandException, so the awaiting caller gets the
        // exception with the command attached.
        deferreds[key]?.completeExceptionally(
            RemoteCommandException("Command failed with error: $error", error)
        )
    }

    fun completeExceptionally(key: Any, t: Throwable) {
        deferreds[key]?.completeExceptionally(
            Exception("Command failed with error: $t", t)
        )
    }

    fun completeAllExceptionally(t: Throwable) {
        // Fails every waiter still in the map with the same cause. Deferreds that are already
        // completed ignore this.
        deferreds.forEach { (_, v) ->
            v.completeExceptionally(
                Exception("Command failed with error: $t", t)
            )
        }
    }
}
