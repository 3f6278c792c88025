@file:Suppress("UNCHECKED_CAST")

// Stands in for kotlinx's flow operators under their shrunk names (l3) and hands the work on to them.
package l3

import kotlin.coroutines.Continuation
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.dropWhile
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.takeWhile
import n7.handOn
import q7.f_2

/**
 * Flows by [kind]: 7 runs block [l] when collecting of flow [m] starts; 10 passes flow [l]'s values
 * while predicate [m] holds; 9 drops them while it holds; 6 runs block [m] with the end's cause when
 * flow [l] ends; any other kind is the flow of the single value [l].
 */
class m_2(private val kind: Int, val l: Any?, val m: Any?) : Flow<Any?> {
    fun u(collector: f_2, cont: Continuation<Any?>): Any? = cont.handOn { collect(collector) }

    override suspend fun collect(collector: FlowCollector<Any?>) = when (kind) {
        7 -> (m as Flow<Any?>).onStart(l as suspend FlowCollector<Any?>.() -> Unit)
        10 -> (l as Flow<Any?>).takeWhile(m as suspend (Any?) -> Boolean)
        9 -> (l as Flow<Any?>).dropWhile(m as suspend (Any?) -> Boolean)
        6 -> (l as Flow<Any?>).onCompletion { (m as suspend (Any?) -> Any?)(it) }
        else -> flowOf(l)
    }.collect(collector)
}
