/*
 * Checks the camera cases of DispatchRunnable: capture results and failures forwarded to a
 * CaptureSink, exposure compensation requests run through an ExposureController, and aborted
 * sequences and device errors forwarded to the caller's camera2 callbacks. The controller shares
 * one CameraControl with a StubCameraSession, whose refresh reports the control's current index to
 * each listener. setExposure dispatches with opcode 4 and returns the completion that the
 * controller finishes or fails. The camera objects in the last test are bare Robolectric shadow
 * instances, compared only by identity.
 */
package app.dispatch

import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.impl.CameraCaptureSessionImpl
import android.hardware.camera2.impl.CameraDeviceImpl
import camera.CameraControl
import camera.CameraStateHolder
import camera.ExposureController
import camera.StubCameraSession
import cameracallback.CaptureSequenceHolder
import capture.CaptureFailure
import capture.CaptureResultHolder
import capture.CaptureSink
import future.ExposureCompletion
import java.util.concurrent.CancellationException
import java.util.concurrent.CompletionException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.TotalCaptureResultBuilder
import shared.CameraNotActiveException

@RunWith(RobolectricTestRunner::class)
class CameraDispatchTest {
    private val control = CameraControl()
    private val controller = ExposureController(control, StubCameraSession(control))

    /**
     * Each call makes a fresh completion, so a test can keep an older request's completion while
     * it starts a newer one.
     */
    private fun setExposure(index: Int): ExposureCompletion {
        val completion = ExposureCompletion()
        DispatchRunnable(controller, index, completion, 4).run()
        return completion
    }

    @Test
    fun captureResultAndFailureReachSink() {
        val received = mutableListOf<Pair<Int, Any>>()
        val sink = object : CaptureSink {
            override fun onCaptured(requestId: Int, result: CaptureResultHolder) {
                received.add(requestId to result)
            }

            override fun onFailed(requestId: Int, failure: CaptureFailure) {
                received.add(requestId to failure)
            }
        }
        val result = CaptureResultHolder(TotalCaptureResultBuilder.newBuilder().build())
        val failure = CaptureFailure(android.hardware.camera2.CaptureFailure.REASON_FLUSHED)
        // Opcode 2 hands on a result holder and opcode 3 a failure, each with its request id, in
        // call order.
        DispatchRunnable(sink, 1, result, 2).run()
        DispatchRunnable(sink, 2, failure, 3).run()
        assertEquals(listOf(1 to result, 2 to failure), received)
    }

    @Test
    fun newerExposureRequestFailsRunningOneAndCompletes() {
        // The controller starts inactive, so this test must switch it on before requesting.
        controller.active = true
        control.setExposureIndex(1)
        // With the control at 1, the stub's capture shows 1 rather than 3, so the listener does
        // not match and the request stays running.
        val running = setExposure(3)
        assertFalse(running.isDone)
        // Moving the control to 5 first lets the stub's capture show 5, so the newer request
        // matches at once. The running request must be failed with a CancellationException, as
        // cancelPending does.
        control.setExposureIndex(5)
        val newer = setExposure(5)
        assertTrue(running.isCompletedExceptionally)
        // getNow rethrows a CancellationException directly rather than wrapping it in
        // CompletionException.
        assertThrows(CancellationException::class.java) { running.getNow(null) }
        assertEquals(5, newer.getNow(null))
    }

    @Test
    fun inactiveCameraResetsIndexAndFails() {
        // active is still false here, so the request must reset the control's index to 0 and fail
        // at once instead of waiting for a capture.
        control.setExposureIndex(4)
        val completion = setExposure(4)
        assertEquals(0, control.exposureIndex)
        // Unlike the cancellation above, this failure arrives wrapped in CompletionException.
        val failure = assertThrows(CompletionException::class.java) { completion.getNow(null) }
        assertTrue(failure.cause is CameraNotActiveException)
    }

    @Test
    fun abortedSequenceAndDeviceErrorReachCallers() {
        val received = mutableListOf<Pair<Any, Int>>()
        val captureCallback = object : CameraCaptureSession.CaptureCallback() {
            override fun onCaptureSequenceAborted(session: CameraCaptureSession, sequenceId: Int) {
                received.add(session to sequenceId)
            }
        }
        val stateCallback = object : CameraDevice.StateCallback() {
            override fun onOpened(camera: CameraDevice) {}

            override fun onDisconnected(camera: CameraDevice) {}

            override fun onError(camera: CameraDevice, error: Int) {
                received.add(camera to error)
            }
        }
        val session = Shadow.newInstanceOf(CameraCaptureSessionImpl::class.java)
        val device = Shadow.newInstanceOf(CameraDeviceImpl::class.java)
        // Opcode 5 passes the session and sequence id to the holder's capture callback, and opcode
        // 6 passes the device and error code to its state callback.
        DispatchRunnable(CaptureSequenceHolder(captureCallback), 11, session, 5).run()
        DispatchRunnable(CameraStateHolder(stateCallback), CameraDevice.StateCallback.ERROR_CAMERA_DEVICE, device, 6)
            .run()
        assertEquals(listOf(session to 11, device to CameraDevice.StateCallback.ERROR_CAMERA_DEVICE), received)
    }
}
