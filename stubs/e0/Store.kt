@file:Suppress("UNCHECKED_CAST")

// Stands in for the settings store under its shrunk names (e0): a small store of i0 preferences in
// one file, since androidx DataStore is not served.
package e0

import android.content.Intent
import android.os.FileObserver
import app.datastore.DataStoreCoroutine
import i0.b_2
import java.io.File
import java.io.IOException
import java.util.Properties
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.completeWith
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import n7.HandOnLambda
import n7.m_2
import p7.c_2
import p7.q_2
import q7.f_2
import share.ShareHelper

/**
 * The settings store over [file], running in scope [c]: [h] caches its state, [l] applies its
 * updates one at a time. When [c] ends, the state turns final and the update channel closes.
 */
class f0(private val file: File, val c: CoroutineScope) {
    val h = Cache()
    val l = Consumer(this, c, c_2(Channel.UNLIMITED, BufferOverflow.SUSPEND), x4.c_2())
    private var collectors = 0
    private var watching: Job? = null

    init {
        c.coroutineContext[Job]?.invokeOnCompletion {
            l.m.close(it)
            h.k.value = p0_2
        }
    }

    /** The data flow: the current preferences, then each change. */
    fun b(): Flow<Any?> = flow { (DataStoreCoroutine(1, null, this@f0, null) as suspend (Any?) -> Unit)(f_2(this)) }

    /** Replaces the preferences by what [transform] makes of them, and returns that. */
    suspend fun updateData(transform: suspend (Any?) -> Any?): Any? = coroutineScope {
        (DataStoreCoroutine(this@f0, transform as Function2<Any?, Any?, Any?>, null) as suspend CoroutineScope.() -> Any?)(this)
    }

    /** The cached state once read, else the file read into the cache. */
    fun readState(): j1 = h.h().let { if (it is d_2 || it is p0_2) it else read() }

    /** Reads the file into the cache; a failed read is a b1_2. */
    private fun read(): j1 {
        val state = try {
            d_2(b_2().apply {
                if (file.exists()) {
                    val stored = file.reader().use { Properties().apply { load(it) } }
                    stored.forEach { (key, value) -> this[i0.e(key as String)] = (value as String).toLong() }
                }
            })
        } catch (e: Exception) {
            b1_2(e)
        }
        h.k.value = state
        return state
    }

    /** The first collector of a data flow starts re-reading the file on each change of it. */
    fun startWatching() = synchronized(this) {
        if (collectors++ == 0) {
            val changes = q7.d_2(DataStoreCoroutine(3, null, file, null), EmptyCoroutineContext, Channel.CONFLATED, BufferOverflow.SUSPEND)
            watching = c.launch { changes.collect { read() } }
        }
    }

    /** The last collector of a data flow stops the watching. */
    fun stopWatching() = synchronized(this) {
        if (--collectors == 0) watching?.cancel()
    }

    /** Applies [update] to the current data, in the caller's context, writes the result and answers it. */
    suspend fun apply(update: r0_2) = update.ack.job.completeWith(runCatching {
        val state = readState()
        if (state is b1_2) throw state.b
        val data = withContext(update.context) { (update.transform as suspend (Any?) -> Any?)((state as d_2).b) }
        val written = File(file.path + ".tmp")
        written.writer().use { out ->
            Properties().apply { (data as b_2).map.forEach { (key, value) -> setProperty(key.name, "$value") } }.store(out, null)
        }
        if (!written.renameTo(file)) throw IOException("Could not write $file")
        h.k.value = d_2(data)
        data
    })
}

/** The store's cache: [k] the state flow, [h] the current state. */
class Cache {
    val k = MutableStateFlow<Any?>(k1_2)

    fun h() = k.value as j1
}

/** The store's consumer: its scope [k], its update channel [m] and the holder [n] of its message counter. */
class Consumer(val store: f0, val k: CoroutineScope, val m: c_2, val n: x4.c_2)

/** A state of the store: d_2 its data [d_2.b], k1_2 not read yet, b1_2 a failed read, p0_2 final. */
abstract class j1

data class d_2(val b: Any?) : j1()

object k1_2 : j1()

class b1_2(val b: Throwable) : j1()

object p0_2 : j1()

/** An update: [transform] of the data, answered through [ack]; [state] and [context] are the caller's. */
class r0_2(val transform: Function2<Any?, Any?, Any?>, val ack: m_2, val state: j1, val context: CoroutineContext)

/** Kind 2 reads the store's state; kind 0, run when a data flow starts, starts watching its file. */
class n_2(private val store: f0, completion: Continuation<Any?>?, private val kind: Int) : HandOnLambda(2, completion) {
    override fun copy(completion: Continuation<Any?>) = n_2(store, completion, kind)

    override suspend fun body(receiver: Any?) = if (kind == 2) store.readState() else store.startWatching()
}

/** Run when a data flow ends: the last collector stops the watching of the store's file. */
class p_2(private val store: f0, completion: Continuation<Any?>?) : HandOnLambda(2, completion) {
    override fun copy(completion: Continuation<Any?>) = p_2(store, completion)

    override suspend fun body(receiver: Any?) = store.stopWatching()
}

/** Kind 0: the predicate "is [a]", the start state. With a map: builds the share Intent of its fields. */
class o_2 private constructor(completion: Continuation<Any?>?, private val a: Any?, private val map: Map<*, *>?) :
    HandOnLambda(2, completion) {
    constructor(state: Any?, completion: Continuation<Any?>?, kind: Int) : this(completion, state, null)

    constructor(helper: ShareHelper, map: Map<*, *>, completion: Continuation<Any?>?) : this(completion, helper, map)

    override fun copy(completion: Continuation<Any?>) = o_2(completion, a, map)

    override suspend fun body(receiver: Any?): Any {
        if (map == null) return receiver === a
        val send = Intent(Intent.ACTION_SEND).setType("text/plain")
        map.forEach { (key, value) -> send.putExtra(key as String, value as String) }
        return Intent.createChooser(send, null)
    }
}

/** A FileObserver of directory [path]: each event hands the changed name to the listeners [a]. */
class a1_2(path: String) : FileObserver(File(path), CREATE or MOVED_TO) {
    val a = CopyOnWriteArrayList<(String?) -> Unit>()

    override fun onEvent(event: Int, path: String?) = a.forEach { it(path) }

    companion object {
        /** The lock of [c] and of the listener lists. */
        val b = Any()

        /** The observers by the canonical path of their directory. */
        val c = HashMap<String, a1_2>()
    }
}

/** A listener that tries to send Unit into the producer's channel when [file] changed. */
class z0(private val file: File, private val scope: q_2, kind: Int) : (String?) -> Unit {
    override fun invoke(name: String?) {
        if (name == file.name) scope.m.m(Unit)
    }
}

/** The watch of directory [path] by [listener]. */
class y0(private val path: String, private val listener: z0) {
    /** Removes the listener; an observer left with none stops and leaves the map. */
    fun remove() = synchronized(a1_2.b) {
        val observer = a1_2.c.getValue(path)
        observer.a.remove(listener)
        if (observer.a.isEmpty()) {
            observer.stopWatching()
            a1_2.c.remove(path)
        }
    }
}
