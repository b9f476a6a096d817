package channel

/**
 * Holds the sink that Bluetooth callbacks reach.
 */
class BluetoothCallbackHolder(val sink: BluetoothCallbackSink)
