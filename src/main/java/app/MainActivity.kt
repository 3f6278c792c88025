/*
 * Runs the app's launcher screen. onCreate builds a logger and a settings store over
 * settings.properties in filesDir, both sharing the activity's scope. It then launches two
 * coroutines: one logs each window layout and one counts the opens. Finally it shares the string
 * extras. onDestroy cancels that scope, which stops the layout collection and ends the store.
 */
package app

import android.app.Activity
import android.os.Bundle
import e0.f0
import i0.e
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import log.Logger
import settings.SettingsStore
import share.ShareHelper
import share.ShareTask

/**
 * The launcher: while it lives it logs its window layouts, counts its opens in the settings and
 * shares the string extras it was started with.
 */
class MainActivity : Activity() {
    /**
     * SupervisorJob keeps a failing child, such as a settings read error, from cancelling the
     * layout logging or the share.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val logger = Logger("MainActivity")
        val settings = SettingsStore(f0(File(filesDir, "settings.properties"), scope))
        val tracker = a1.b_2(b1.a_2())
        scope.launch { tracker.a(this@MainActivity).collect { logger.d("Window layout", "$it", null) } }
        scope.launch {
            // get answers Any?, so the cast is needed; on a first start nothing is stored and the
            // count is 0 + 1 = 1.
            val opens = settings.get(OPENS, 0L) as Long + 1
            settings.putLong(OPENS, opens)
            logger.d("Opens", "$opens", null)
        }
        val extras = intent.extras ?: return
        // getString gives null for extras that are not strings, so those keys are dropped.
        val fields = extras.keySet().mapNotNull { key -> extras.getString(key)?.let { key to it } }.toMap()
        if (fields.isNotEmpty()) ShareTask(scope, ShareHelper(this, Dispatchers.IO), logger).share(fields)
    }

    override fun onDestroy() {
        // Cancelling also sets the store's state to final and closes its update channel.
        scope.cancel()
        super.onDestroy()
    }

    private companion object {
        val OPENS = e("opens")
    }
}
