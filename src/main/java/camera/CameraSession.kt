package camera

/**
 * The camera's capture session, handed in by the library's caller.
 */
interface CameraSession {
    /** [listener] gets the capture results from now on, until it says that it is done. */
    fun addListener(listener: ExposureCaptureListener)

    fun removeListener(listener: ExposureCaptureListener)

    /** Sends a new request with the control's current settings. */
    fun refresh()
}
