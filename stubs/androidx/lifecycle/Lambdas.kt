// Stands in for a shrunk lambda class (androidx.lifecycle.f0) of the libraries.
package androidx.lifecycle

import e0.y0

/** Kind 2: the close block of a file watch, which removes its [handle]. */
class f0(kind: Int, private val handle: y0) : () -> Unit {
    override fun invoke() = handle.remove()
}
