@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "UNCHECKED_CAST")

// Stands in for kotlinx.coroutines under its shrunk names (n7) and hands the work on to it.
package n7

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object w_2 {
    /** Runs [block] in [context] and returns its value. */
    fun p(context: CoroutineContext, block: Any?, cont: Continuation<Any?>): Any? =
        cont.handOn { withContext(context, block as suspend CoroutineScope.() -> Any?) }

    /** Launches [block] in [scope]. */
    fun h(scope: CoroutineScope, block: Any?): Job = scope.launch(block = block as suspend CoroutineScope.() -> Unit)

    /** The context of a new coroutine: [a] joined with [b]. */
    fun c(a: CoroutineContext, b: CoroutineContext, isNewCoroutine: Boolean): CoroutineContext = a + b
}

/** A deferred answer, created [active]: [F] ties it to a parent job, [U] waits for its value. */
class m_2(active: Boolean) {
    var job = CompletableDeferred<Any?>()

    fun F(parent: Job?) {
        job = CompletableDeferred(parent)
    }

    fun U(cont: Continuation<Any?>): Any? = cont.handOn { job.await() }
}

/** Runs [body] as a coroutine that completes this continuation: its value, or COROUTINE_SUSPENDED. */
fun Continuation<Any?>.handOn(body: suspend () -> Any?): Any? = body.startCoroutineUninterceptedOrReturn(this)

/**
 * A suspend lambda like the app's own: each call runs a copy made by [copy] that holds the
 * receiver, and its [body] hands on in one call.
 */
abstract class HandOnLambda(arity: Int, completion: Continuation<Any?>?) :
    SuspendLambda(arity, completion), Function2<Any?, Any?, Any?> {
    private var receiver: Any? = null
    private var started = false

    protected abstract fun copy(completion: Continuation<Any?>): HandOnLambda

    protected abstract suspend fun body(receiver: Any?): Any?

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        copy(completion as Continuation<Any?>).also { it.receiver = value } as Continuation<Unit>

    override fun invoke(p1: Any?, p2: Any?): Any? =
        (create(p1, p2 as Continuation<*>) as HandOnLambda).invokeSuspend(Result.success(Unit))

    override fun invokeSuspend(result: Result<Any?>): Any? {
        val value = result.getOrThrow()
        if (started) return value
        started = true
        return handOn { body(receiver) }
    }
}
