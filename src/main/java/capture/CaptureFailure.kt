package capture

/**
 * The reason why one capture request failed.
 */
class CaptureFailure(val reason: Int)
