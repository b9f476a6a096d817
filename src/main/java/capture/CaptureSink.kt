package capture

/**
 * Receives the outcome of a capture request: its result, or its failure.
 */
interface CaptureSink {
    fun onCaptured(requestId: Int, result: CaptureResultHolder)

    fun onFailed(requestId: Int, failure: CaptureFailure)
}
