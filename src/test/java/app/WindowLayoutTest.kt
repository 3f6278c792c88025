/*
 * Checks that the layout flow first gives the backend's current window bounds and then a value
 * pushed through the registered consumer, and that stopping collection unregisters that consumer.
 */
package app

import android.app.Activity
import android.graphics.Rect
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WindowLayoutTest {
    @Test
    fun layoutFlowGivesEveryLayoutAndUnregistersWhenCollectionStops() = runBlocking {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val backend = b1.a_2()
        val layouts = a1.b_2(backend).a(activity)
            .onEach { if (it is Rect) backend.consumers.single().accept("next") }
            .take(2)
            .toList()
        assertEquals(listOf(activity.windowManager.currentWindowMetrics.bounds, "next"), layouts)
        // take(2) cancels the producer, and its close block removes the consumer from the backend.
        assertTrue(backend.consumers.isEmpty())
    }
}
