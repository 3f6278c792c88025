@file:Suppress("UNCHECKED_CAST")

// Stands in for kotlinx.coroutines.flow under its shrunk names (q7) and hands the work on to it.
package q7

import app.datastore.DataStoreCoroutine
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.first
import n7.handOn
import p7.q_2

/** A flow collector: [a] emits. */
open class f_2(collector: FlowCollector<Any?>) : FlowCollector<Any?> by collector {
    fun a(value: Any?, cont: Continuation<Any?>): Any? = cont.handOn { emit(value) }
}

/** A collector that throws [j] instead of collecting. */
class z_2(val j: Throwable) : f_2({ throw j })

/**
 * A channel flow: collecting it runs kind 6 of the app's coroutine, which runs [block] in a producer
 * with context [j], channel capacity [k] and overflow [l].
 */
class d_2(val block: Any?, val j: CoroutineContext, val k: Int, val l: BufferOverflow) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) = coroutineScope {
        (DataStoreCoroutine(6, f_2(collector), this@d_2, null) as suspend CoroutineScope.() -> Unit)(this)
    }
}

object x_2 {
    /** The first value of [flow]. */
    fun e(flow: Any?, cont: Continuation<Any?>): Any? = cont.handOn { (flow as Flow<Any?>).first() }

    /** Emits to [collector] all that the producer's channel receives, until it closes; [consume] cancels it after. */
    fun c(collector: f_2, producer: q_2, consume: Boolean, cont: Continuation<Any?>): Any? =
        cont.handOn { collector.emitAll(producer.m) }
}
