/*
 * Checks the Bluetooth cases of DispatchRunnable: callbacks forwarded to a BluetoothCallbackSink,
 * GATT service discovery finished through a GattCallbackHolder, and a remote RSSI read finished
 * through an RssiCallbackHolder. Discovery tests build a Robolectric shadow GATT for one fixed
 * address with one primary service and register a pending call under that address before
 * dispatching. Failures are read back through failureOf, which unwraps the ChannelException the
 * call was failed with and returns its code and message.
 */
package app.dispatch

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattService
import app.reply.GattCallbackHolder
import app.reply.RssiCallbackHolder
import channel.BluetoothCallbackHolder
import channel.BluetoothCallbackSink
import channel.ChannelException
import java.util.UUID
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CompletionException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothGatt
import outcome.DiscoveryResult
import outcome.ReplyNull

@RunWith(RobolectricTestRunner::class)
class BluetoothDispatchTest {
    private val address = "00:11:22:33:44:55"
    private val serviceUuid = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb")
    private val service = BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY)

    /**
     * discoverServices runs before the GATT is returned so that its services list already holds
     * the added service when the dispatcher reads it.
     */
    private fun discoveredGatt(): BluetoothGatt {
        val gatt = ShadowBluetoothGatt.newInstance(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address))
        shadowOf(gatt).addDiscoverableService(service)
        gatt.discoverServices()
        return gatt
    }

    /** The ChannelException's code and message that [call] failed with. */
    private fun failureOf(call: CompletableFuture<Any?>): List<String> {
        // getNow on an exceptionally completed future throws CompletionException wrapping the
        // error. The cast then requires that error to be a ChannelException and throws
        // ClassCastException for any other type.
        val error = assertThrows(CompletionException::class.java) { call.getNow(null) }.cause as ChannelException
        return listOf(error.code, error.message)
    }

    @Test
    fun bluetoothCallbacksReachTheirSink() {
        val received = mutableListOf<Pair<Int, Any>>()
        val sink = object : BluetoothCallbackSink {
            override fun deliver(code: Int, value: Any) {
                received.add(code to value)
            }
        }
        // Opcode 7 takes the sink from a holder and opcode 8 takes the sink itself. Both pass the
        // code and value through unchanged, in call order.
        DispatchRunnable(BluetoothCallbackHolder(sink), 1, "on", 7).run()
        DispatchRunnable(sink, 2, "off", 8).run()
        assertEquals(listOf(1 to "on", 2 to "off"), received)
    }

    @Test
    fun discoveryRecordsServicesAndCompletesOnce() {
        val holder = GattCallbackHolder()
        val call = CompletableFuture<Any?>()
        holder.state.pending[address] = call
        val gatt = discoveredGatt()
        DispatchRunnable(holder, BluetoothGatt.GATT_SUCCESS, gatt, 9).run()
        // A repeated dispatch must not add the service a second time, so the stored list stays one
        // long, and the call keeps its first DiscoveryResult.
        DispatchRunnable(holder, BluetoothGatt.GATT_SUCCESS, gatt, 9).run()
        assertEquals(listOf(service), holder.state.services[address])
        // Each found service appears as its UUID text, as wrap produces it.
        assertEquals(listOf(serviceUuid.toString()), (call.getNow(null) as DiscoveryResult).services)
    }

    @Test
    fun failedDiscoveryFailsTheCall() {
        val holder = GattCallbackHolder()
        val call = CompletableFuture<Any?>()
        holder.state.pending[address] = call
        // A status other than GATT_SUCCESS fails the call with IllegalStateException's simple name
        // as code and a message that holds the status. No services are recorded for the address.
        DispatchRunnable(holder, BluetoothGatt.GATT_FAILURE, discoveredGatt(), 9).run()
        assertEquals(
            listOf("IllegalStateException", "Discover GATT failed with status: ${BluetoothGatt.GATT_FAILURE}"),
            failureOf(call),
        )
        assertNull(holder.state.services[address])
    }

    @Test
    fun rssiReadClearsSlotThenFinishesCall() {
        val holder = RssiCallbackHolder()
        val read = CompletableFuture<Any?>()
        holder.manager.pendingRssi = read
        // A successful read completes the pending future with ReplyNull and sets the slot back to
        // null.
        DispatchRunnable(holder, BluetoothGatt.GATT_SUCCESS, service, 10).run()
        assertNull(holder.manager.pendingRssi)
        assertSame(ReplyNull, read.getNow(null))

        val failed = CompletableFuture<Any?>()
        holder.manager.pendingRssi = failed
        // Status 133 fails the read with IllegalStateException and that status in the message, and
        // it also clears the slot.
        DispatchRunnable(holder, 133, service, -1).run()
        assertNull(holder.manager.pendingRssi)
        assertEquals(listOf("IllegalStateException", "Read rssi failed with status: 133"), failureOf(failed))

        // With no read pending, the callback does nothing.
        DispatchRunnable(holder, BluetoothGatt.GATT_SUCCESS, service, 10).run()
        assertNull(holder.manager.pendingRssi)
    }
}
