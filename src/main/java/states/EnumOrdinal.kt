package states

/** States are stored as enum ordinal + 1, with 0 for none. */
object EnumOrdinal {
    @JvmStatic
    fun of(raw: Int): Int = raw - 1
}
