package calls

import java.util.concurrent.CompletableFuture

/**
 * Completes a pending call with its value, or fails it with its error.
 */
object PendingCalls {
    fun succeed(value: Any?, call: CompletableFuture<Any?>) {
        call.complete(value)
    }

    fun fail(error: Throwable, call: CompletableFuture<Any?>) {
        call.completeExceptionally(error)
    }
}
