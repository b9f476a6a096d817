package outcome

/**
 * The value of a call that succeeds with none.
 */
object ReplyNull
