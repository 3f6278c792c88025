/*
 * Starts the launcher twice with a text extra and checks the shared filesDir across the two runs.
 * The second run must log an open count of 2, and each run must start a chooser wrapping the same
 * text.
 */
package app

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** Starts the app twice on the same files dir, as a launcher would, and prints its log. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * The activity's work runs on Dispatchers.Default, so this polls every 10 ms and fails after
     * 10 s.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }

    private fun logged(line: String) = ShadowLog.getLogsForTag("MainActivity").any { it.msg.startsWith(line) }

    @Test
    fun secondStartCountsTwoOpensAndBothShareTheText() {
        ShadowLog.stream = System.out
        for (opens in 1..2) {
            val start = Intent(Intent.ACTION_MAIN).putExtra(Intent.EXTRA_TEXT, "hello")
            val controller = Robolectric.buildActivity(MainActivity::class.java, start).setup()
            val activity = shadowOf(controller.get())
            // Logger writes "message: detail", so the second pass matches "Opens: 2" only if the
            // first write reached the settings file.
            waitFor { logged("Opens: $opens") && logged("Window layout") && activity.peekNextStartedActivity() != null }
            val send = activity.nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
            assertEquals("hello", send.getStringExtra(Intent.EXTRA_TEXT))
            // destroy cancels the first activity's scope before the second activity opens the same
            // file.
            controller.pause().stop().destroy()
        }
    }
}
