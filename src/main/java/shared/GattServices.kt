package shared

import android.bluetooth.BluetoothGattService

/** The service as a plain value: its UUID as text. */
fun BluetoothGattService.wrap(): String = uuid.toString()
