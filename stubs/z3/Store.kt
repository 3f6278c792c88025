@file:Suppress("UNCHECKED_CAST")

// Stands in for the shrunk helpers (z3) that make channels and edit the settings store.
package z3

import e0.f0
import i0.b_2
import kotlin.coroutines.Continuation
import kotlinx.coroutines.channels.BufferOverflow
import n7.handOn
import p7.c_2

object a2_2 {
    /** A channel of [capacity] (-2: the default buffer) and [overflow]; [mask] marks defaulted arguments. */
    fun a(capacity: Int, overflow: BufferOverflow, mask: Int) = c_2(capacity, overflow)

    /** Updates [dataStore] with a copy of its preferences that [block] has changed; returns the new preferences. */
    fun x(dataStore: f0, block: Any?, cont: Continuation<Any?>): Any? = cont.handOn {
        dataStore.updateData { (it as b_2).copy().also { copy -> (block as suspend (Any?) -> Any?)(copy) } }
    }
}
