package app.reply

/**
 * Holds the manager whose pending RSSI read the dispatcher's RSSI callback finishes.
 */
class RssiCallbackHolder {
    val manager = RssiManager()
}
