/*
 * Runs three pieces and prints what comes back: channel replies of kind 0, a ready activity result
 * routed by request code, and GATT discovery on a Robolectric shadow device. Each part sets up the
 * state its dispatch needs before calling it, in the same way the tests do.
 */
package example

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattService
import app.dispatch.CallbackRegistration
import app.dispatch.DispatchRunnable
import app.dispatch.ResultRegistryImpl
import app.reply.ChannelReplyHandler
import app.reply.GattCallbackHolder
import java.util.UUID
import java.util.concurrent.CompletableFuture
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothGatt
import outcome.DiscoveryResult
import resultdata.ActivityResultHolder

/**
 * A caller's part: gives the library's classes input and prints what comes back.
 */
@RunWith(RobolectricTestRunner::class)
class Example {

    @Test
    fun run() {
        val handler = ChannelReplyHandler({ println("reply -> $it") }, "sync", 0)
        // A one-element list is a success. The next reply is a three-element error, and the last
        // is an unreachable channel.
        handler.onReply(listOf(null))
        handler.onReply(listOf("denied", "Not allowed.", null))
        handler.onReply("no list")

        val registry = ResultRegistryImpl()
        registry.requestKeys[7] = "pick"
        registry.callbacks["pick"] = CallbackRegistration { println("activity result -> $it") }
        // Key "pick" must be both registered and marked launched for the result to reach the
        // callback.
        registry.launchedKeys.add("pick")
        DispatchRunnable(registry, 7, ActivityResultHolder("photo.jpg"), 0).run()

        val address = "00:11:22:33:44:55"
        val gatt = ShadowBluetoothGatt.newInstance(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address))
        shadowOf(gatt).addDiscoverableService(
            BluetoothGattService(UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb"), 0))
        // Discovery runs on the shadow first so that its services are in place, and the call
        // pending under the address is what opcode 9 completes.
        gatt.discoverServices()
        val holder = GattCallbackHolder()
        val discovery = CompletableFuture<Any?>()
        holder.state.pending[address] = discovery
        DispatchRunnable(holder, BluetoothGatt.GATT_SUCCESS, gatt, 9).run()
        // getNow does not wait. The dispatch above has already completed the call, so this prints
        // the service's UUID text.
        println("discovered services -> ${(discovery.getNow(null) as DiscoveryResult).services}")
    }
}
