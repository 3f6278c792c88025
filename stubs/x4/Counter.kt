// Stands in for the shrunk holder (x4) of the settings store's message counter.
package x4

import java.util.concurrent.atomic.AtomicInteger

class c_2 {
    val k = AtomicInteger()
}
