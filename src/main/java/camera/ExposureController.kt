package camera

import future.ExposureCompletion
import java.util.concurrent.CancellationException

/**
 * Sets the camera's exposure compensation index: whether the camera is active, where the index is
 * held, the session that shows it, and the one request that is running.
 */
class ExposureController(val cameraControl: CameraControl, val session: CameraSession) {
    var active = false
    var runningListener: ExposureCaptureListener? = null
    var runningCompleter: ExposureCompletion? = null

    /**
     * A newer request cancels the running one: its completion fails, its listener leaves the
     * session, and both slots are cleared.
     */
    fun cancelPending() {
        runningCompleter?.completeExceptionally(
            CancellationException("Cancelled by a newer exposure compensation request."))
        runningCompleter = null
        runningListener?.let { session.removeListener(it) }
        runningListener = null
    }
}
