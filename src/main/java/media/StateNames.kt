package media

/** Names of the encoder session states (raw = ordinal + 1); 0 and unknown values read "null". */
object StateNames {
    private val names = listOf("NOT_INITIALIZED", "INITIALIZING", "PENDING_RELEASE", "READY", "RELEASED")

    fun describe(raw: Int): String = names.getOrNull(raw - 1) ?: "null"
}
