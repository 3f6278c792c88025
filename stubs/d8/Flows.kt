// Stands in for kotlinx's map operator under its shrunk names (d8), applied to the store's states.
package d8

import e0.b1_2
import e0.d_2
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** Kind 1: the flow of store states mapped to their data; a read error is thrown. */
@Suppress("UNCHECKED_CAST")
class e(kind: Int, flow: Any?) : Flow<Any?> by (flow as Flow<Any?>).map({
    if (it is b1_2) throw it.b
    (it as d_2).b
})
