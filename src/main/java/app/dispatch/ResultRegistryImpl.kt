package app.dispatch

import android.content.Intent

/**
 * Hands activity results to the callbacks registered for their request codes. A result that
 * arrives before its callback is registered is parked under its key.
 */
class ResultRegistryImpl {
    val requestKeys = mutableMapOf<Int, String>()
    val callbacks = mutableMapOf<String, CallbackRegistration>()

    /** Raw results, parked under their key until a callback takes them. */
    val pendingKeys = mutableMapOf<String, ActivityResult>()

    /** Ready results, parked under their key until a callback takes them. */
    val pendingResults = mutableMapOf<String, Any?>()

    /** Keys that were launched and await their result. */
    val launchedKeys = mutableSetOf<String>()

    /**
     * Does for a raw result what opcode 0 of [DispatchRunnable] does for a ready one, except that
     * a raw result is parked in [pendingKeys] and drops the ready one parked for the same key.
     */
    fun deliverResult(requestCode: Int, resultCode: Int, data: Intent) {
        val key = requestKeys[requestCode] ?: return
        val callback = callbacks[key]?.callback
        if (callback == null) {
            pendingResults.remove(key)
            pendingKeys[key] = ActivityResult(resultCode, data)
        } else if (launchedKeys.remove(key)) {
            callback.onResult(ActivityResult(resultCode, data))
        }
    }
}
