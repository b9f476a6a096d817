package capture

import android.hardware.camera2.CaptureResult

/**
 * Holds the result of one capture request.
 */
class CaptureResultHolder(val result: CaptureResult)
