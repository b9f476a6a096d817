package camera

import android.hardware.camera2.CameraDevice

/**
 * Holds the caller's callback for the camera device's state.
 */
class CameraStateHolder(val callback: CameraDevice.StateCallback)
