package preconditions

object StateChecks {

    /** Throws IllegalStateException with [message] when [condition] is false. */
    fun checkState(message: String, condition: Boolean) {
        if (!condition) {
            throw IllegalStateException(message)
        }
    }
}
