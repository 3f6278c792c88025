package share

import android.app.Activity
import android.content.Intent
import app.datastore.DataStoreCoroutine
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import log.Logger
import n7.w_2

/** The state of the shares: [finished] once one failed, [pending] the fields being shared. */
class ShareState {
    val finished = AtomicBoolean()

    /**
     * Volatile, because share() writes this on the caller's thread and the launched coroutine may
     * read it on another.
     */
    @Volatile
    var pending: Any? = null
}

/** Starts share intents from [activity]; they are built on [dispatcher]. */
class ShareHelper(val activity: Activity, val dispatcher: CoroutineDispatcher) {
    companion object {
        /**
         * This starts the activity on whatever thread calls it.
         */
        fun startIntent(helper: ShareHelper, intent: Intent) = helper.activity.startActivity(intent)
    }
}

/** Shares maps of fields through [helper] in [scope]; failures go to [logger]. */
class ShareTask(private val scope: CoroutineScope, private val helper: ShareHelper, val logger: Logger) {
    /**
     * Each task gets its own ShareState, reached through l.
     */
    val stateHolder = l3.m_2(0, ShareState(), null)

    fun share(fields: Map<String, Any?>) {
        (stateHolder.l as ShareState).pending = fields
        w_2.h(scope, DataStoreCoroutine(helper, this, fields, null, 7))
    }
}
