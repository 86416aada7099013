package recording

/** Told whether the audio stream's client is silenced by the system. */
fun interface StreamCallback {
    fun onSilenceStateChanged(silenced: Boolean)
}
