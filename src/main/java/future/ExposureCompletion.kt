package future

import java.util.concurrent.CompletableFuture

/**
 * Completes with the exposure compensation index once the camera shows it.
 */
class ExposureCompletion : CompletableFuture<Int>()
