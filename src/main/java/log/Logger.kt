package log

import android.util.Log

/** Writes the app's log lines to android.util.Log under [tag]. */
class Logger(private val tag: String) {
    /**
     * A null detail is written as "null"; a non-null error adds its stack trace.
     */
    fun d(message: String, detail: String?, error: Throwable?) {
        Log.d(tag, "$message: $detail", error)
    }
}
