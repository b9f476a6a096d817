package camera

import android.hardware.camera2.CaptureResult
import future.ExposureCompletion

/**
 * Waits for the capture result that shows [targetIndex] as the exposure compensation index.
 */
class ExposureCaptureListener(private val targetIndex: Int, private val completion: ExposureCompletion) {

    /**
     * On a match, completes [completion] with the index and returns true: the session is done
     * with this listener.
     */
    fun onCaptureResult(result: CaptureResult): Boolean {
        if (result.get(CaptureResult.CONTROL_AE_EXPOSURE_COMPENSATION) != targetIndex) {
            return false
        }
        completion.complete(targetIndex)
        return true
    }
}
