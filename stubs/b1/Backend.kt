// Stand-in for the device's window backend (b1): a plain replacement that lets the app's code run.
package b1

import android.app.Activity
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.Executor
import java.util.function.Consumer

/** Hands each registered consumer its activity's current window bounds. */
class a_2 {
    val consumers = CopyOnWriteArraySet<Consumer<Any?>>()

    fun b(activity: Activity, executor: Executor, consumer: Consumer<Any?>) {
        consumers.add(consumer)
        executor.execute { consumer.accept(activity.windowManager.currentWindowMetrics.bounds) }
    }

    fun c(consumer: Consumer<Any?>) {
        consumers.remove(consumer)
    }
}
