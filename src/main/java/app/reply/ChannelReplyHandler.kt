/*
 * Turns one reply from a channel into a Result<Unit> and passes it to the callback given to the
 * constructor. onReply is the only entry point. It first picks a branch by the integer kind fixed
 * at construction, then sorts the reply by its type and size. Every branch uses the same three-way
 * test, so kind only changes which error type a failure carries: values 0 through 12 build
 * ReplyError and get the connection error from ErrorFactory, while 13 through 28 and every other
 * value build ChannelException directly. The handler keeps no state beyond its three constructor
 * values, so each reply is handled on its own and the callback fires once for each onReply call
 * that completes.
 */
package app.reply

import messaging.ReplyListener
import errors.ErrorFactory
import channel.ChannelException

/**
 * A reply handler that processes the reply from a channel and
 * passes the outcome to the callback.
 *
 * A list reply with more than one element carries an error as
 * (code, message, details); a shorter list means success; any
 * other reply means the channel could not be reached.
 */
class ChannelReplyHandler(
  val callback: (Result<Unit>) -> Unit,
  val channelName: String,
  val kind: Int
) : ReplyListener {

  /**
   * The reply is typed Any?, so a null reply fails the List check and goes to the connection-error
   * branch, as does a map, a string or a number.
   */
  override fun onReply(reply: Any?) {
    // kind is only compared against literal values, so a negative kind or one above 28 falls to
    // the final else branch, which behaves like kinds 13 through 28.
    when (kind) {
      // Kind 0 shows the pattern used through kind 12. An empty list or listOf(null) has size at
      // most 1 and succeeds, while listOf("E1", "bad input", null) fails with a ReplyError
      // carrying those three values.
      0 -> {
        when {
          // Size is tested before the failure case, so a one-element list counts as success
          // whatever that element holds; swapping the two cases would send such a list into the
          // indexing branch.
          reply is List<*> && reply.size <= 1 -> {
            callback(Result.success(Unit))
          }
          // Reached only for lists of two or more elements. reply[2] is read, so this branch
          // expects at least three elements, and the as-String casts need the first two elements
          // to be strings while the third may be null.
          reply is List<*> -> {
            callback(Result.failure(
                ReplyError(reply[0] as String, reply[1] as String, reply[2] as String?)))
          }
          else -> {
            // The failure is built by ErrorFactory from channelName alone; the reply itself is not
            // passed on.
            callback(Result.failure(ErrorFactory.createConnectionError(channelName)))
          }
        }
      }
      // Kinds 1 to 12 repeat kind 0 line for line, so a change to the reply format has to be made
      // in each of these branches and in the ChannelException branches below.
      1 -> {
        when {
          reply is List<*> && reply.size <= 1 -> {
            callback(Result.success(Unit))
          }
          reply is List<*> -> {
            callback(Result.failure(
                ReplyError(reply[0] as String, reply[1] as String, reply[2] as String?)))
          }
          else -> {
            callback(Result.failure(ErrorFactory.createConnectionError(channelName)))
          }
        }
      }
      2 -> {
        when {
          reply is List<*> && reply.size <= 1 -> {
            callback(Result.success(Unit))
          }
          // If a cast here throws, the exception leaves onReply before callback runs, so the
          // callback gets no Result for that reply.
          reply is List<*> -> {
            callback(Result.failure(
                ReplyError(reply[0] as String, reply[1] as String, reply[2] as String?)))
          }
          else -> {
            callback(Result.failure(ErrorFactory.createConnectionError(channelName)))
          }
        }
      }
      3 -> {
        when {
          reply is List<*> && reply.size <= 1 -> {
            callback(Result.success(Unit))
          }
          reply is List<*> -> {
            callback(Result.failure(
                ReplyError(reply[0] as String, reply[1] as String, reply[2] as String?)))
          }
          else -> {
            callback(Result.failure(ErrorFactory.createConnectionError(channelName)))
          }
        }
      }
      4 -> {
        when {
          reply is List<*> && reply.size <= 1 -> {
            callback(Result.success(Unit))
          }
          // With kind 4, a reply of listOf("A", "B", "C", "D") still fails with ReplyError("A",
          // "B", "C"); elements past index 2 are ignored.
          reply is List<*> -> {
            callback(Result.failure(
                ReplyError(reply[0] as String, reply[1] as String, reply[2] as String?)))
          }
          else -> {
            callback(Result.failure(ErrorFactory.createConnectionError(channelName)))
          }
        }
      }
      5 -> {
        when {
          reply is List<*> && reply.size <= 1 -> {
            callback(Result.success(Unit))
          }
          reply is List<*> -> {
            callback(Result.failure(
                ReplyError(reply[0] as String, reply[1] as String, reply[2] as String?)))
          }
          else -> {
            callback(Result.failure(ErrorFactory.createConnectionError(channelName)))
          }
        }
      }
      6 -> {
        when {
          reply is List<*> && reply.size <= 1 -> {
            callback(Result.success(Unit))
          }
          reply is List<*> -> {
            callback(Result.failure(
                ReplyError(reply[0] as String, reply[1] as String, reply[2] as String?)))
          }
          else -> {
            // With kind 6, a reply that is the String "ok" is not a List, so the callback gets the
            // connection error rather than success.
            callback(Result.failure(ErrorFactory.createConnectionError(channelName)))
          }
        }
      }
      7 -> {
        when {
          reply is List<*> && reply.size <= 1 -> {
            callback(Result.success(Unit))
          }
          reply is List<*> -> {
            callback(Result.failure(
                ReplyError(reply[0] as String, reply[1] as String, reply[2] as String?)))
          }
          else -> {
            callback(Result.failure(ErrorFactory.createConnectionError(channelName)))
          }
        }
      }
      8 -> {
        when {
          reply is List<*> && reply.size <= 1 -> {
            callback(Result.success(Unit))
          }
          reply is List<*> -> {
            callback(Result.failure(
                ReplyError(reply[0] as String, reply[1] as String, reply[2] as String?)))
          }
          else -> {
            callback(Result.failure(ErrorFactory.createConnectionError(channelName)))
          }
        }
      }
      9 -> {
        when {
          reply is List<*> && reply.size <= 1 -> {
            // A List of any element type passes this check, since List<*> ignores the type
            // argument; only the later casts look at element types.
            callback(Result.success(Unit))
          }
          reply is List<*> -> {
            callback(Result.failure(
                ReplyError(reply[0] as String, reply[1] as String, reply[2] as String?)))
          }
          else -> {
            callback(Result.failure(ErrorFactory.createConnectionError(channelName)))
          }
        }
      }
      10 -> {
        when {
          reply is List<*> && reply.size <= 1 -> {
            callback(Result.success(Unit))
          }
          reply is List<*> -> {
            callback(Result.failure(
                ReplyError(reply[0] as String, reply[1] as String, reply[2] as String?)))
          }
          else -> {
            callback(Result.failure(ErrorFactory.createConnectionError(channelName)))
          }
        }
      }
      11 -> {
        when {
          reply is List<*> && reply.size <= 1 -> {
            callback(Result.success(Unit))
          }
          reply is List<*> -> {
            callback(Result.failure(
                ReplyError(reply[0] as String, reply[1] as String, reply[2] as String?)))
          }
          else -> {
            callback(Result.failure(ErrorFactory.createConnectionError(channelName)))
          }
        }
      }
      12 -> {
        when {
          reply is List<*> && reply.size <= 1 -> {
            callback(Result.success(Unit))
          }
          reply is List<*> -> {
            callback(Result.failure(
                ReplyError(reply[0] as String, reply[1] as String, reply[2] as String?)))
          }
          else -> {
            // Kind 12 is the last value whose connection failure comes from ErrorFactory; from
            // kind 13 on, the failure is built inline.
            callback(Result.failure(ErrorFactory.createConnectionError(channelName)))
          }
        }
      }
      // From kind 13 on, a failed list reply becomes a ChannelException with the same three values
      // in the same order, so callers get a different failure type depending only on kind.
      13 -> {
        when {
          reply is List<*> && reply.size <= 1 -> {
            callback(Result.success(Unit))
          }
          reply is List<*> -> {
            callback(Result.failure(
                ChannelException(reply[0] as String, reply[1] as String, reply[2] as String?)))
          }
          else -> {
            // The reply holds no code, message or details here, so the code is the literal
            // "channel-error" and details is empty. For channelName "alerts" the message reads
            // Unable to establish connection on channel: 'alerts'.
            callback(Result.failure(ChannelException("channel-error",
                "Unable to establish connection on channel: '$channelName'.", "")))
          }
        }
      }
      14 -> {
        when {
          reply is List<*> && reply.size <= 1 -> {
            callback(Result.success(Unit))
          }
          reply is List<*> -> {
            // For kind 14 and the reply listOf("403", "denied", null), the failure is
            // ChannelException("403", "denied", null); the String? cast allows the null third
            // element.
            callback(Result.failure(
                ChannelException(reply[0] as String, reply[1] as String, reply[2] as String?)))
          }
          else -> {
            callback(Result.failure(ChannelException("channel-error",
                "Unable to establish connection on channel: '$channelName'.", "")))
          }
        }
      }
      // Kinds 15 through 28 match kind 13 exactly, so for any given reply they give the same
      // outcome as the final else branch.
      15 -> {
        when {
          reply is List<*> && reply.size <= 1 -> {
            callback(Result.success(Unit))
          }
          reply is List<*> -> {
            callback(Result.failure(
                ChannelException(reply[0] as String, reply[1] as String, reply[2] as String?)))
          }
          else -> {
            callback(Result.failure(ChannelException("channel-error",
                "Unable to establish connection on channel: '$channelName'.", "")))
          }
        }
      }
      16 -> {
        when {
          reply is List<*> && reply.size <= 1 -> {
            callback(Result.success(Unit))
          }
          reply is List<*> -> {
            callback(Result.failure(
                ChannelException(reply[0] as String, reply[1] as String, reply[2] as String?)))
          }
          else -> {
            callback(Result.failure(ChannelException("channel-error",
                "Unable to establish connection on channel: '$channelName'.", "")))
          }
        }
      }
      17 -> {
        when {
          reply is List<*> && reply.size <= 1 -> {
            callback(Result.success(Unit))
          }
          reply is List<*> -> {
            callback(Result.failure(
                ChannelException(reply[0] as String, reply[1] as String, reply[2] as String?)))
          }
          else -> {
            callback(Result.failure(ChannelException("channel-error",
                "Unable to establish connection on channel: '$channelName'.", "")))
          }
        }
      }
      18 -> {
        when {
          // As in every branch, a list of zero or one element succeeds with Unit; nothing from the
          // reply reaches the callback on success.
          reply is List<*> && reply.size <= 1 -> {
            callback(Result.success(Unit))
          }
          reply is List<*> -> {
            callback(Result.failure(
                ChannelException(reply[0] as String, reply[1] as String, reply[2] as String?)))
          }
          else -> {
            callback(Result.failure(ChannelException("channel-error",
                "Unable to establish connection on channel: '$channelName'.", "")))
          }
        }
      }
      19 -> {
        when {
          reply is List<*> && reply.size <= 1 -> {
            callback(Result.success(Unit))
          }
          reply is List<*> -> {
            callback(Result.failure(
                ChannelException(reply[0] as String, reply[1] as String, reply[2] as String?)))
          }
          else -> {
            callback(Result.failure(ChannelException("channel-error",
                "Unable to establish connection on channel: '$channelName'.", "")))
          }
        }
      }
      20 -> {
        when {
          reply is List<*> && reply.size <= 1 -> {
            callback(Result.success(Unit))
          }
          reply is List<*> -> {
            callback(Result.failure(
                ChannelException(reply[0] as String, reply[1] as String, reply[2] as String?)))
          }
          else -> {
            // channelName is placed into the message in single quotes as given, without trimming
            // or escaping.
            callback(Result.failure(ChannelException("channel-error",
                "Unable to establish connection on channel: '$channelName'.", "")))
          }
        }
      }
      21 -> {
        when {
          reply is List<*> && reply.size <= 1 -> {
            callback(Result.success(Unit))
          }
          reply is List<*> -> {
            callback(Result.failure(
                ChannelException(reply[0] as String, reply[1] as String, reply[2] as String?)))
          }
          else -> {
            callback(Result.failure(ChannelException("channel-error",
                "Unable to establish connection on channel: '$channelName'.", "")))
          }
        }
      }
      22 -> {
        when {
          reply is List<*> && reply.size <= 1 -> {
            callback(Result.success(Unit))
          }
          reply is List<*> -> {
            callback(Result.failure(
                ChannelException(reply[0] as String, reply[1] as String, reply[2] as String?)))
          }
          else -> {
            callback(Result.failure(ChannelException("channel-error",
                "Unable to establish connection on channel: '$channelName'.", "")))
          }
        }
      }
      23 -> {
        when {
          reply is List<*> && reply.size <= 1 -> {
            callback(Result.success(Unit))
          }
          reply is List<*> -> {
            callback(Result.failure(
                ChannelException(reply[0] as String, reply[1] as String, reply[2] as String?)))
          }
          else -> {
            callback(Result.failure(ChannelException("channel-error",
                "Unable to establish connection on channel: '$channelName'.", "")))
          }
        }
      }
      // Adding a new kind value needs no new branch unless it must differ, since unmatched values
      // already take the ChannelException behaviour.
      24 -> {
        when {
          reply is List<*> && reply.size <= 1 -> {
            callback(Result.success(Unit))
          }
          reply is List<*> -> {
            callback(Result.failure(
                ChannelException(reply[0] as String, reply[1] as String, reply[2] as String?)))
          }
          else -> {
            callback(Result.failure(ChannelException("channel-error",
                "Unable to establish connection on channel: '$channelName'.", "")))
          }
        }
      }
      25 -> {
        when {
          reply is List<*> && reply.size <= 1 -> {
            callback(Result.success(Unit))
          }
          reply is List<*> -> {
            callback(Result.failure(
                ChannelException(reply[0] as String, reply[1] as String, reply[2] as String?)))
          }
          else -> {
            callback(Result.failure(ChannelException("channel-error",
                "Unable to establish connection on channel: '$channelName'.", "")))
          }
        }
      }
      26 -> {
        when {
          reply is List<*> && reply.size <= 1 -> {
            callback(Result.success(Unit))
          }
          reply is List<*> -> {
            callback(Result.failure(
                ChannelException(reply[0] as String, reply[1] as String, reply[2] as String?)))
          }
          else -> {
            callback(Result.failure(ChannelException("channel-error",
                "Unable to establish connection on channel: '$channelName'.", "")))
          }
        }
      }
      27 -> {
        when {
          reply is List<*> && reply.size <= 1 -> {
            callback(Result.success(Unit))
          }
          reply is List<*> -> {
            callback(Result.failure(
                ChannelException(reply[0] as String, reply[1] as String, reply[2] as String?)))
          }
          else -> {
            callback(Result.failure(ChannelException("channel-error",
                "Unable to establish connection on channel: '$channelName'.", "")))
          }
        }
      }
      28 -> {
        when {
          reply is List<*> && reply.size <= 1 -> {
            callback(Result.success(Unit))
          }
          reply is List<*> -> {
            callback(Result.failure(
                ChannelException(reply[0] as String, reply[1] as String, reply[2] as String?)))
          }
          else -> {
            callback(Result.failure(ChannelException("channel-error",
                "Unable to establish connection on channel: '$channelName'.", "")))
          }
        }
      }
      else -> {
        // Any kind not matched above, such as -1 or 29, ends here and is handled exactly like
        // kinds 13 through 28.
        when {
          reply is List<*> && reply.size <= 1 -> {
            callback(Result.success(Unit))
          }
          reply is List<*> -> {
            // For kind 99 and the reply listOf("E", "msg", "extra"), the callback gets
            // ChannelException("E", "msg", "extra").
            callback(Result.failure(
                ChannelException(reply[0] as String, reply[1] as String, reply[2] as String?)))
          }
          else -> {
            // This is where a kind outside 0 to 28 reports a connection failure, and it always
            // uses the code "channel-error".
            callback(Result.failure(ChannelException("channel-error",
                "Unable to establish connection on channel: '$channelName'.", "")))
          }
        }
      }
    }
  }
}
