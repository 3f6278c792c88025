@file:Suppress("UNCHECKED_CAST")

// Stands in for suspend lambdas of the shrunk libraries (c5); each hands on in one call.
package c5

import e0.Consumer
import e0.p0_2
import e0.r0_2
import kotlin.coroutines.Continuation
import n7.HandOnLambda

/** Kind 1: the predicate "not the final state". */
class e(arity: Int, completion: Continuation<Any?>?, private val kind: Int) : HandOnLambda(arity, completion) {
    override fun copy(completion: Continuation<Any?>) = e(arity, completion, kind)

    override suspend fun body(receiver: Any?) = receiver !is p0_2
}

/**
 * Kind 4: the store's consumer: it applies the messages of [owner]'s channel while its counter,
 * decremented after each, stays above 0. Kind 7: runs the block of channel flow [owner] with the
 * producer as receiver.
 */
class d_2(private val owner: Any?, completion: Continuation<Any?>?, private val kind: Int) :
    HandOnLambda(2, completion) {
    override fun copy(completion: Continuation<Any?>) = d_2(owner, completion, kind)

    override suspend fun body(receiver: Any?): Any? {
        if (kind == 7) return ((owner as q7.d_2).block as suspend (Any?) -> Any?)(receiver)
        val actor = owner as Consumer
        do actor.store.apply(actor.m.receive() as r0_2) while (actor.n.k.decrementAndGet() > 0)
        return Unit
    }
}
