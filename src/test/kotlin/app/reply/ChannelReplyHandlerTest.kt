/*
 * Checks how ChannelReplyHandler turns a channel's reply into a Result for its callback, using one
 * kind from each error family. Kinds 0 to 12 report failures as ReplyError and the rest as
 * ChannelException. Both errors carry the same code, message and details, so the tests compare
 * fields and expect the type by family. outcome requires the callback to be called exactly once
 * per reply.
 */
package app.reply

import channel.ChannelException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test

class ChannelReplyHandlerTest {
    // One kind from each family: 0 to 12, 13 to 28, and the kinds outside both.
    private val kinds = listOf(0, 13, -1)

    private fun outcome(kind: Int, reply: Any?): Result<Unit> {
        val outcomes = mutableListOf<Result<Unit>>()
        // The channel name "sync" is what appears in the unreachable-channel message.
        ChannelReplyHandler({ outcomes.add(it) }, "sync", kind).onReply(reply)
        return outcomes.single()
    }

    /** The error's type, code, message and details. */
    private fun fields(error: Throwable?): List<Any?> = when (error) {
        is ReplyError -> listOf("ReplyError", error.code, error.message, error.details)
        is ChannelException -> listOf("ChannelException", error.code, error.message, error.details)
        else -> listOf(error)
    }

    private fun family(kind: Int) = if (kind in 0..12) "ReplyError" else "ChannelException"

    @Test
    fun listsOfAtMostOneElementAreSuccess() {
        for (kind in kinds) {
            assertTrue(outcome(kind, emptyList<Any>()).isSuccess)
            assertTrue(outcome(kind, listOf("ignored")).isSuccess)
        }
    }

    @Test
    fun longerListIsTheFamilysError() {
        // A three-element list becomes code, message and details, in that order.
        for (kind in kinds) {
            assertEquals(
                listOf(family(kind), "denied", "Not allowed.", "details"),
                fields(outcome(kind, listOf("denied", "Not allowed.", "details")).exceptionOrNull()),
            )
        }
    }

    @Test
    fun replyThatIsNoListMeansUnreachableChannel() {
        // A reply that is not a list, null included, counts as an unreachable channel, with an
        // empty string as details.
        for (kind in kinds) {
            for (reply in listOf("not a list", null)) {
                assertEquals(
                    listOf(family(kind), "channel-error", "Unable to establish connection on channel: 'sync'.", ""),
                    fields(outcome(kind, reply).exceptionOrNull()),
                )
            }
        }
    }

    @Test
    fun errorListWithoutStringCodeThrowsAndSkipsCallback() {
        for (kind in kinds) {
            val handler = ChannelReplyHandler({ fail("callback called for kind $kind") }, "sync", kind)
            // A non-String first element makes the handler throw ClassCastException before it
            // calls back, so the callback's fail is never reached.
            assertThrows(ClassCastException::class.java) { handler.onReply(listOf(7, "message", null)) }
        }
    }
}
