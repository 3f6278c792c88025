// Stands in for a shrunk executor (p0).
package p0

import java.util.concurrent.Executor

/** Runs each command at once. */
class b_2 : Executor {
    override fun execute(command: Runnable) = command.run()
}
