// Stands in for the preferences of the settings store under their shrunk names (i0).
package i0

/** A preference key, equal by name. */
data class e(val name: String)

/** Preferences: [c] gives a key's value, or null. */
class b_2(val map: HashMap<e, Any?> = HashMap()) {
    fun c(key: e): Any? = map[key]

    operator fun set(key: e, value: Any?) {
        map[key] = value
    }

    fun copy() = b_2(HashMap(map))

    override fun equals(other: Any?) = other is b_2 && other.map == map

    override fun hashCode() = map.hashCode()
}
