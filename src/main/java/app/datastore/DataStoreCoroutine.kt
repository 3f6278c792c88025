/*
 * Runs one of eight suspend bodies, picked by kind, as a single state machine. Kind 0 hands a
 * listener to an Activity-bound call and then waits on a scope. Kind 1 obtains a state, passes an
 * initial value to a collector and then collects a chained flow. Kind 2 sends a transform message
 * to an actor and awaits its acknowledgement. Kind 3 registers a directory-level file observer.
 * Kinds 4 and 5 read and write a settings key, kind 6 runs a channel-backed flow through a
 * producer, and kind 7 builds and starts a share intent. invoke calls create for a fresh copy and
 * runs it from label 0; each suspension saves locals in value and owner and sets label so a resume
 * re-enters the matching branch.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package app.datastore

import android.app.Activity
import android.content.Intent
import e0.a1_2
import e0.b1_2
import e0.f0
import e0.j1
import e0.k1_2
import e0.p0_2
import e0.r0_2
import e0.y0
import e0.z0
import java.io.File
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ClosedSendChannelException
import n7.w_2
import p7.q_2
import q7.x_2
import q7.z_2
import settings.PutValueBlock
import settings.SettingsStore
import share.ShareHelper
import share.ShareState
import share.ShareTask
import z3.a2_2

/**
 * Suspend lambda holding several bodies; [kind] selects the one that runs.
 */
class DataStoreCoroutine(
    val kind: Int,
    var owner:Any?,
    val param:Any?,
    completion: Continuation<Any?>?
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {

    /**
     * Holds the argument from create for kinds 0–3 and 6, or a value fixed at construction for
     * kinds 4, 5 and 7; bodies also reuse it to keep locals across a suspension.
     */
    var value:Any? = null
    /**
     * Resume point of the state machine: 0 is entry, and any label a body does not expect makes it
     * throw IllegalStateException.
     */
    var label = 0

    /**
     * Kind 2 form: the store becomes owner and the transform becomes param.
     */
    constructor(store: f0, transform: Function2<Any?, Any?, Any?>, completion: Continuation<Any?>?) :
        this(2, store, transform, completion)

    /**
     * Kind 4 form: owner is the settings store and param the key, while value carries the default
     * that is returned when nothing is stored.
     */
    constructor(settings: SettingsStore, key: i0.e, defaultValue: Any?, completion: Continuation<Any?>?) :
        this(4, settings, key, completion) {
        value = defaultValue
    }

    /**
     * Presets value, which create then keeps for kinds 4, 5 and 7 instead of overwriting it.
     */
    constructor(value: Any?, owner: Any?, param: Any?, completion: Continuation<Any?>?, kind: Int) :
        this(kind, owner, param, completion) {
        this.value = value
    }

    constructor(owner: Any?, param: Any?, completion: Continuation<Any?>?, kind: Int) :
        this(kind, owner, param, completion)

    /**
     * No owner at all; suits kinds whose body reads only param and value.
     */
    constructor(param: Any?, completion: Continuation<Any?>?, kind: Int) :
        this(kind, null, param, completion)

    /**
     * p2 must be a Continuation; the copy runs synchronously until its first suspension, so the
     * return is either COROUTINE_SUSPENDED or the body's finished result.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        return (create(p1, p2 as Continuation<*>) as DataStoreCoroutine).invokeSuspend(Result.success(Unit))
    }

    /**
     * Kinds 1 and 3 use owner as a scratch slot for a saved state or handle, so a copy must not
     * inherit a stale one from the template.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        // Kinds 1 and 3 start without an owner; kinds 4, 5 and 7 keep their own value
        val copy = DataStoreCoroutine(kind, if (kind == 1 || kind == 3) null else owner, param, completion as Continuation<Any?>)
        // For example, a kind 6 copy invoked with a CoroutineScope gets that scope here, whereas a
        // kind 5 copy keeps its SettingsStore.
        copy.value = when (kind) {
            0, 1, 2, 3, 6 -> value
            else -> this.value
        }
        return copy as Continuation<Unit>
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        // Preloaded with the resumed value so label-1 branches can read the result of the call
        // that suspended.
        var outcome:Any? = result.getOrNull()
        when (kind) {
            0 -> {
                val tracker = owner as a1.b_2
                val suspended = COROUTINE_SUSPENDED
                when(label) {
                    0 -> {
                        // Rethrows a failure delivered to the first run before any work starts.
                        result.getOrThrow()
                        val scope = value as q_2
                        val listener = a1.i_2(0, scope)
                        tracker.k.b(param as Activity, p0.b_2(), listener)
                        // onClose is built from the tracker and the listener that was just passed
                        // on, and it is handed to a.a_2.d with the scope; after that resumes, the
                        // body only returns Unit.
                        val onClose = a1.j_2(0, tracker, listener)
                        label = 1
                        if (a.a_2.d(scope, onClose, this) == suspended) {
                            return suspended
                        }
                    }
                    1 -> {
                        result.getOrThrow()
                    }
                    else -> {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                }
                return Unit
            }
            // Labels: 0 obtains the state, 1 resumes with that state, 2 resumes after the initial
            // value was emitted, and 3 resumes after the chained flow finished.
            1 -> {
                val store = param as f0
                val suspended = COROUTINE_SUSPENDED
                val collector:q7.f_2
                val state: j1
                when(label) {
                    0 -> {
                        result.getOrThrow()
                        collector = value as q7.f_2
                        // Saved in value so that labels 1 and 2 can restore the collector after a
                        // suspension.
                        value = collector
                        label = 1
                        // Runs the e0.n_2 block in store.c's coroutine context; if it suspends,
                        // the j1 comes back at label 1 through outcome.
                        val read = w_2.p(store.c.coroutineContext, e0.n_2(store, null, 2), this)
                        if (read == suspended) {
                            return suspended
                        }
                        state = read as j1
                    }
                    1 -> {
                        collector = value as q7.f_2
                        result.getOrThrow()
                        state = outcome as j1
                    }
                    2 -> {
                        // Restores the state that was saved in owner before the label 2
                        // suspension.
                        state = owner as e0.d_2
                        collector = value as q7.f_2
                        result.getOrThrow()
                    }
                    3 -> {
                        result.getOrThrow()
                        return Unit
                    }
                    else -> {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                }
                // Label 2 means the start state was already handled before suspending
                if (label != 2) {
                    // e0.d_2 first sends its b to the collector; k1_2 throws; b1_2 rethrows its
                    // stored throwable; p0_2 ends without collecting; any other state goes
                    // straight to the flow chain.
                    if (state is e0.d_2) {
                        value = collector
                        owner = state
                        label = 2
                        if (collector.a(state.b, this) == suspended) {
                            return suspended
                        }
                    } else if (state is k1_2) {
                        throw IllegalStateException("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
                    } else if (state is b1_2) {
                        throw state.b
                    } else if (state is p0_2) {
                        return Unit
                    }
                }
                // Builds the chain inside out: store.h.k is wrapped by l3.m_2 with codes 7, 10 and
                // 9, then by d8.e, then by code 6, and the current state is captured in the code-9
                // block.
                val cacheFlow = store.h.k
                val startBlock = e0.n_2(store, null, 0)
                val startedFlow = l3.m_2(7, startBlock, cacheFlow)
                val predicate = c5.e(2, null, 1)
                val limitedFlow = l3.m_2(10, startedFlow, predicate)
                val stateBlock = e0.o_2(state, null, 0)
                val filteredFlow = l3.m_2(9, limitedFlow, stateBlock)
                val mappedFlow = d8.e(1, filteredFlow)
                val completionBlock = e0.p_2(store, null)
                val updates = l3.m_2(6, mappedFlow, completionBlock)
                // Slots are cleared so the finished machine holds no collector or state, and label
                // 3 lets a resume simply return Unit.
                value = null
                owner = null
                label = 3
                // A z_2 collector carries a throwable in j, which is rethrown instead of starting
                // collection.
                if (collector is z_2) {
                    throw collector.j
                }
                val emitted = updates.u(collector, this)
                if (emitted == suspended) {
                    return suspended
                }
                return Unit
            }
            // Sends a message holding the transform, an acknowledgement object, the current state
            // and the caller's context, then waits on that acknowledgement.
            2 -> {
                val store = owner as f0
                val suspended = COROUTINE_SUSPENDED
                when(label) {
                    0 -> {
                        result.getOrThrow()
                        val scope = value as CoroutineScope
                        val ack = n7.m_2(true)
                        ack.F(null)
                        val currentState = store.h.h()
                        val message = r0_2(param as Function2<Any?, Any?, Any?>, ack, currentState, scope.coroutineContext)
                        val actor = store.l
                        // p7.h_2 means the send failed and throws its cause, or
                        // ClosedSendChannelException if it has none; p7.i_2 fails the check; any
                        // other result counts as queued.
                        val sent = actor.m.m(message)
                        if (sent is p7.h_2) {
                            val cause = sent.a
                            throw cause ?: ClosedSendChannelException("Channel was closed normally")
                        } else if (sent !is p7.i_2) {
                            // Only the send that moves the counter from 0 launches the c5.d_2
                            // worker on actor.k. With two quick sends, the first sees 0 and
                            // launches, and the second sees 1 and does not.
                            if (actor.n.k.getAndIncrement() == 0) {
                                w_2.h(actor.k, c5.d_2(actor, null, 4))
                            }
                            label = 1
                            // The acknowledgement's result becomes the body's return value,
                            // whether it is ready at once or arrives at label 1.
                            outcome = ack.U(this)
                            if (outcome == suspended) {
                                return suspended
                            }
                        } else {
                            throw IllegalStateException("Check failed.")
                        }
                    }
                    1 -> {
                        result.getOrThrow()
                    }
                    else -> {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                }
                return outcome
            }
            // Shares one a1_2 per canonical parent directory across all watched files in that
            // directory.
            3 -> {
                val suspended = COROUTINE_SUSPENDED
                val scope:q_2
                val handle:y0
                when(label) {
                    0 -> {
                        result.getOrThrow()
                        scope = value as q_2
                        val file = param as File
                        val fileObserver = z0(file, scope, 0)
                        val parent = file.parentFile
                        // The file needs a parent directory; canonicalizing makes different
                        // spellings of the same directory map to one key.
                        val path = parent.canonicalFile.path
                        // The lock on a1_2.b guards the shared map and each observer list.
                        // startWatching runs only when a list grows from empty to one, so a second
                        // file in the same directory is added to the list without starting the
                        // observer again.
                        synchronized(a1_2.b) {
                            val observers = a1_2.c
                            var existing = observers[path]
                            if (existing == null) {
                                existing = a1_2(path)
                                observers[path] = existing
                            }
                            val observer = existing
                            observer.a.add(fileObserver)
                            if (observer.a.size == 1) {
                                observer.startWatching()
                            }
                        }
                        // Records the path and this file's observer so the disposer built after
                        // the suspension can refer to both.
                        handle = y0(path, fileObserver)
                        value = scope
                        owner = handle
                        label = 1
                        // Scope and handle are saved first because label 1 restores them from
                        // value and owner.
                        if (scope.m.i(Unit, this) == suspended) {
                            return suspended
                        }
                    }
                    1 -> {
                        handle = owner as y0
                        scope = value as q_2
                        result.getOrThrow()
                    }
                    2 -> {
                        result.getOrThrow()
                        return Unit
                    }
                    else -> {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                }
                // Same pattern as kind 0: the disposer wraps the handle and is passed to a.a_2.d
                // together with the scope.
                val disposer = androidx.lifecycle.f0(2, handle)
                value = null
                owner = null
                label = 2
                if (a.a_2.d(scope, disposer, this) == suspended) {
                    return suspended
                }
                return Unit
            }
            // Returns the stored value for the key, or the default that was kept in value.
            4 -> {
                val suspended = COROUTINE_SUSPENDED
                when(label) {
                    0 -> {
                        result.getOrThrow()
                        val data = (owner as SettingsStore).dataStore.b()
                        label = 1
                        outcome = x_2.e(data, this)
                        if (outcome == suspended) {
                            return suspended
                        }

                    }
                    1 -> {
                        result.getOrThrow()
                    }
                    else -> {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                }
                // A null result or an absent key both fall through to the default. For example, a
                // key that was never written returns defaultValue.
                val preferences = outcome as i0.b_2?
                if (preferences != null) {
                    val stored = preferences.c(param as i0.e)
                    if (stored != null) return stored
                }
                return value
            }
            // value is the SettingsStore, owner the key and param the Long to write; the outcome
            // of a2_2.x is returned unchanged.
            5 -> {
                val suspended = COROUTINE_SUSPENDED
                when(label) {
                    0 -> {
                        result.getOrThrow()
                        val dataStore = (value as SettingsStore).dataStore
                        val block = PutValueBlock(owner as i0.e, param as Long, null, 0)
                        label = 1
                        outcome = a2_2.x(dataStore, block, this)
                        if (outcome == suspended) {
                            return suspended
                        }
                    }
                    1 -> {
                        result.getOrThrow()
                    }
                    else -> {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                }
                return outcome
            }
            // Runs the channel flow's block in a producer on a merged context and feeds the
            // producer's output to the collector.
            6 -> {
                val suspended = COROUTINE_SUSPENDED
                when(label) {
                    0 -> {
                        result.getOrThrow()
                        val scope = value as CoroutineScope
                        val collector = owner as q7.f_2
                        val channelFlow = param as q7.d_2
                        val context = channelFlow.j
                        val capacity = channelFlow.k
                        // An optional channel's capacity is passed on as the buffered one. Every other capacity is used
                        // unchanged.
                        val bufferCapacity = if (capacity == Channel.OPTIONAL_CHANNEL) Channel.BUFFERED else capacity
                        val overflow = channelFlow.l
                        val block = c5.d_2(channelFlow, null, 7)
                        val channel = a2_2.a(bufferCapacity, overflow, 4)
                        // Merges the caller's scope context with the flow's own context before any
                        // dispatcher is added.
                        var combined = w_2.c(scope.coroutineContext, context, true)
                        // A context other than Dispatchers.Default that has no ContinuationInterceptor
                        // gets Dispatchers.Default added. Dispatchers.Default itself is left unchanged.
                        if (combined !== Dispatchers.Default) {
                            if (combined[ContinuationInterceptor] == null) {
                                combined = combined + Dispatchers.Default
                            }
                        }
                        val producer = q_2(combined, channel)
                        // CoroutineStart.ATOMIC is the kotlinx.coroutines start mode whose
                        // coroutine cannot be cancelled before it begins running.
                        producer.W(CoroutineStart.ATOMIC, producer, block)
                        value = null
                        label = 1
                        // Drives the collector from the producer; the result of x_2.c is not used,
                        // and the body returns Unit.
                        val emitted = x_2.c(collector, producer, true, this)
                        if (emitted == suspended) {
                            return suspended
                        }
                    }
                    1 -> {
                        result.getOrThrow()
                    }
                    else -> {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                }
                return Unit
            }
            else -> {
                // owner is the ShareTask, value the ShareHelper and param the map used to build
                // the intent.
                val task = owner as ShareTask
                val logger = task.logger
                val stateHolder = task.stateHolder
                val helper = value as ShareHelper
                val suspended = COROUTINE_SUSPENDED
                // Labels are checked outside the try, so an invalid resume throws instead of being
                // caught and logged as a share failure.
                if (label == 0) {
                    result.getOrThrow()
                } else if (label != 1) {
                    throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                try {
                    when(label) {
                        0 -> {
                            val dispatcher = helper.dispatcher
                            // The intent is built by the e0.o_2 block on the helper's dispatcher,
                            // then started here on resume.
                            val block = e0.o_2(helper, param as Map<*, *>, null)
                            label = 1
                            outcome = w_2.p(dispatcher, block, this)
                            if (outcome == suspended) {
                                return suspended
                            }
                        }
                        1 -> {
                            result.getOrThrow()
                        }
                    }
                    val intent = outcome as Intent
                    ShareHelper.startIntent(helper, intent)
                    return Unit
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                    // Any other failure marks the share finished, clears the pending entry and
                    // logs it, and the coroutine completes normally.
                    val state = stateHolder.l as ShareState
                    state.finished.set(true)
                    state.pending = null
                    logger.d("Share failed", e.message, e)
                    return Unit
                }
            }
        }
    }
}
