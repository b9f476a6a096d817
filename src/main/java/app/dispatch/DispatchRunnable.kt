/*
 * A single Runnable routes one deferred callback to a target chosen by an integer opcode. The
 * targets cover activity-result delivery and intent-sender failure, camera capture and exposure
 * updates, camera session and device errors, and Bluetooth GATT discovery and RSSI replies. The
 * class stores owner, an int argument, a payload and the opcode. run casts owner and payload to
 * the types the chosen branch expects, so a mismatched pairing throws ClassCastException. The GATT
 * and RSSI branches take their pending call out of shared state before settling it, so a later
 * callback finds nothing to complete.
 */
package app.dispatch

import android.app.Activity.RESULT_CANCELED
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattService
import android.content.Intent
import android.content.IntentSender
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraDevice
import calls.PendingCalls
import camera.CameraStateHolder
import camera.ExposureCaptureListener
import camera.ExposureController
import cameracallback.CaptureSequenceHolder
import channel.FailureFactory
import future.ExposureCompletion
import outcome.DiscoveryResult
import outcome.ReplyNull
import preconditions.StateChecks
import app.reply.GattCallbackHolder
import app.reply.RssiCallbackHolder
import resultdata.ActivityResultHolder
import shared.wrap

/**
 * Runs one deferred callback, chosen by [opcode], passing [arg] and [payload] on to [owner].
 */
class DispatchRunnable(
    val owner: Any,
    val arg: Int,
    val payload: Any,
    val opcode: Int,
) : Runnable {

    /**
     * This constructor takes payload before arg and only reorders them into the primary
     * constructor.
     */
    constructor(owner: Any, payload: Any, arg: Int, opcode: Int) : this(owner, arg, payload, opcode)

    /**
     * Any opcode outside 0 to 9 falls to the else branch.
     */
    override fun run() {
        when (opcode) {
            0 -> {
                val registry = owner as ResultRegistryImpl
                val result = (payload as ActivityResultHolder).result
                // arg is the request code; if no key is mapped to it, the result is dropped.
                val key = registry.requestKeys[arg]
                if (key != null) {
                    val callback = registry.callbacks[key]?.callback
                    // With no registered callback, the result is parked in pendingResults and the
                    // key leaves pendingKeys. Otherwise the callback fires only if the key could
                    // be removed from launchedKeys, so a second delivery for the same key is
                    // ignored.
                    if (callback == null) {
                        registry.pendingKeys.remove(key)
                        registry.pendingResults[key] = result
                    } else if (registry.launchedKeys.remove(key)) {
                        callback.onResult(result)
                    }
                }
            }
            1 -> {
                val registry = owner as ResultRegistryImpl
                val exception = payload as IntentSender.SendIntentException
                // A failed intent send becomes a RESULT_CANCELED result for request code arg, with
                // the exception attached as an extra on an Intent carrying the intent-sender
                // request action.
                registry.deliverResult(
                    arg, RESULT_CANCELED,
                    Intent()
                        .setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST")
                        .putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION", exception),
                )
            }
            2 -> (owner as capture.CaptureSink).onCaptured(arg, payload as capture.CaptureResultHolder)
            3 -> (owner as capture.CaptureSink).onFailed(arg, payload as capture.CaptureFailure)
            4 -> {
                val controller = owner as ExposureController
                val completion = payload as ExposureCompletion
                // When the controller is inactive, the exposure index is reset to 0 and the
                // completion fails instead of starting a new request.
                if (!controller.active) {
                    controller.cameraControl.setExposureIndex(0)
                    completion.completeExceptionally(shared.CameraNotActiveException("Camera is not active."))
                } else {
                    // Pending work is cancelled first because both checks below require the
                    // running completer and listener slots to be empty.
                    controller.cancelPending()
                    StateChecks.checkState(
                        "mRunningCompleter should be null when starting set a new exposure compensation value",
                        controller.runningCompleter == null,
                    )
                    StateChecks.checkState(
                        "mRunningCaptureResultListener should be null when starting set a new exposure compensation value",
                        controller.runningListener == null,
                    )
                    // The listener is built from arg and the completion, stored in both running
                    // slots and added to the session before the refresh.
                    val listener = ExposureCaptureListener(arg, completion)
                    controller.runningListener = listener
                    controller.runningCompleter = completion
                    val session = controller.session
                    session.addListener(listener)
                    session.refresh()
                }
            }
            5 -> {
                val holder = owner as CaptureSequenceHolder
                val session = payload as CameraCaptureSession
                // arg is passed through unchanged as the aborted sequence id.
                holder.callback.onCaptureSequenceAborted(session, arg)
            }
            6 -> {
                val holder = owner as CameraStateHolder
                val device = payload as CameraDevice
                // arg is passed through unchanged as the device error code.
                holder.callback.onError(device, arg)
            }
            7 -> {
                val holder = owner as channel.BluetoothCallbackHolder
                holder.sink.deliver(arg, payload)
            }
            8 -> (owner as channel.BluetoothCallbackSink).deliver(arg, payload)
            9 -> {
                val holder = owner as GattCallbackHolder
                val gatt = payload as BluetoothGatt

                val state = holder.state
                val address = gatt.device.address
                // Removing the pending result by device address means only the first discovery
                // callback for that address settles it.
                val result = state.pending.remove(address)
                if (result != null) {
                    // On success each service is recorded in state under the address, then the
                    // wrapped list completes the result. Any other status fails it with the status
                    // in the message.
                    if (arg == BluetoothGatt.GATT_SUCCESS) {
                        val services = gatt.services
                        for (service in services) {
                            state.addService(address, service)
                        }
                        val mapped = services.map { it.wrap() }
                        result.complete(DiscoveryResult(mapped))
                    } else {
                        PendingCalls.fail(
                            FailureFactory.create(IllegalStateException("Discover GATT failed with status: $arg")),
                            result,
                        )
                    }
                }
            }
            else -> {
                val holder = owner as RssiCallbackHolder
                val service = payload as BluetoothGattService

                val manager = holder.manager
                val pending = manager.pendingRssi
                if (pending != null) {
                    // pendingRssi is cleared before settling, so a repeated callback finds null
                    // and does nothing. Success completes with ReplyNull.
                    manager.pendingRssi = null
                    if (arg == BluetoothGatt.GATT_SUCCESS) {
                        PendingCalls.succeed(ReplyNull, pending)
                    } else {
                        PendingCalls.fail(
                            FailureFactory.create(IllegalStateException("Read rssi failed with status: $arg")),
                            pending,
                        )
                    }
                }
            }
        }
    }
}
