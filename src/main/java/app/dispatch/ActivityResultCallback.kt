package app.dispatch

/**
 * Receives the result of an activity launched under a registered key.
 */
fun interface ActivityResultCallback {
    fun onResult(result: Any?)
}
