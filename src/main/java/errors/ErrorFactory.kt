package errors

import app.reply.ReplyError

object ErrorFactory {

    /**
     * The error for a channel that could not be reached: the same code, message and details that
     * kinds 13 and up build inline.
     */
    fun createConnectionError(channelName: String): ReplyError =
        ReplyError("channel-error", "Unable to establish connection on channel: '$channelName'.", "")
}
