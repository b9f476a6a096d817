package channel

object FailureFactory {

    /** The error that a failed call carries: code the exception's simple class name, message its message. */
    fun create(e: Throwable): ChannelException =
        ChannelException(e.javaClass.simpleName, e.message.orEmpty(), null)
}
