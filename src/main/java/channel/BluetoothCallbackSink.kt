package channel

/**
 * Receives a Bluetooth callback: its code and its value.
 */
interface BluetoothCallbackSink {
    fun deliver(code: Int, value: Any)
}
