package app.reply

/**
 * The error that reply kinds 0 to 12 report, as (code, message, details).
 */
class ReplyError(
    val code: String,
    override val message: String,
    val details: String?,
) : Throwable(message)
