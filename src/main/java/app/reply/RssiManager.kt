package app.reply

import java.util.concurrent.CompletableFuture

/**
 * Holds the one pending remote RSSI read, or null when none is pending.
 */
class RssiManager {
    var pendingRssi: CompletableFuture<Any?>? = null
}
