package channel

/**
 * The error that reply kinds 13 and up report, and that a failed pending call carries, as
 * (code, message, details).
 */
class ChannelException(
    val code: String,
    override val message: String,
    val details: String?,
) : Throwable(message)
