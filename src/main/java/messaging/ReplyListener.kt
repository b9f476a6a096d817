package messaging

/**
 * Receives the reply that a channel sends back for one message.
 */
interface ReplyListener {
    fun onReply(reply: Any?)
}
