// Stands in for the window-layout tracker under its shrunk names (a1), since androidx.window is not served.
package a1

import android.app.Activity
import app.datastore.DataStoreCoroutine
import java.util.function.Consumer
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import p7.q_2

/** Tracks the window layouts of activities through its backend [k]. */
class b_2(val k: b1.a_2) {
    /** The flow of [activity]'s window layouts. */
    fun a(activity: Activity): Flow<Any?> =
        q7.d_2(DataStoreCoroutine(0, this, activity, null), EmptyCoroutineContext, Channel.BUFFERED, BufferOverflow.SUSPEND)
}

/** Tries to send each layout into the producer's channel. */
class i_2(kind: Int, private val scope: q_2) : Consumer<Any?> {
    override fun accept(layout: Any?) {
        scope.m.m(layout)
    }
}

/** Unregisters [listener] from the tracker's backend. */
class j_2(kind: Int, private val tracker: b_2, private val listener: Consumer<Any?>) : () -> Unit {
    override fun invoke() = tracker.k.c(listener)
}
