package app.dispatch

/**
 * What is registered under a key: the callback for its result, or null while none is.
 */
class CallbackRegistration(val callback: ActivityResultCallback?)
