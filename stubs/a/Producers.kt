@file:Suppress("UNCHECKED_CAST")

// Stands in for kotlinx's awaitClose under its shrunk names (a) and hands the work on to it.
package a

import kotlin.coroutines.Continuation
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import n7.handOn

object a_2 {
    /** Waits until the producer's channel is closed or the producer is cancelled, then runs [block]. */
    fun d(scope: Any?, block: Any?, cont: Continuation<Any?>): Any? =
        cont.handOn { (scope as ProducerScope<*>).awaitClose(block as () -> Unit) }
}
