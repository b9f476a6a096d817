package app.reply

/**
 * Holds the state of GATT service discovery that the dispatcher's discovery callback finishes.
 */
class GattCallbackHolder {
    val state = GattState()
}
