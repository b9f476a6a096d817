/*
 * Checks how activity results reach a ResultRegistryImpl through DispatchRunnable: a ready result
 * under last argument 0 and a failed launch under 1. Each test gets a fresh registry that maps
 * request code 7 to key "pick". launchWithCallback registers a callback that records into results
 * and marks the key launched. Tests that skip it instead check what is parked in pendingResults
 * and pendingKeys.
 */
package app.dispatch

import android.app.Activity.RESULT_CANCELED
import android.content.Intent
import android.content.IntentSender
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import resultdata.ActivityResultHolder

@RunWith(RobolectricTestRunner::class)
class ActivityResultDispatchTest {
    private val results = mutableListOf<Any?>()
    private val registry = ResultRegistryImpl().apply { requestKeys[7] = "pick" }

    /**
     * Both steps are needed for delivery: a registered callback whose key is not in launchedKeys
     * gets nothing, as deliverResult shows for raw results.
     */
    private fun launchWithCallback() {
        registry.callbacks["pick"] = CallbackRegistration { results.add(it) }
        registry.launchedKeys.add("pick")
    }

    @Test
    fun readyResultReachesLaunchedCallbackOnce() {
        launchWithCallback()
        DispatchRunnable(registry, 7, ActivityResultHolder("photo"), 0).run()
        // The first run takes "pick" out of launchedKeys, so the second run finds nothing launched
        // and results keeps a single entry.
        DispatchRunnable(registry, 7, ActivityResultHolder("photo"), 0).run()
        assertEquals(listOf("photo"), results)
    }

    @Test
    fun readyResultWithoutCallbackIsParkedAndDropsRawOne() {
        // A raw result parked earlier, which parking the ready one must remove.
        registry.pendingKeys["pick"] = ActivityResult(RESULT_CANCELED, null)
        DispatchRunnable(registry, 7, ActivityResultHolder("photo"), 0).run()
        assertEquals(mapOf("pick" to "photo"), registry.pendingResults)
        assertTrue(registry.pendingKeys.isEmpty())
    }

    @Test
    fun unknownRequestCodeChangesNothing() {
        launchWithCallback()
        // Code 8 has no key in requestKeys, so neither case touches the registry. The
        // failed-launch case takes its arguments in a different order: the exception first, then
        // the request code.
        DispatchRunnable(registry, 8, ActivityResultHolder("photo"), 0).run()
        DispatchRunnable(registry, IntentSender.SendIntentException("no sender"), 8, 1).run()
        assertTrue(results.isEmpty())
        assertEquals(setOf("pick"), registry.launchedKeys)
        assertTrue(registry.pendingResults.isEmpty() && registry.pendingKeys.isEmpty())
    }

    @Test
    fun failedLaunchReachesCallbackAsCancelled() {
        launchWithCallback()
        val exception = IntentSender.SendIntentException("no sender")
        DispatchRunnable(registry, 7, exception, 1).run()
        // A failed launch arrives as a cancelled ActivityResult whose Intent carries the
        // intent-sender request action and, as a serializable extra, the very exception instance
        // that was dispatched.
        val result = results.single() as ActivityResult
        assertEquals(RESULT_CANCELED, result.resultCode)
        assertEquals("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST", result.data!!.action)
        assertSame(
            exception,
            result.data.getSerializableExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION"),
        )
    }

    @Test
    fun failedLaunchWithoutCallbackIsParkedAndDropsReadyOne() {
        registry.pendingResults["pick"] = "photo"
        DispatchRunnable(registry, 7, IntentSender.SendIntentException("no sender"), 1).run()
        assertNull(registry.pendingResults["pick"])
        assertEquals(RESULT_CANCELED, registry.pendingKeys.getValue("pick").resultCode)
    }
}
