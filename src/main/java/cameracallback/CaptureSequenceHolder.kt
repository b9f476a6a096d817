package cameracallback

import android.hardware.camera2.CameraCaptureSession

/**
 * Holds the caller's callback for a capture session's sequences.
 */
class CaptureSequenceHolder(val callback: CameraCaptureSession.CaptureCallback)
