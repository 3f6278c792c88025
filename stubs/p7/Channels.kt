@file:OptIn(InternalCoroutinesApi::class)
@file:Suppress("UNCHECKED_CAST")

// Stands in for kotlinx.coroutines.channels under its shrunk names (p7) and hands the work on to it.
package p7

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.AbstractCoroutine
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.SendChannel
import n7.handOn

/** A channel: [m] tries to send, [i] sends. */
class c_2(capacity: Int, overflow: BufferOverflow) : Channel<Any?> by Channel(capacity, overflow) {
    /** An h_2 when the channel is closed, an i_2 when the send is refused, else Unit. */
    fun m(element: Any?): Any? {
        val sent = trySend(element)
        return if (sent.isClosed) h_2(sent.exceptionOrNull()) else if (sent.isFailure) i_2() else Unit
    }

    fun i(element: Any?, cont: Continuation<Any?>): Any? = cont.handOn { send(element) }
}

/** A refused send. */
open class i_2

/** A send on a closed channel; [a] is the close cause, null when it closed normally. */
class h_2(val a: Throwable?) : i_2()

/** The producer of a channel flow: its block sends into [m], which closes when the block ends. */
class q_2(context: CoroutineContext, val m: c_2) :
    AbstractCoroutine<Unit>(context, true, true), ProducerScope<Any?>, SendChannel<Any?> by m {
    override val channel: SendChannel<Any?> get() = this

    /** Starts [block] with [receiver] in this producer's context. */
    fun W(start: CoroutineStart, receiver: Any?, block: Any?) =
        start(start, receiver, block as suspend Any?.() -> Unit)

    override fun onCompleted(value: Unit) {
        m.close()
    }

    override fun onCancelled(cause: Throwable, handled: Boolean) {
        m.close(cause)
    }
}
