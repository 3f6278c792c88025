package settings

import app.datastore.DataStoreCoroutine
import e0.f0
import i0.b_2
import i0.e
import kotlin.coroutines.Continuation
import n7.HandOnLambda

/** The app's settings, kept in [dataStore]. */
class SettingsStore(val dataStore: f0) {
    /** The value stored under [key], or [defaultValue] when there is none. */
    suspend fun get(key: e, defaultValue: Any?): Any? =
        (DataStoreCoroutine(this, key, defaultValue, null) as suspend (Any?) -> Any?)(null)

    /** Stores [value] under [key]. */
    suspend fun putLong(key: e, value: Long) {
        (DataStoreCoroutine(this, key, value, null, 5) as suspend (Any?) -> Any?)(null)
    }
}

/** Stores [value] under [key] in the preferences it gets. */
class PutValueBlock(private val key: e, private val value: Long, completion: Continuation<Any?>?, kind: Int) :
    HandOnLambda(2, completion) {
    /**
     * The copy keeps key and value but always has kind 0.
     */
    override fun copy(completion: Continuation<Any?>) = PutValueBlock(key, value, completion, 0)

    /**
     * The receiver must be the mutable preferences (b_2), or this throws ClassCastException. The
     * value is stored as a Long.
     */
    override suspend fun body(receiver: Any?) {
        (receiver as b_2)[key] = value
    }
}
