package app.reply

import android.bluetooth.BluetoothGattService
import java.util.concurrent.CompletableFuture

/**
 * The pending service discoveries, and the services found, by device address.
 */
class GattState {
    val pending = mutableMapOf<String, CompletableFuture<Any?>>()
    val services = mutableMapOf<String, MutableList<BluetoothGattService>>()

    fun addService(address: String, service: BluetoothGattService) {
        services.getOrPut(address) { mutableListOf() }.add(service)
    }
}
