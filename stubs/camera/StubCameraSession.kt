// Stand-in for the camera device, which can't be had here: a capture session whose requests
// produce one capture result each, built with Robolectric's TotalCaptureResultBuilder, whose
// exposure compensation index is the one that the CameraControl holds.
package camera

import android.hardware.camera2.CaptureResult
import org.robolectric.shadows.TotalCaptureResultBuilder

class StubCameraSession(private val control: CameraControl) : CameraSession {
    private val listeners = mutableListOf<ExposureCaptureListener>()

    override fun addListener(listener: ExposureCaptureListener) {
        listeners.add(listener)
    }

    override fun removeListener(listener: ExposureCaptureListener) {
        listeners.remove(listener)
    }

    /** Captures once with the control's current index; a listener that is done is dropped. */
    override fun refresh() {
        val result = TotalCaptureResultBuilder.newBuilder()
            .set(CaptureResult.CONTROL_AE_EXPOSURE_COMPENSATION, control.exposureIndex)
            .build()
        listeners.removeAll { it.onCaptureResult(result) }
    }
}
