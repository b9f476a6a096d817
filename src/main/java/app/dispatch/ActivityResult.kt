package app.dispatch

import android.content.Intent

/**
 * A raw activity result: the result code and the Intent that came back with it.
 */
class ActivityResult(val resultCode: Int, val data: Intent?)
