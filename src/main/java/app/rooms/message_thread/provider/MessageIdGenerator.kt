/*
 * Gives each call a fresh random UUID string to use as an id.
 */
package app.rooms.message_thread.provider

import java.util.UUID

object MessageIdGenerator {
    fun generateMessageId(): String = UUID.randomUUID().toString()
}
